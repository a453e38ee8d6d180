/*
 * LoganSquare TypeConverter that reads a JSON object into a HashMap of strings and writes such a
 * map back as an object; parse and serialize just delegate to readMap and writeMap.
 */
package com.bralerix.helper2;

import android.annotation.SuppressLint;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("Unused")
public class StringMapConverter implements TypeConverter {
    public HashMap<String, String> readMap(JsonParser jsonParser) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        // Advances onto the first token when parsing starts before any token has been read.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            // Anything other than an object, such as null or an array, is skipped and gives an
            // empty map.
            jsonParser.skipChildren();
        } else {
            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                String keyName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                // Scalars become text, so {"a":1} gives "1". JSON null and nested objects or
                // arrays give null, and skipChildren then steps past the nested structure. A
                // repeated key keeps its last value.
                map.put(keyName, jsonParser.getValueAsString(null));
                jsonParser.skipChildren();
            }
        }
        return map;
    }

    public void writeMap(HashMap<String, String> data, String fieldName, boolean omitNull, JsonGenerator jsonGenerator) throws IOException {
        if (fieldName != null) {
            jsonGenerator.writeFieldName(fieldName);
        }
        if (data == null) {
            jsonGenerator.writeNull();
            return;
        }
        jsonGenerator.writeStartObject();
        // Entries are written in HashMap iteration order, not insertion order.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            jsonGenerator.writeStringField(entry.getKey(), entry.getValue());
        }
        jsonGenerator.writeEndObject();
    }

    @Override
    public Object parse(JsonParser jsonParser) throws IOException {
        return readMap(jsonParser);
    }

    @Override
    public void serialize(Object object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jsonGenerator) throws IOException {
        // Any object that is not a HashMap throws ClassCastException here.
        writeMap((HashMap<String, String>) object, fieldName, writeFieldNameForObject, jsonGenerator);
    }
}
