/*
 * Converts AdvertisementOpsType to and from JSON for Gson: a value is written as the constant's
 * ordinal and read by passing the element's text to AdvertisementOpsType.fromString. The untyped
 * overrides only forward to the typed helpers.
 */
package com.selnotro.atwork.infrastructure.model.advertisement.adEnum;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AdvertisementOpsTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeOpsType(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast throws ClassCastException for any source that is not an AdvertisementOpsType.
        return serializeOpsType((AdvertisementOpsType) src, typeOfSrc, context);
    }

    public JsonElement serializeOpsType(AdvertisementOpsType opsType, Type typeOfSrc, JsonSerializationContext context) {
        // The number follows declaration order, so reordering the enum constants changes the
        // output; the second constant gives 1.
        return new JsonPrimitive(opsType.ordinal());
    }

    public AdvertisementOpsType deserializeOpsType(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString also accepts a number primitive, turning 1 into the text "1".
        return AdvertisementOpsType.fromString(json.getAsString());
    }
}
