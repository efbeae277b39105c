/*
 * Converts DisplayMode for Gson through the raw serializer and deserializer interfaces. Writing
 * emits the constant's ordinal, and reading passes the element's text to
 * DisplayMode.fromStringValue.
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

public class DisplayModeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDisplayMode(element, type, context);
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
        // The cast ties this adapter to DisplayMode values; anything else throws
        // ClassCastException.
        return serializeDisplayMode((DisplayMode) o, type, context);
    }

    public JsonElement serializeDisplayMode(DisplayMode displayMode, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(displayMode.ordinal());
    }

    public DisplayMode deserializeDisplayMode(JsonElement jn, Type type, JsonDeserializationContext context) throws JsonParseException {
        // A numeric element is turned into its decimal text first, so an ordinal 0 written above
        // comes back here as "0".
        return DisplayMode.fromStringValue(jn.getAsString());
    }

}
