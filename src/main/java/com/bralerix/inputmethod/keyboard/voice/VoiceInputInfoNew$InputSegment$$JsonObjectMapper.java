/*
 * Converts VoiceInputInfoNew.InputSegment to and from JSON, including its three lists; node list
 * entries are read and written through the InputNode mapper obtained from LoganSquare. parse
 * follows the same loop as the node mapper: find the opening object, then for each name move to
 * its value, dispatch to parseField and skip any unread nested content. On output null strings and
 * null lists are left out, while numbers and empty lists are still written.
 */
package com.bralerix.inputmethod.keyboard.voice;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class VoiceInputInfoNew$InputSegment$$JsonObjectMapper extends JsonMapper<VoiceInputInfoNew.InputSegment> {
  /**
   * Looked up once when the class loads and reused for every nested node in both directions.
   */
  private static final JsonMapper<VoiceInputInfoNew.InputNode> INPUT_NODE_MAPPER = LoganSquare.mapperFor(VoiceInputInfoNew.InputNode.class);

  @Override
  public VoiceInputInfoNew.InputSegment parse(JsonParser jsonParser) throws IOException {
    VoiceInputInfoNew.InputSegment instance = new VoiceInputInfoNew.InputSegment();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, JSON null included, gives null instead of a segment.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(VoiceInputInfoNew.InputSegment instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("finalContent".equals(fieldName)) {
      instance.finalContent = jsonParser.getValueAsString(null);
    } else if ("finishReason".equals(fieldName)) {
      instance.finishReason = jsonParser.getValueAsInt();
    } else if ("intermediateIndexList".equals(fieldName)) {
      // Anything other than an array, including null, replaces the default empty list with null;
      // an empty array [] yields an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Integer> collection1 = new ArrayList<Integer>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // JSON null elements are kept as null entries, so [1, null, 3] parses to three items;
          // other non-numeric tokens become 0.
          Integer item1 = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null : jsonParser.getValueAsInt();
          collection1.add(item1);
        }
        instance.intermediateIndexList = collection1;
      } else {
        instance.intermediateIndexList = null;
      }
    } else if ("intermediateList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null element becomes a null entry because null is the default passed in.
          String item1 = jsonParser.getValueAsString(null);
          collection1.add(item1);
        }
        instance.intermediateList = collection1;
      } else {
        instance.intermediateList = null;
      }
    } else if ("nodeList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<VoiceInputInfoNew.InputNode> collection1 = new ArrayList<VoiceInputInfoNew.InputNode>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The current token is already the element's first token, so the node mapper sees
          // START_OBJECT and consumes through END_OBJECT; a null element makes it return null,
          // which is stored as is.
          VoiceInputInfoNew.InputNode item1 = INPUT_NODE_MAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.nodeList = collection1;
      } else {
        instance.nodeList = null;
      }
    } else if ("originalContent".equals(fieldName)) {
      instance.originalContent = jsonParser.getValueAsString(null);
    } else if ("pkName".equals(fieldName)) {
      instance.pkName = jsonParser.getValueAsString(null);
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(VoiceInputInfoNew.InputSegment instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (instance.finalContent != null) {
      jsonGenerator.writeStringField("finalContent", instance.finalContent);
    }
    jsonGenerator.writeNumberField("finishReason", instance.finishReason);
    // Null entries are dropped on output, so [1, null, 3] is written as [1, 3] and later elements
    // shift position after a round trip.
    List<Integer> lista_iterator1 = instance.intermediateIndexList;
    if (lista_iterator1 != null) {
      jsonGenerator.writeFieldName("intermediateIndexList");
      jsonGenerator.writeStartArray();
      for (Integer aValue : lista_iterator1) {
        if (aValue != null) {
          jsonGenerator.writeNumber(aValue.intValue());
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<String> lista_iterator2 = instance.intermediateList;
    if (lista_iterator2 != null) {
      jsonGenerator.writeFieldName("intermediateList");
      jsonGenerator.writeStartArray();
      for (String aValue : lista_iterator2) {
        if (aValue != null) {
          jsonGenerator.writeString(aValue);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<VoiceInputInfoNew.InputNode> lista_iterator3 = instance.nodeList;
    if (lista_iterator3 != null) {
      jsonGenerator.writeFieldName("nodeList");
      jsonGenerator.writeStartArray();
      for (VoiceInputInfoNew.InputNode aValue : lista_iterator3) {
        if (aValue != null) {
          // Passing true wraps each node in its own braces inside the array.
          INPUT_NODE_MAPPER.serialize(aValue, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (instance.originalContent != null) {
      jsonGenerator.writeStringField("originalContent", instance.originalContent);
    }
    if (instance.pkName != null) {
      jsonGenerator.writeStringField("pkName", instance.pkName);
    }
    jsonGenerator.writeNumberField("version", instance.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
