/*
 * Orders files by last-modified time, oldest first; equal times compare as 0.
 */
package com.jalrorix.utilities;

import java.io.File;
import java.util.Comparator;

public class FileSortByDate implements Comparator<File> {

    @Override
    public int compare(File lhs, File rhs) {
        return (lhs.lastModified()>rhs.lastModified() ? 1: (lhs.lastModified()<rhs.lastModified() ? -1 : 0));

    }

}
