package com.cyratra.android.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stand-in for the content SDK's Gson adapter of TBPlacement (ad/recommendation service, not
 * served). Reads and writes the placement's fields as plain Gson does.
 */
public class TypeAdapterTBPlacement extends TypeAdapter<TBPlacement> {
    private static final Gson GSON = new Gson();

    @Override
    public void write(JsonWriter out, TBPlacement value) throws IOException {
        GSON.toJson(value, TBPlacement.class, out);
    }

    @Override
    public TBPlacement read(JsonReader in) throws IOException {
        return GSON.fromJson(in, TBPlacement.class);
    }
}
