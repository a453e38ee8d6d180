/*
 * Reads and writes the upload acknowledgement as JSON with one boolean field, result, which
 * sendEvents requires to be true before dropping reported events.
 */
package com.bralerix.recommend.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class EventResult$$JsonObjectMapper extends JsonMapper<EventResult> {
  @Override
  public EventResult parse(JsonParser jsonParser) throws IOException {
    EventResult instance = new EventResult();
    // Advances to the first token when the parser has not started yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of a nested value, so unknown object or array fields are passed over whole.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EventResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("result".equals(fieldName)) {
      instance.result = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(EventResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    jsonGenerator.writeBooleanField("result", object.result);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
