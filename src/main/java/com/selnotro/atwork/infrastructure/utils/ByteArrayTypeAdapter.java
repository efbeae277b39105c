package com.selnotro.atwork.infrastructure.utils;

import android.util.Base64;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a byte[] as one Base64 string instead of Gson's array of numbers, and reads it back.
 */
public class ByteArrayTypeAdapter extends TypeAdapter<byte[]> {

    @Override
    public void write(JsonWriter out, byte[] value) throws IOException {
        if (null == value) {
            out.nullValue();
            return;
        }
        out.value(Base64.encodeToString(value, Base64.NO_WRAP));
    }

    @Override
    public byte[] read(JsonReader in) throws IOException {
        if (JsonToken.NULL == in.peek()) {
            in.nextNull();
            return null;
        }
        return Base64.decode(in.nextString(), Base64.NO_WRAP);
    }
}
