package model;

/**
 * A storage volume offered at the chooser's top level: its root path, its total size as display
 * text, and whether reading it needs the storage permission first.
 */
public class VolumeItem {
    public String path;
    public String totalSize;
    public boolean needsPermission;
}
