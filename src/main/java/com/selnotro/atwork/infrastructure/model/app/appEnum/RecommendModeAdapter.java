/*
 * Converts RecommendMode for Gson through the raw serializer and deserializer interfaces. The
 * typed helpers write the constant as a number and read the element as an int, which
 * RecommendMode.toRecommendMode maps back to a constant.
 */
package com.selnotro.atwork.infrastructure.model.app.appEnum;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class RecommendModeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeRecommendMode(element, type, context);
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
        // The cast ties this adapter to RecommendMode; any other object throws ClassCastException.
        return serializeRecommendMode((RecommendMode) o, type, context);
    }

    public JsonElement serializeRecommendMode(RecommendMode recommendMode, Type type, JsonSerializationContext context) {
        // The ordinal is what gets written.
        return new JsonPrimitive(recommendMode.ordinal());
    }

    public RecommendMode deserializeRecommendMode(JsonElement jn, Type type, JsonDeserializationContext context) throws JsonParseException {
        // getAsInt accepts a JSON number or numeric text: 1 and "1" both give 1, and 1.5 is cut to
        // 1. Non-numeric text throws NumberFormatException.
        return RecommendMode.toRecommendMode(jn.getAsInt());
    }

}
