/*
 * Lets Gson convert ProgressBarType values. Both interface methods forward to typed helpers. A
 * value written and then read back returns the same constant as long as the enum's declaration
 * order stays the same between the two steps.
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

/**
 * Raw Gson adapter for ProgressBarType, writing ordinals and reading ordinals or constant names.
 */
public class ProgressBarTypeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeProgressBarType(element, type, context);
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
        // The cast ties this adapter to ProgressBarType; any other object throws
        // ClassCastException.
        return serializeProgressBarType((ProgressBarType) o, type, context);
    }

    public JsonElement serializeProgressBarType(ProgressBarType progressBarType, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(progressBarType.ordinal());
    }

    public ProgressBarType deserializeProgressBarType(JsonElement jn, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Only a real JSON number takes this branch, so the text "1" falls through to valueOf
        // rather than being used as an ordinal.
        if (jn.isJsonPrimitive() && jn.getAsJsonPrimitive().isNumber()) {
            // A number outside 0 to values().length-1 throws ArrayIndexOutOfBoundsException; a
            // fraction such as 1.9 is cut to 1.
            return ProgressBarType.values()[jn.getAsInt()];
        }
        // valueOf needs the exact constant name and throws IllegalArgumentException for any other
        // text.
        return ProgressBarType.valueOf(jn.getAsString());
    }

}
