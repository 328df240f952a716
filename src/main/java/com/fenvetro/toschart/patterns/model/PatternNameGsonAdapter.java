/*
 * Converts a ClassicPatternName to and from a bare JSON string: serialize writes the persistence
 * id, and deserialize resolves the text through fromString.
 */
package com.fenvetro.toschart.patterns.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PatternNameGsonAdapter implements JsonSerializer<ClassicPatternName>, JsonDeserializer<ClassicPatternName> {
	@Override
	public JsonElement serialize(ClassicPatternName src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getPersistenceId());
	}

	@Override
	public ClassicPatternName deserialize(JsonElement json, Type typeOfT,
		JsonDeserializationContext context) throws JsonParseException
	{
		String jsonAsString = json.getAsString();
		ClassicPatternName patternName = ClassicPatternName.fromString(jsonAsString);
		// fromString returns null for text that matches no name; throwing here keeps a null name
		// out of the deserialized model.
		if (patternName == null)
			throw new JsonParseException("Unknown serialized PatternName: \"" + jsonAsString + '"');
		return patternName;
	}
}
