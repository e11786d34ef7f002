package constants;

/** File name suffixes (lower case) of the video formats the vault treats as videos. */
public class ExtensionConstants {
    public static final String[] SUFFIXES = {
            ".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov", ".m4v", ".flv", ".wmv", ".mpg", ".mpeg", ".ts"
    };
}
