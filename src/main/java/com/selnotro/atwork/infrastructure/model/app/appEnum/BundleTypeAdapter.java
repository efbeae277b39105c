/*
 * Converts BundleType for Gson through the raw serializer and deserializer interfaces. Both
 * overrides forward to typed helpers: writing emits the constant's ordinal as a JSON number, and
 * reading hands the element's text to BundleType.toBundleType.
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

public class BundleTypeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeBundleType(element, type, context);
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
        return serializeBundleType((BundleType) o, type, context);
    }

    public JsonElement serializeBundleType(BundleType bundleType, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(bundleType.ordinal());
    }

    public BundleType deserializeBundleType(JsonElement jn, Type type, JsonDeserializationContext context) throws JsonParseException {
        // getAsString also accepts a JSON number and returns its decimal text, so a written
        // ordinal 1 arrives here as "1".
        return BundleType.toBundleType(jn.getAsString());
    }

}
