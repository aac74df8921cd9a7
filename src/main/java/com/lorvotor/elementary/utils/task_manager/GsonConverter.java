/*
 * Turns queued objects into JSON bytes and back with a supplied Gson instance, so a Tape file
 * queue can store them on disk. type fixes the class that every stored entry is read back as.
 */
package com.lorvotor.elementary.utils.task_manager;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** A {@link FileObjectQueue.Converter} which uses GSON to serialize instances of class T to disk. */
public class GsonConverter<T> implements FileObjectQueue.Converter<T> {
    private final Gson gson;
    private final Class<T> type;

    public GsonConverter(Gson gson, Class<T> type) {
        this.gson = gson;
        this.type = type;
    }

    @Override public T from(byte[] bytes) {
        // Bytes are decoded with the platform default charset, which matches the writer in
        // toStream.
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes));
        return gson.fromJson(reader, type);
    }

    @Override public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes);
        gson.toJson(object, writer);
        // Closing flushes the buffered JSON into bytes; it also closes the stream passed in.
        writer.close();
    }
}
