package com.milavan.lantun.android.component.cache.disklrucache;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Reads and writes the disk cache's entries as serialized objects.
 */
public class StreamUtil {

    /**
     * Serializes the data into the stream and closes it; false when that fails.
     */
    public static <D> boolean writeToStream(OutputStream outputStream, D data) {
        try (ObjectOutputStream out = new ObjectOutputStream(outputStream)) {
            out.writeObject(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The object in the stream if it is of the class, else null.
     */
    public static <D> D readStream(InputStream inputStream, Class<D> clazz) {
        Object object = readObject(inputStream);
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    /**
     * The list in the stream, or null when the stream holds no list.
     */
    @SuppressWarnings("unchecked")
    public static <D> List<D> readListStream(InputStream inputStream, Class<D> clazz) {
        Object object = readObject(inputStream);
        return object instanceof List ? (List<D>) object : null;
    }

    private static Object readObject(InputStream inputStream) {
        try (ObjectInputStream in = new ObjectInputStream(inputStream)) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
