/*
 * Reads and writes the JSON form of a currency rate, with keys from, to and val, as a LoganSquare
 * mapper. parse walks the object and hands each value to parseField, which fills only the three
 * known keys; serialize writes them back.
 */
package com.bralerix.intellijent.exchange.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CurrencyConvertData$$JsonObjectMapper extends JsonMapper<CurrencyConvertData> {

	@Override
	public CurrencyConvertData parse(JsonParser jsonParser) throws IOException {
		CurrencyConvertData instance = new CurrencyConvertData();
		// A fresh parser has no current token yet, so it is moved to the first one.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Anything but an object, such as JSON null or an array, is skipped and gives null.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips a nested object or array under an unknown key so the loop resumes at the next
			// field name.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(CurrencyConvertData instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("from".equals(fieldName)) {
			instance.from = jsonParser.getValueAsString(null);
		} else if ("to".equals(fieldName)) {
			instance.to = jsonParser.getValueAsString(null);
		} else if ("val".equals(fieldName)) {
			// Jackson gives 0.0 for a value it cannot read as a number, and the converter treats
			// that as no rate.
			instance.val = jsonParser.getValueAsDouble();
		}
	}

	@Override
	public void serialize(CurrencyConvertData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		// Leaving out start and end lets a caller write these fields into an enclosing object.
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.from != null) {
			jsonGenerator.writeStringField("from", object.from);
		}
		if (object.to != null) {
			jsonGenerator.writeStringField("to", object.to);
		}
		// val is a primitive and is always written, while null strings are left out.
		jsonGenerator.writeNumberField("val", object.val);
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
