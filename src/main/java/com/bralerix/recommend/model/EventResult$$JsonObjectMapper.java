package com.bralerix.recommend.model;

import com.a.a.a.d_2;
import com.a.a.a.g_2;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Reads only the "result" field. Any other field is skipped.
 */
public final class EventResult$$JsonObjectMapper extends JsonMapper<EventResult> {
  @Override
  public EventResult parse(g_2 jsonParser) throws IOException {
    EventResult instance = new EventResult();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Input that does not start with an object yields null, which the caller treats as a failed
    // upload.
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(EventResult instance, String fieldName, g_2 jsonParser) throws IOException {
    if ("result".equals(fieldName)) {
      instance.result = jsonParser.p();
    }
  }

  @Override
  public void serialize(EventResult object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    jsonGenerator.a("result", object.result);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
