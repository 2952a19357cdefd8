package file;

import java.io.File;

/**
 * File helpers of the splash screen.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the directory's contents, then the directory itself.
     */
    public static boolean deleteDir(File dir) {
        // A null directory deletes nothing and reports false.
        if (dir == null) {
            return false;
        }
        // listFiles gives null for a plain file, which then goes straight to delete.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Failures deleting children are ignored. Only this final delete decides the result.
        return dir.delete();
    }
}
