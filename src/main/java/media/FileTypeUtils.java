package media;

/**
 * Tells a file's kind from its name's extension. Names are expected in lower case; a null name
 * matches nothing.
 */
public final class FileTypeUtils {
    private static final String[] IMAGE_SUFFIXES = {
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic", ".heif"
    };
    private static final String[] AUDIO_SUFFIXES = {
            ".mp3", ".wav", ".m4a", ".aac", ".ogg", ".oga", ".flac", ".amr", ".wma", ".opus", ".mid", ".midi"
    };
    /**
     * The same extensions the documents screen queries.
     */
    private static final String[] DOCUMENT_SUFFIXES = {
            ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".txt", ".xml", ".html", ".htm", ".odt", ".ods",
            ".ppt", ".pptx"
    };

    private FileTypeUtils() {
    }

    public static boolean isImage(String name) {
        return endsWithAny(name, IMAGE_SUFFIXES);
    }

    public static boolean isAudio(String name) {
        return endsWithAny(name, AUDIO_SUFFIXES);
    }

    public static boolean isDocument(String name) {
        return endsWithAny(name, DOCUMENT_SUFFIXES);
    }

    private static boolean endsWithAny(String name, String[] suffixes) {
        if (name == null) {
            return false;
        }
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
