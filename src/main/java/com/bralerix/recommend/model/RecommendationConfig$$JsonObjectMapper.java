/*
 * Converts one RecommendationConfig to and from JSON, both for server responses and for the copy
 * kept in preferences. parse walks an object's fields and hands each to parseField, which fills
 * the matching field and ignores unknown names; serialize writes the same keys, so the stored JSON
 * parses back into an equal config.
 */
package com.bralerix.recommend.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RecommendationConfig$$JsonObjectMapper extends JsonMapper<RecommendationConfig> {
  @Override
  public RecommendationConfig parse(JsonParser jsonParser) throws IOException {
    RecommendationConfig instance = new RecommendationConfig();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object yields null instead of a config.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField reads a scalar this does nothing; for an unread object or array it skips
      // the whole value, keeping the parser on the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RecommendationConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("appIntent".equals(fieldName)) {
      instance.appIntent = jsonParser.getValueAsString(null);
    } else if ("beginTime".equals(fieldName)) {
      instance.beginTime = jsonParser.getValueAsLong();
    } else if ("browserUrl".equals(fieldName)) {
      instance.browserUrl = jsonParser.getValueAsString(null);
    } else if ("endTime".equals(fieldName)) {
      instance.endTime = jsonParser.getValueAsLong();
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("imgUrl".equals(fieldName)) {
      instance.imgUrl = jsonParser.getValueAsString(null);
    } else if ("period".equals(fieldName)) {
      instance.period = jsonParser.getValueAsInt();
    } else if ("redirectType".equals(fieldName)) {
      instance.redirectType = jsonParser.getValueAsInt();
    } else if ("showClick".equals(fieldName)) {
      instance.showClick = jsonParser.getValueAsInt();
    } else if ("clickableTime".equals(fieldName)) {
      // The JSON key clickableTime fills showTime, matching the @JsonField name on the model.
      instance.showTime = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(RecommendationConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Null strings are left out, while numeric fields are always written, so a missing number
    // reads back as 0.
    if (object.appIntent != null) {
      jsonGenerator.writeStringField("appIntent", object.appIntent);
    }
    jsonGenerator.writeNumberField("beginTime", object.beginTime);
    if (object.browserUrl != null) {
      jsonGenerator.writeStringField("browserUrl", object.browserUrl);
    }
    jsonGenerator.writeNumberField("endTime", object.endTime);
    jsonGenerator.writeNumberField("id", object.id);
    if (object.imgUrl != null) {
      jsonGenerator.writeStringField("imgUrl", object.imgUrl);
    }
    jsonGenerator.writeNumberField("period", object.period);
    jsonGenerator.writeNumberField("redirectType", object.redirectType);
    jsonGenerator.writeNumberField("showClick", object.showClick);
    // Written under clickableTime so that loadConfigs restores showTime from the stored JSON.
    jsonGenerator.writeNumberField("clickableTime", object.showTime);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
