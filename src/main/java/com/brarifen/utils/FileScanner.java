package com.brarifen.utils;

import java.io.File;
import java.util.ArrayList;

public class FileScanner {

    /**
     * Lists the files of the visible folder followed by those of its hidden twin; a missing folder
     * adds nothing, so the result is never null.
     */
    public static ArrayList<File> scanFiles(String dirPath, String hiddenDirPath) {
        ArrayList<File> files = new ArrayList<>();
        addFiles(new File(dirPath), files);
        addFiles(new File(hiddenDirPath), files);
        return files;
    }

    private static void addFiles(File dir, ArrayList<File> files) {
        // listFiles returns null for a missing or unreadable folder.
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isFile()) {
                files.add(file);
            }
        }
    }
}
