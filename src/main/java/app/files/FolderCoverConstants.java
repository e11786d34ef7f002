package app.files;

import com.storevn.applock.R;

/** Provides packaged cover drawable resources for folders. */
public interface FolderCoverConstants {

    /**
     * The single shared holder instance, exposed as a constant.
     */
    final FolderCoverHolder covers = FolderCoverHolder.INSTANCE;

    static final class FolderCoverHolder {
        static final FolderCoverHolder INSTANCE = new FolderCoverHolder();

        /**
         * Same order as coverKeys; an index into one names the same cover in the other.
         */
        private static final int[] coverResIds = new int[] {
            R.drawable.cover_folder_photo,
            R.drawable.cover_folder_video,
            R.drawable.cover_folder_audio,
            R.drawable.cover_folder_document,
            R.drawable.cover_folder_files,
            R.drawable.cover_folder_default,
        };

        /**
         * Gets the packaged drawable resource keys (e.g. "drawable:cover_folder_photo").
         * These are "drawable:RESOURCE_NAME" strings, usable by consumers.
         *
         * @return the cover keys.
         */
        public String[] getCoverKeys() { return coverKeys; }
        /**
         * Each entry is "drawable:" plus the resource name, e.g. "drawable:cover_folder_default".
         * The getter returns this array itself, so writes by callers change it.
         */
        private static final String[] coverKeys = new String[] {
            "drawable:cover_folder_photo",
            "drawable:cover_folder_video",
            "drawable:cover_folder_audio",
            "drawable:cover_folder_document",
            "drawable:cover_folder_files",
            "drawable:cover_folder_default",
        };

        private FolderCoverHolder() {
        }
    }
}
