package com.bralerix.recommend.model;

import com.a.a.a.d_2;
import com.a.a.a.g_2;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

/**
 * Field names here must match the JSON names in RecommendationConfig, including "clickableTime"
 * for showTime.
 */
public final class RecommendationConfig$$JsonObjectMapper extends JsonMapper<RecommendationConfig> {
  @Override
  public RecommendationConfig parse(g_2 jsonParser) throws IOException {
    RecommendationConfig instance = new RecommendationConfig();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // A value that is not an object yields null instead of a config.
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
  public void parseField(RecommendationConfig instance, String fieldName, g_2 jsonParser) throws IOException {
    if ("appIntent".equals(fieldName)) {
      instance.appIntent = jsonParser.a((String) null);
    } else if ("beginTime".equals(fieldName)) {
      instance.beginTime = jsonParser.n();
    } else if ("browserUrl".equals(fieldName)) {
      instance.browserUrl = jsonParser.a((String) null);
    } else if ("endTime".equals(fieldName)) {
      instance.endTime = jsonParser.n();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.m();
    } else if ("imgUrl".equals(fieldName)) {
      instance.imgUrl = jsonParser.a((String) null);
    } else if ("period".equals(fieldName)) {
      instance.period = jsonParser.m();
    } else if ("redirectType".equals(fieldName)) {
      instance.redirectType = jsonParser.m();
    } else if ("showClick".equals(fieldName)) {
      instance.showClick = jsonParser.m();
    } else if ("clickableTime".equals(fieldName)) {
      instance.showTime = jsonParser.m();
    }
  }

  @Override
  public void serialize(RecommendationConfig object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    // Null strings are omitted while numbers are always written, so a parse and serialize round
    // trip turns an absent number into 0.
    if (object.appIntent != null) {
      jsonGenerator.a("appIntent", object.appIntent);
    }
    jsonGenerator.a("beginTime", object.beginTime);
    if (object.browserUrl != null) {
      jsonGenerator.a("browserUrl", object.browserUrl);
    }
    jsonGenerator.a("endTime", object.endTime);
    jsonGenerator.a("id", object.id);
    if (object.imgUrl != null) {
      jsonGenerator.a("imgUrl", object.imgUrl);
    }
    jsonGenerator.a("period", object.period);
    jsonGenerator.a("redirectType", object.redirectType);
    jsonGenerator.a("showClick", object.showClick);
    jsonGenerator.a("clickableTime", object.showTime);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
