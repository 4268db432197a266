/*
 * Reports whether a file or directory exists at the given path.
 */
package com.belmetra.app.utils;

import java.io.File;

public class FileUtils {

    public static boolean exist(String path) {
        return new File(path).exists();
    }
}
