/*
 * Declares one operation that writes a message to an output object and may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface MessageEncoder<T> {
    void encode(Object message, Object output) throws IOException;
}
