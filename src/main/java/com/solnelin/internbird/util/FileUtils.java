package com.solnelin.internbird.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Files in a folder given by its path.
 */
public class FileUtils {

    /**
     * The names (not paths) of the files in the folder; empty when the folder is missing.
     */
    public static List<String> getFileName(String dirPath) {
        List<String> names = new ArrayList<String>();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /**
     * Deletes everything in the folder, keeping the folder; a missing folder is left alone.
     */
    public static void clearFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearFiles(file.getPath());
                }
                file.delete();
            }
        }
    }
}
