/*
 * Walks a folder tree depth first and collects the files that pass a filter.
 */
package com.transsion.gamead.impl.floatad;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

class FileLister {
    /**
     * Adds every file under dir, subfolders included, that the filter accepts (all when it is
     * null) to files and returns files. A missing dir adds nothing.
     */
    static List<File> listFiles(String dir, List<File> files, FileFilter filter) {
        // The filter also sees subfolders, so a subfolder it rejects is never entered; a dir that
        // is missing or not a folder gives null and adds nothing.
        File[] children = new File(dir).listFiles(filter);
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Passes on the same list and filter, so every level adds to one list.
                    listFiles(child.getPath(), files, filter);
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }
}
