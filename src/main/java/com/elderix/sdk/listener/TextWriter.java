/*
 * Sink for string content; a write may throw IOException.
 */
package com.elderix.sdk.listener;

import java.io.IOException;

public interface TextWriter {
    void write(String content) throws IOException;
}
