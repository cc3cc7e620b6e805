/*
 * Multipart request body that reports upload progress by passing each byte count written during
 * writeTo to a listener.
 */
package com.lanvavik.rando.api;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * HttpEntity that wraps a ByteCountListener around the output stream.
 */
public final class ProgressMultipartEntity extends MultipartEntity {
    private final ByteCountListener listener;

    public ProgressMultipartEntity(ByteCountListener listener) {
        this.listener = listener;
    }

    @Override
    public final void writeTo(final OutputStream out) throws IOException {
        // A new wrapper is made per call, so a rewritten body counts again from zero.
        super.writeTo(new ProgressOutputStream(out, listener));
    }
}
