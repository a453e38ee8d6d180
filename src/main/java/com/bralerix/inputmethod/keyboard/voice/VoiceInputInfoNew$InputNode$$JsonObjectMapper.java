/*
 * Converts VoiceInputInfoNew.InputNode to and from JSON with Jackson streaming calls under
 * LoganSquare's JsonMapper contract. parse walks one object token by token and hands each field to
 * parseField by name, while serialize writes the fields in alphabetical order and leaves out null
 * strings.
 */
package com.bralerix.inputmethod.keyboard.voice;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class VoiceInputInfoNew$InputNode$$JsonObjectMapper extends JsonMapper<VoiceInputInfoNew.InputNode> {
  @Override
  public VoiceInputInfoNew.InputNode parse(JsonParser jsonParser) throws IOException {
    VoiceInputInfoNew.InputNode instance = new VoiceInputInfoNew.InputNode();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value, such as JSON null or a number, is skipped and yields null rather than
    // an empty node.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested content of any object or array the field handler did not consume, so
      // unknown structured fields don't derail the loop; after a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(VoiceInputInfoNew.InputNode instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown names fall through untouched and leave the field defaults; numeric fields use
    // Jackson's lenient getters, which give 0 for non-numeric values.
    if ("content".equals(fieldName)) {
      instance.content = jsonParser.getValueAsString(null);
    } else if ("end".equals(fieldName)) {
      instance.end = jsonParser.getValueAsInt();
    } else if ("sessionId".equals(fieldName)) {
      instance.sessionId = jsonParser.getValueAsString(null);
    } else if ("start".equals(fieldName)) {
      instance.start = jsonParser.getValueAsInt();
    } else if ("timestamp".equals(fieldName)) {
      instance.timestamp = jsonParser.getValueAsLong();
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsString(null);
    } else if ("voiceUuid".equals(fieldName)) {
      instance.voiceUuid = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(VoiceInputInfoNew.InputNode instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (instance.content != null) {
      jsonGenerator.writeStringField("content", instance.content);
    }
    // Numbers are always written, so a default 0 round-trips as 0, while a null string stays
    // absent.
    jsonGenerator.writeNumberField("end", instance.end);
    if (instance.sessionId != null) {
      jsonGenerator.writeStringField("sessionId", instance.sessionId);
    }
    jsonGenerator.writeNumberField("start", instance.start);
    jsonGenerator.writeNumberField("timestamp", instance.timestamp);
    if (instance.type != null) {
      jsonGenerator.writeStringField("type", instance.type);
    }
    if (instance.voiceUuid != null) {
      jsonGenerator.writeStringField("voiceUuid", instance.voiceUuid);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
