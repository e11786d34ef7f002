package storage;

/** A storage root (for example an SD card mount point); paths under it start with {@link #path}. */
public class PathRule {
    public String path;

    public PathRule(String path) {
        this.path = path;
    }
}
