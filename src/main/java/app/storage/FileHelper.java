/*
 * Wraps making a File from a path and reading its length and existence in instance methods.
 */
package app.storage;

import java.io.File;

/**
 *
 * Helps us with creating File objects
 *
 */
class FileHelper {

    public File fileFor(String path) {
        return new File(path);
    }

    public long fileLength(File file) {
        return file.length();
    }

    public boolean fileExists(File file) {
        return file.exists();
    }

}
