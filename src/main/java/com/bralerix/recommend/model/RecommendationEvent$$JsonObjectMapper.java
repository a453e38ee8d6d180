/*
 * Converts RecommendationEvent to and from JSON with a streaming Jackson parser and generator.
 * parse walks one object token by token and hands each field's value to parseField, while
 * serialize always writes the three ints and writes the strings only when they are set.
 */
package com.bralerix.recommend.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes "id", "type", "times", "date" and "input". Other fields are skipped; null
 * strings are left out.
 */
public final class RecommendationEvent$$JsonObjectMapper extends JsonMapper<RecommendationEvent> {
  @Override
  public RecommendationEvent parse(JsonParser jsonParser) throws IOException {
    RecommendationEvent instance = new RecommendationEvent();
    // A fresh parser has no current token yet, so it is advanced once; a value that is not an
    // object is skipped and gives null.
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
      // This steps past an array or object value that parseField did not read, so the loop resumes
      // at the next field name; on a plain value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RecommendationEvent instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      // getValueAsInt gives 0 for a value it cannot read as an int, such as JSON null.
      instance.id = jsonParser.getValueAsInt();
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsInt();
    } else if ("times".equals(fieldName)) {
      instance.times = jsonParser.getValueAsInt();
    } else if ("date".equals(fieldName)) {
      // A JSON null, or a value that has no text form, leaves the field null.
      instance.date = jsonParser.getValueAsString(null);
    } else if ("input".equals(fieldName)) {
      instance.input = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RecommendationEvent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("id", object.id);
    jsonGenerator.writeNumberField("type", object.type);
    jsonGenerator.writeNumberField("times", object.times);
    if (object.date != null) {
      jsonGenerator.writeStringField("date", object.date);
    }
    if (object.input != null) {
      jsonGenerator.writeStringField("input", object.input);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
