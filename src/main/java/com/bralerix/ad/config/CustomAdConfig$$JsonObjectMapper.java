package com.bralerix.ad.config;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class CustomAdConfig$$JsonObjectMapper extends JsonMapper<CustomAdConfig> {
  private static final JsonMapper<CustomAdInfo> CUSTOM_AD_INFO_MAPPER = LoganSquare.mapperFor(CustomAdInfo.class);

  @Override
  public CustomAdConfig parse(JsonParser jsonParser) throws IOException {
    CustomAdConfig instance = new CustomAdConfig();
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
  public void parseField(CustomAdConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ads".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CustomAdInfo> ads = new ArrayList<CustomAdInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ads.add(CUSTOM_AD_INFO_MAPPER.parse(jsonParser));
        }
        instance.ads = ads;
      } else {
        instance.ads = null;
      }
    }
  }

  @Override
  public void serialize(CustomAdConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.ads != null) {
      jsonGenerator.writeFieldName("ads");
      jsonGenerator.writeStartArray();
      for (CustomAdInfo item : object.ads) {
        if (item != null) {
          CUSTOM_AD_INFO_MAPPER.serialize(item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
