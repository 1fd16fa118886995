/*
 * Declares a single operation that writes an entity to a writer object and may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface Encoder<T> {
    void encode(Object entity, Object writer) throws IOException;
}
