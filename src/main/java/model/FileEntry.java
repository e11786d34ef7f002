package model;

import java.io.File;

/**
 * One row of the chooser listing: a file or folder and, for a folder, how many visible entries it
 * holds (0 for a plain file).
 */
public class FileEntry {
    public File file;
    public int childCount;
}
