/*
 * Orders files by last-modified time, newest first.
 */
package com.transsion.gamead.impl.floatad;

import java.io.File;
import java.util.Comparator;

/**
 * Newest file first, so the oldest ones sit at the tail that eviction deletes.
 */
class FileAgeComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        // Example: a at 1000 and b at 2000 gives compare(a, b) = 1, so b comes first; a missing
        // file reads 0 and sorts last.
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
