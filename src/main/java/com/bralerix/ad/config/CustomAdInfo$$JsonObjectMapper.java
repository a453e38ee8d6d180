package com.bralerix.ad.config;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CustomAdInfo$$JsonObjectMapper extends JsonMapper<CustomAdInfo> {
  @Override
  public CustomAdInfo parse(JsonParser jsonParser) throws IOException {
    CustomAdInfo instance = new CustomAdInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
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
  public void parseField(CustomAdInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("a".equals(fieldName)) {
      instance.a = jsonParser.getValueAsString(null);
    } else if ("b".equals(fieldName)) {
      instance.b = jsonParser.getValueAsString(null);
    } else if ("c".equals(fieldName)) {
      instance.c = jsonParser.getValueAsString(null);
    } else if ("d".equals(fieldName)) {
      instance.d = jsonParser.getValueAsString(null);
    } else if ("e".equals(fieldName)) {
      instance.e = jsonParser.getValueAsString(null);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsInt();
    } else if ("action".equals(fieldName)) {
      instance.action = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(CustomAdInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    String[] names = {"a", "b", "c", "d", "e", "action"};
    String[] values = {object.a, object.b, object.c, object.d, object.e, object.action};
    for (int i = 0; i < names.length; i++) {
      if (values[i] != null) {
        jsonGenerator.writeStringField(names[i], values[i]);
      }
    }
    jsonGenerator.writeNumberField("type", object.type);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
