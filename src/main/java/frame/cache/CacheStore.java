package frame.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable values in files under the app's cache folder, one file a key.
 */
public class CacheStore<T> {
    /**
     * This must be set before any save or read, since every file is made under it.
     */
    public static File dir;

    public static void save(String key, Serializable value) {
        File file = new File(dir, key);
        // A null value deletes the file, so a later read gives null.
        if (value == null) {
            file.delete();
            return;
        }
        // Failures are only printed. A write that stops midway leaves a partial file, which read
        // then turns into null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The stored value, or null when there is none. */
    @SuppressWarnings("unchecked")
    public T read(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            // Any read failure, including a stored class that no longer matches, gives null as if
            // nothing were stored.
            return null;
        }
    }
}
