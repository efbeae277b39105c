/*
 * Converts DistributeMode for Gson through the raw serializer and deserializer interfaces. Writing
 * emits the constant's ordinal as a number, and reading takes the element as an int and passes it
 * to DistributeMode.toDistributeMode.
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

public class DistributeModeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDistributeMode(element, type, context);
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
        return serializeDistributeMode((DistributeMode) o, type, context);
    }

    public JsonElement serializeDistributeMode(DistributeMode distributeMode, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(distributeMode.ordinal());
    }

    public DistributeMode deserializeDistributeMode(JsonElement jn, Type type, JsonDeserializationContext context) throws JsonParseException {
        // getAsInt accepts a JSON number or numeric text: 2 and "2" both give 2, and 2.7 is cut to
        // 2. Non-numeric text throws NumberFormatException.
        return DistributeMode.toDistributeMode(jn.getAsInt());
    }

}
