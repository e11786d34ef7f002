/*
 * Static helpers for an Android app-locking UI. They keep one package-change receiver registered,
 * turn launcher ResolveInfo entries into AppEntity objects, format timestamps taken from file
 * names or relative to now, pick file-type icons, load images through Glide, and start apps, URLs,
 * files and shares through intents. Two static fields hold shared state: lastClickTime for the
 * click debounce, and installReceiver so a later refresh can unregister the earlier instance.
 * hasExcludedSuffix feeds both getFileIconRes and setFolderCover, and setFolderCover hands image
 * paths on to the thumbnail loaders.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.AppEntity;
import com.studio.vault.receivers.NewAppInstalledReceiver;

import apputils.AppHiddenUtils;

import common.CollectionUtils;
import utils.Logger;

import constants.ExtensionConstants;

import app.files.FileItem;

import prefs.AppPrefs;

import storage.PathRule;
import storage.StorageUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class VaultAppUtils {
    /**
     * Holds the elapsedRealtime of the last click that isNotDoubleClick accepted. It starts at 0,
     * so the first call passes once the device has been up for more than 250 ms; reads and writes
     * are not synchronized.
     */
    private static long lastClickTime = 0;
    /**
     * Keeps the one registered receiver instance so refreshInstallReceiver can unregister it
     * before registering a new one. Without it, each refresh would add another registration and
     * each package event would be handled more than once.
     */
    private static NewAppInstalledReceiver installReceiver;

    /**
     * When the preference is off, the method returns before touching an existing registration, so
     * a receiver registered earlier keeps running.
     */
    public static void refreshInstallReceiver(Context context) {
        if (!AppPrefs.shouldListenForNewApps(context)) {
            return;
        }
        // Unregistering throws IllegalArgumentException if the receiver is no longer registered;
        // that failure is swallowed so registration still goes ahead.
        try {
            if (installReceiver != null) {
                context.getApplicationContext().unregisterReceiver(installReceiver);
            }
        } catch (Exception e) {
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            // Package broadcasts carry a package: URI as their data, and a filter with no data
            // scheme would not match them.
            intentFilter.addDataScheme("package");
            installReceiver = new NewAppInstalledReceiver();
            // Registration uses the application context so the receiver is not tied to the
            // lifetime of the calling activity.
            context.getApplicationContext().registerReceiver(installReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * The dialog is only built, not shown, so the caller must call show(). It has just an OK
     * button and closes on back or outside touch.
     */
    public static MaterialDialog buildOkDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .cancelable(true)
                .positiveText(context.getString(R.string.action_ok))
                .build();
    }

    // chuyển từ ResolveInfo -> AppEntity
    public static AppEntity toAppEntity(Context context, PackageManager packageManager, ResolveInfo appInfo) {

        // The icon is resolved in order: the dialer package gets the dialer entry's icon, then the
        // package manager's application icon. If both give null and a context exists,
        // AppUtils.getAppIcon is tried, then a storage drawable for built-in packages. A package
        // that is still missing an icon is logged and stored with a null icon.
        AppEntity newApp = new AppEntity();

        String appName = appInfo.loadLabel(packageManager).toString();
        String packageName = appInfo.activityInfo.packageName;

        newApp.setName(appName);
        newApp.setPackageName(packageName);

        if (AppHiddenUtils.isDialerPackage(packageName)) {
            newApp.setIcon(AppHiddenUtils.getDialerEntry(packageManager).getIcon());
        } else {
            newApp.setIcon(appInfo.activityInfo.applicationInfo.loadIcon(packageManager));
        }

        if (newApp.getIcon() == null && context != null) {
            Drawable icon = AppUtils.getAppIcon(packageName);

            if (icon == null && AppHiddenUtils.isBuiltInPackage(packageName)) {
                icon = ContextCompat.getDrawable(context, R.drawable.ic_action_internal_storage);
            }

            if (icon == null) {
                Logger.log("icon = NULL, PackageName = " + packageName);
            }

            newApp.setIcon(icon);
        }

        // xac dinh app he thong
        if ((appInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            newApp.setAppType(2);
        }

        return newApp;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatFileNameDate(Context context, String name) {
        // The name is split on underscores, and parts 1 and 2 are rejoined as yyyyMMdd_HHmmss. For
        // "X_yyyyMMdd_HHmmss.ext", parse reads from the start of the string and ignores the
        // trailing ".ext". A name without an underscore, a name with fewer than three parts, a
        // null name or an unparsable date all end at the empty string.
        try {
            if (name.contains("_")) {
                String[] arr = name.split("_");

                String datePart = arr[1] + "_" + arr[2];

                return CollectionUtils.formatDate(context, new SimpleDateFormat("yyyyMMdd_HHmmss").parse(datePart).getTime());
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return "";
    }

    public static String formatDateTime(long timeMillis) {
        return CollectionUtils.formatTime(timeMillis, "yyyy/MM/dd HH:mm");
    }

    /**
     * Combines FLAG_UPDATE_CURRENT with the version-dependent immutability flag, for
     * PendingIntents whose extras should replace those of a matching earlier one.
     */
    public static int getPendingIntentFlags() {
        return adjustPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static int adjustPendingIntentFlags(int flags) {
        // From Android 12 (API 31), a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is OR-ed in there. Older versions get the flags back unchanged.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /**
     * The path is lowercased first, so ".PDF" and ".pdf" give the same icon. Checks run in order
     * and the first match wins: a path matching the excluded-suffix list gets the zip thumbnail
     * before any document check. A null or unmatched path falls through to the text thumbnail.
     */
    public static int getFileIconRes(String filePath) {
        if (filePath != null) {
            filePath = filePath.toLowerCase();

            if (hasExcludedSuffix(filePath)) {
                return R.drawable.thumb_zip;
            }

            if (StorageUtils.isDocFile(filePath)) {
                return R.drawable.thumb_doc;
            }

            if (StorageUtils.isPptFile(filePath)) {
                return R.drawable.thumb_ppt;
            }

            if (StorageUtils.isExcelFile(filePath)) {
                return R.drawable.thumb_excel;
            }

            if (filePath.endsWith(".pdf")) {
                return R.drawable.thumb_pdf;
            }

            if (StorageUtils.isJsonFile(filePath)) {
                return R.drawable.thumb_json;
            }

            if (StorageUtils.isXmlFile(filePath)) {
                return R.drawable.thumb_xml;
            }
        }

        return R.drawable.thumb_txt;
    }

    /**
     * getIdentifier returns 0 when no drawable has this name, and getDrawable(0) throws
     * Resources.NotFoundException. Callers must therefore pass the name of an existing drawable.
     */
    public static Drawable getDrawableByName(Context context, String name) {
        if (context != null && !TextUtils.isEmpty(name)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier(name, "drawable", context.getPackageName());
            return resources.getDrawable(resourceId);
        }

        return null;
    }

    /**
     * Today's midnight is found by formatting now as yyyy-MM-dd and parsing it back with 00:00:00.
     * Yesterday's start is that value minus 24 hours. If parsing fails, neither flag is set and
     * the full "EEE, yyyy-MM-dd" text is returned.
     */
    public static String formatRelativeTime(Context context, long dateTimeMillis) {
        String formatDate = CollectionUtils.formatTime(dateTimeMillis, "EEE, yyyy-MM-dd");
        long currentTimeMillis = System.currentTimeMillis();

        boolean isToday = false;
        boolean isYesterday = false;
        String dateStr = CollectionUtils.formatTime(currentTimeMillis, "yyyy-MM-dd");

        try {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
            long milli2 = dateFormat.parse(dateStr + ", 00:00:00").getTime();
            long milli3 = milli2 - DateUtils.DAY_IN_MILLIS;

            if (dateTimeMillis >= milli2) { // Hôm nay
                isToday = true;
            } else if (dateTimeMillis >= milli3) { // Hôm qua
                isYesterday = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isToday) {
            // Counts use integer division. For example, 90 seconds gives 1, which takes the
            // singular minute label; 150 minutes gives 2, which takes the plural hour label. Under
            // one minute gives "0" with the singular label.
            long difference = currentTimeMillis - dateTimeMillis;

            if (difference < DateUtils.HOUR_IN_MILLIS) {
                long count = difference / DateUtils.MINUTE_IN_MILLIS;

                if (count <= 1) {
                    return count + " " + context.getString(R.string.lbl_minute_ago);
                }

                return count + " " + context.getString(R.string.lbl_minutes_ago);
            }

            long count = difference / DateUtils.HOUR_IN_MILLIS;

            if (count <= 1) {
                return count + " " + context.getString(R.string.lbl_hour_ago);
            }

            return count + " " + context.getString(R.string.lbl_hours_ago);
        }

        if (isYesterday) {
            return context.getString(R.string.lbl_yesterday);
        }

        return formatDate;
    }

    // kiểm tra xem có double click vào một button, tránh việc click quá nhanh
    public static boolean isNotDoubleClick() {
        // The window is measured from the last accepted click, because rejected clicks do not
        // update the timestamp. Clicks at 0, 200 and 300 ms return true, false and true.
        if (SystemClock.elapsedRealtime() - lastClickTime < 250L) {
            return false;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        boolean result = false;

        try {
            PackageManager packageManager = context.getPackageManager();

            if (packageManager == null) {
                return false;
            }

            // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which are the
            // ones an implicit startActivity can reach. Any Throwable, including a null context,
            // leaves the result false.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            result = list != null && list.size() > 0;
        } catch (Throwable ignored) {
        }

        return result;
    }

    /**
     * The match is a plain string prefix, so a rule path "/a/b" also matches "/a/bc/x". A null
     * list or string throws inside the try, is logged, and gives false.
     */
    public static boolean startsWithAnyPrefix(List<PathRule> list, String str) {
        try {
            if (!list.isEmpty()) {
                for (PathRule suffix : list) {
                    if (str.startsWith(suffix.path)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    /**
     * A linear scan of ExtensionConstants.SUFFIXES that stops at the first match. The comparison
     * is case-sensitive: getFileIconRes lowercases the path before calling, but setFolderCover
     * passes it as given.
     */
    public static boolean hasExcludedSuffix(String path) {
        int i = 0;
        while (true) {
            String[] strArr = ExtensionConstants.SUFFIXES;

            if (i >= strArr.length) {
                return false;
            }

            if (path.endsWith(strArr[i])) {
                return true;
            }

            i++;
        }
    }

    /**
     * An error value of 0 selects the default thumbnail. The same drawable serves as placeholder
     * and error image. With a null model or context nothing is requested, and the ImageView keeps
     * whatever it showed before.
     */
    public static void loadThumbnail(Context context, Object model, int error, ImageView imageView) {
        if (model != null && context != null) {
            if (error == 0) {
                error = R.drawable.thumb_default;
            }

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(error)
                    .error(error)
                    .centerCrop();

            Glide.with(context)
                    .load(model)
                    .apply(requestOptions)
                    .transition(GenericTransitionOptions.with(R.anim.glide_anim)).into(imageView);
        }
    }

    /**
     * Like loadThumbnail, but it caches only the decoded and transformed result on disk (RESOURCE)
     * and passes the caller's priority to Glide's request queue.
     */
    public static void loadThumbnailWithOptions(Context context, Object model, int error, Priority priority, ImageView imageView) {
        if (model != null && context != null) {
            if (error == 0) {
                error = R.drawable.thumb_default;
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(error)
                    .error(error)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .priority(priority)
                    .centerCrop();

            Glide.with(context)
                    .load(model)
                    .apply(options)
                    .transition(GenericTransitionOptions.with(R.anim.glide_anim)).into(imageView);
        }
    }

    /**
     * thumbnail(0.1f) first loads a copy at one tenth of the size and shows it until the full
     * image arrives. Unlike the other loaders, this one checks nothing for null and does not
     * replace an error value of 0.
     */
    public static void loadThumbnailWithPreview(Context context, String path, int error, ImageView imageView) {
        RequestBuilder<Drawable> requestBuilder =
                Glide.with(context)
                        .asDrawable()
                        .load(path)
                        .placeholder(error)
                        .thumbnail(0.1f)
                        .error(error)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        requestBuilder.into(imageView);
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent;
        // The dialer entry has no launch intent of its own here, so an ACTION_DIAL intent opens
        // it. For other packages, getLaunchIntentForPackage returns null when the package is
        // missing or has no launcher activity, and then nothing starts.
        if (AppHiddenUtils.isDialerPackage(packageName)) {
            intent = new Intent("android.intent.action.DIAL");
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }

        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer. No exception is
        // caught here, so canHandleIntent can be checked first.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void openFile(Context context, File file) {
        // A null URI from CollectionUtils stops the method silently. The file must be non-null,
        // because its path is read before any check.
        Uri uri = CollectionUtils.getUriForPath(context, file.getPath());
        if (uri == null) {
            return;
        }

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // The read and write URI grants let the receiving app open the content URI for this
            // file.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setAction(Intent.ACTION_VIEW);

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = FileUtils.getFileExtension(file);
        String type = mimeTypeMap.getMimeTypeFromExtension(extension);
        LogUtils.d("ext: " + extension, "type: " + type);

        intent.setDataAndType(uri, (type == null)
                ? "*/*"
                : type);

        try {
            // Any failure to start the chooser is shown as a toast instead of being passed to the
            // caller.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_choose_app)));
        } catch (Exception e) {
            ToastUtils.showLong(context.getString(R.string.feature_not_available));
        }
    }

    public static void openMediaItem(Context context, FileItem mf) {
        if (context == null || mf == null || mf.getParentPath() == null) {
            return;
        }

        // The content URI is built from getParentPath, but the fallback MIME type below is taken
        // from getOriginalPath's extension.
        File file = new File(mf.getParentPath());
        Uri uri = CollectionUtils.getUriForPath(context, file.getPath());
        if (uri == null) {
            return;
        }

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setAction(Intent.ACTION_VIEW);

        if (mf.getType() == 2) {
            intent.setDataAndType(uri, "video/*");
        } else if (mf.getType() == 1) {
            intent.setDataAndType(uri, "image/*");
        } else if (mf.getType() == 3) {
            intent.setDataAndType(uri, "audio/*");
        } else {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = FileUtils.getFileExtension(mf.getOriginalPath());
            String type = mimeTypeMap.getMimeTypeFromExtension(extension);
            LogUtils.d("ext: " + extension, "type: " + type);

            intent.setDataAndType(uri, (type == null)
                    ? "*/*"
                    : type);
        }

        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_choose_app)));
        } catch (Exception e) {
            ToastUtils.showLong(context.getString(R.string.feature_not_available));
        }
    }

    public static void scanMediaFile(Context context, File file) {
        if (context == null || file == null) {
            return;
        }

        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    public static void setFolderCover(Context context, String path, ImageView coverBackground, ImageView coverIcon) {
        // A "drawable:" prefix selects a built-in cover: a background color plus an icon for each
        // known key. Any other "drawable:" key gets the custom-folder pair. Clearing the
        // background image first stops an earlier photo from covering the color.
        if (path.startsWith("drawable:")) {
            coverBackground.setImageDrawable(null);

            if (TextUtils.equals(path, "drawable:cover_folder_photo")) {
                coverBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_item_photo_folder));
                coverIcon.setImageResource(R.drawable.img_cover_private_photo);
            } else if (TextUtils.equals(path, "drawable:cover_folder_video")) {
                coverBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_item_video_folder));
                coverIcon.setImageResource(R.drawable.img_cover_private_videos);
            } else if (TextUtils.equals(path, "drawable:cover_folder_audio")) {
                coverBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_item_audio_folder));
                coverIcon.setImageResource(R.drawable.img_cover_private_audio);
            } else if (TextUtils.equals(path, "drawable:cover_folder_document")) {
                coverBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_item_documents_folder));
                coverIcon.setImageResource(R.drawable.img_cover_private_document);
            } else if (TextUtils.equals(path, "drawable:cover_folder_files")) {
                coverBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_item_files_folder));
                coverIcon.setImageResource(R.drawable.img_cover_private_file);
            } else {
                coverBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.color_item_custom_folder));
                coverIcon.setImageResource(R.drawable.img_cover_private_folder);
            }
        } else {
            // Both views are cleared before loading because they may still show an earlier cover's
            // color or icon.
            coverBackground.setBackground(null);
            coverIcon.setImageDrawable(null);

            // Paths matching the suffix list take the loader that shows a reduced preview first.
            // Both branches use the files cover as placeholder and error image.
            if (hasExcludedSuffix(path)) {
                loadThumbnailWithPreview(context, path, R.drawable.cover_folder_files, coverBackground);
            } else {
                loadThumbnail(context, path, R.drawable.cover_folder_files, coverBackground);
            }
        }
    }

    public static void shareFile(Context context, File file) {
        // Only an existing file is shared. If CollectionUtils returns no URI, the intent still
        // goes out with a null stream extra.
        Logger.log("file: " + (file != null ? file.getPath() : "NULL"));

        if (file != null && file.exists()) {
            Uri uri = CollectionUtils.getUriForPath(context, file.getPath());

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("*/*"); // Có thể cần xác định loại tệp cụ thể nếu muốn
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.lbl_share_file_with)));
        }
    }

    public static void showCenteredToast(Context context, String msg) {
        // An empty message shows nothing; a null message throws here.
        if (msg.isEmpty()) {
            return;
        }

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        int offset = 230;

        // The y offset moves the toast 230 pixels below the screen center. For apps targeting
        // Android 11 or later, setGravity has no effect on text toasts.
        toast.setGravity(Gravity.CENTER, 0, offset * 1);

        // Hiển thị toast
        toast.show();
    }

}
