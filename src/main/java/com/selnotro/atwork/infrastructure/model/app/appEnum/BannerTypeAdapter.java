package com.selnotro.atwork.infrastructure.model.app.appEnum;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Raw Gson adapter for BannerType, writing ordinals and reading ordinals or constant names.
 */
public class BannerTypeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeBannerType(element, type, context);
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
        return serializeBannerType((BannerType) o, type, context);
    }

    public JsonElement serializeBannerType(BannerType bannerType, Type type, JsonSerializationContext context) {
        // Ordinal output, so reordering BannerType constants changes what is written.
        return new JsonPrimitive(bannerType.ordinal());
    }

    public BannerType deserializeBannerType(JsonElement jn, Type type, JsonDeserializationContext context) throws JsonParseException {
        // valueOf needs the exact constant name; any other string throws IllegalArgumentException
        // out of deserialize. Numeric values are read as ordinals, matching serializeBannerType.
        if (jn.isJsonPrimitive() && jn.getAsJsonPrimitive().isNumber()) {
            return BannerType.values()[jn.getAsInt()];
        }
        return BannerType.valueOf(jn.getAsString());
    }

}
