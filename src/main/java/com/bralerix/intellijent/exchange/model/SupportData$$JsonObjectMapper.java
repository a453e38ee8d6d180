/*
 * Reads and writes the JSON form of one supported currency, mapping keys id and symbol to mId and
 * mSymbol, as a LoganSquare mapper. parse steps through the object and passes each value to
 * parseField; serialize writes back whichever of the two is not null.
 */
package com.bralerix.intellijent.exchange.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SupportData$$JsonObjectMapper extends JsonMapper<SupportData> {

	@Override
	public SupportData parse(JsonParser jsonParser) throws IOException {
		SupportData instance = new SupportData();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// A non-object value, JSON null included, is skipped and gives null instead of an empty
		// entry.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Keeps the loop on field names when an unknown key holds an object or array.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(SupportData instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("id".equals(fieldName)) {
			// JSON null gives null here, and the supported list skips null or empty ids and
			// symbols.
			instance.mId = jsonParser.getValueAsString(null);
		} else if ("symbol".equals(fieldName)) {
			instance.mSymbol = jsonParser.getValueAsString(null);
		}
	}

	@Override
	public void serialize(SupportData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.mId != null) {
			jsonGenerator.writeStringField("id", object.mId);
		}
		if (object.mSymbol != null) {
			jsonGenerator.writeStringField("symbol", object.mSymbol);
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
