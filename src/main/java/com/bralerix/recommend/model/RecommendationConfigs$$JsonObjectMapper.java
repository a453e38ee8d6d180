/*
 * Converts the config response wrapper to and from JSON: the version string v and the operateInfo
 * array, whose elements go through the shared RecommendationConfig mapper. The same code handles
 * the server response in fetchConfigs and the copy that saveConfigs stores and loadConfigs reads.
 */
package com.bralerix.recommend.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecommendationConfigs$$JsonObjectMapper extends JsonMapper<RecommendationConfigs> {
  /**
   * Looked up once and reused for every element of every operateInfo array.
   */
  private static final JsonMapper<RecommendationConfig> RECOMMENDATION_CONFIG_MAPPER = LoganSquare.mapperFor(RecommendationConfig.class);

  @Override
  public RecommendationConfigs parse(JsonParser jsonParser) throws IOException {
    RecommendationConfigs instance = new RecommendationConfigs();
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
  public void parseField(RecommendationConfigs instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("operateInfo".equals(fieldName)) {
      // A non-array value, including JSON null, sets operateInfo to null, which getCurrentConfig
      // treats as no config.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RecommendationConfig> configList = new ArrayList<RecommendationConfig>();
        // Each element is parsed from its START_OBJECT token; an element that is not an object is
        // added as null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          RecommendationConfig config = RECOMMENDATION_CONFIG_MAPPER.parse(jsonParser);
          configList.add(config);
        }
        instance.operateInfo = configList;
      } else {
        instance.operateInfo = null;
      }
    } else if ("v".equals(fieldName)) {
      instance.v = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RecommendationConfigs object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<RecommendationConfig> operateInfo = object.operateInfo;
    if (operateInfo != null) {
      jsonGenerator.writeFieldName("operateInfo");
      jsonGenerator.writeStartArray();
      for (RecommendationConfig item : operateInfo) {
        // Null elements are left out, so a list holding nulls reloads shorter.
        if (item != null) {
          RECOMMENDATION_CONFIG_MAPPER.serialize(item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.v != null) {
      jsonGenerator.writeStringField("v", object.v);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
