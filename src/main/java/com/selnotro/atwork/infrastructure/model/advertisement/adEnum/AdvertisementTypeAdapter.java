/*
 * Converts AdvertisementType to and from JSON for Gson, writing the constant's ordinal and reading
 * by handing the element's text to AdvertisementType.fromString. The untyped overrides just
 * forward to the typed helpers.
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

public class AdvertisementTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeType(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast throws ClassCastException for any source that is not an AdvertisementType.
        return serializeType((AdvertisementType) src, typeOfSrc, context);
    }

    public JsonElement serializeType(AdvertisementType type, Type typeOfSrc, JsonSerializationContext context) {
        // The number follows declaration order, so moving enum constants changes the output; the
        // first constant gives 0.
        return new JsonPrimitive(type.ordinal());
    }

    public AdvertisementType deserializeType(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A number primitive also works here, since getAsString turns 0 into the text "0".
        return AdvertisementType.fromString(json.getAsString());
    }
}
