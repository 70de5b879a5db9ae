/*
 * Returns false for a null path or when the delete fails.
 */
package util;

import java.io.File;

public final class FileUtils {

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
