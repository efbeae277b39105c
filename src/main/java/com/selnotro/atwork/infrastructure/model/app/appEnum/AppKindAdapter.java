/*
 * Converts AppKind for Gson through the raw JsonSerializer and JsonDeserializer interfaces. A
 * value is written as its constant's ordinal number and read back by passing the element's text to
 * AppKind.fromStringValue. A written ordinal such as 3 therefore reaches that method as the string
 * "3".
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

public class AppKindAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeAppKind(element, type, context);
    }

    @Override
    public JsonElement serialize(Object o, Type type, JsonSerializationContext context) {
        // Because of the cast, this adapter works only where it receives AppKind values; any other
        // object throws ClassCastException.
        return serializeAppKind((AppKind) o, type, context);
    }

    public JsonElement serializeAppKind(AppKind appKind, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(appKind.ordinal());
    }

    public AppKind deserializeAppKind(JsonElement jn, Type type, JsonDeserializationContext context) throws JsonParseException {
        return AppKind.fromStringValue(jn.getAsString());
    }

}
