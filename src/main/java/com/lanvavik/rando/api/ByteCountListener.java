package com.lanvavik.rando.api;

/**
 * Reports progress of an output operation.
 */
public interface ByteCountListener {

    /**
     * Call to report the total number of bytes transferred so far.
     */
    public void reportBytes(long byteCount);
}
