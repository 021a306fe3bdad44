/*
 * Lists the visible subdirectories of one folder, sorted by name ignoring case, for the folder
 * picker. A path that is missing, is not a directory or cannot be listed gives an empty list
 * instead of null.
 */
package com.braranor.browser.downloadprovider.settings;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileLister {

    public static List<File> listDirectories(String startPath) {
        ArrayList<File> directories = new ArrayList<>();
        File directory = new File(startPath);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles(new DirectoryFilter());
            if (files != null) {//没有权限时返回null
                directories.addAll(Arrays.asList(files));
                FileLister.sortByName(directories);
            }
        }
        return directories;
    }

    private static void sortByName(ArrayList<File> directories) {
        if (directories != null) {
            try {
                // Names are lowercased before comparing, so Music sorts between apps and zip.
                Collections.sort(directories, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByName((File) o1, (File) o2);
                    }

                    public int compareByName(File f1, File f2) {
                        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    static class DirectoryFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // Hidden entries, such as names starting with a dot on Android, are dropped along with
            // plain files.
            return !file.isHidden() && file.isDirectory();
        }
    }
}
