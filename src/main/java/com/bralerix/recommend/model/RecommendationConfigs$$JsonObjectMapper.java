package com.bralerix.recommend.model;

import com.a.a.a.d_2;
import com.a.a.a.g_2;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecommendationConfigs$$JsonObjectMapper extends JsonMapper<RecommendationConfigs> {
  /**
   * One mapper instance is shared across all list elements.
   */
  private static final JsonMapper<RecommendationConfig> RECOMMENDATION_CONFIG_MAPPER = LoganSquare.mapperFor(RecommendationConfig.class);

  @Override
  public RecommendationConfigs parse(g_2 jsonParser) throws IOException {
    RecommendationConfigs instance = new RecommendationConfigs();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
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
  public void parseField(RecommendationConfigs instance, String fieldName, g_2 jsonParser) throws IOException {
    if ("operateInfo".equals(fieldName)) {
      // A non-array value sets operateInfo to null, which getCurrentConfig treats as having no
      // config.
      if (jsonParser.c() == j.START_ARRAY) {
        ArrayList<RecommendationConfig> configList = new ArrayList<RecommendationConfig>();
        while (jsonParser.a() != j.END_ARRAY) {
          // Each element goes through the config mapper. An element that is not an object becomes
          // a null entry.
          RecommendationConfig config = RECOMMENDATION_CONFIG_MAPPER.parse(jsonParser);
          configList.add(config);
        }
        instance.operateInfo = configList;
      } else {
        instance.operateInfo = null;
      }
    } else if ("v".equals(fieldName)) {
      instance.v = jsonParser.a((String) null);
    }
  }

  @Override
  public void serialize(RecommendationConfigs object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    List<RecommendationConfig> operateInfo = object.operateInfo;
    // A null list omits the key entirely.
    if (operateInfo != null) {
      jsonGenerator.a("operateInfo");
      jsonGenerator.a();
      for (RecommendationConfig item : operateInfo) {
        // Null items are skipped, so a serialize and parse round trip drops them from the list.
        if (item != null) {
          RECOMMENDATION_CONFIG_MAPPER.serialize(item, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }
    if (object.v != null) {
      jsonGenerator.a("v", object.v);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
