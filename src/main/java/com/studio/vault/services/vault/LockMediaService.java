/*
 * Moves or copies media and plain file paths into a private vault from a foreground service, shows
 * progress in a custom notification and can delete the originals afterwards. The static starters
 * put each list into a shared map under a key and start the service with that key. onStartCommand
 * takes the list out and pushes it, with its key, onto two parallel stacks; processNextTask then
 * pops one task at a time. Each task runs lockFiles and saves the records on an RxJava io thread.
 * In copy mode that thread then waits while a delete prompt is shown and its answer comes back
 * through confirmDeleteReceiver. Completion on the main thread posts a summary, then starts the
 * next task or stops the service, and a cancel broadcast or onDestroy sets isCancelled to end both
 * loops.
 */
package com.studio.vault.services.vault;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.MediaObj;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.ui.startup.StartupActivity;
import com.studio.vault.ui.vault.ConfirmDeleteOriginalFilesActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import common.CollectionUtils;
import utils.Logger;
import data.AppDataManager;
import app.vault.VaultUtils;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import org.greenrobot.eventbus.EventBus;
import events.EventType;
import events.MediaEvent;
import app.files.FileItem;
import app.files.FolderItem;
import app.lock.VaultImporter;
import app.locale.LocaleHelper;
import prefs.AppPrefs;
import app.privatefolder.PrivateFileDatabase;
import app.vault.PrivateFolderManager;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import app.vault.store.VaultRepository;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import storage.PathRule;
import storage.StorageUtils;
import storage.TransferResult;
import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class LockMediaService extends Service {
    private static final String TAG = "LockMediaService";
    /**
     * Holds the move and delete subscriptions so onDestroy can dispose them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Popped together with taskLists; each key becomes currentFolderName, and the text after its
     * first underscore names the target folder for plain file paths.
     */
    private final Stack<String> taskKeys = new Stack<>();
    /**
     * Lists waiting to run. Because this is a stack, the most recently started request runs first
     * once the current task ends.
     */
    private final Stack<List<Object>> taskLists = new Stack<>(); // Lưu nhiều task

    // Pending Data
    private static final Map<String, List<Object>> pendingData = new HashMap<>();
    /**
     * Records of the finished task whose originals may be deleted; showDeleteConfirmation fills it
     * and resetPending clears it.
     */
    private final List<Object> pendingItems = new ArrayList<>();
    /**
     * Volatile because the main thread sets and clears it while the io thread in moveFilesToVault
     * polls it.
     */
    private volatile boolean waitingForConfirm = false;
    private volatile int totalCount;
    private int processedCount;
    /**
     * Time of the last notification refresh; setting it to 0 makes the next updateProgress or
     * updateDeleteProgress bypass the 100 ms throttle.
     */
    private long lastUpdateTime;
    private Context context;
    /**
     * True from startMovingFiles until showMoveResult; while it is true, processNextTask returns
     * without starting another task.
     */
    private volatile boolean isMoving;
    private String currentFolderName;
    private VaultUtils deleteConfirmHelper;
    /**
     * Nothing in this instance clears it again, so after a cancel processNextTask stops the
     * service instead of running queued tasks.
     */
    private volatile boolean isCancelled = false;
    /**
     * Set by lockFiles when it skips an SD card file, so that showMoveResult can add the
     * permission message.
     */
    private volatile boolean needsSdcardAccess = false;
    /**
     * Created while the service is being instantiated on the main thread, so posted work runs on
     * the main looper.
     */
    private final Handler mainHandler = new Handler();
    private NotificationCompat.Builder foregroundNotificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Content view of the foreground notification, kept so the progress text can be changed and
     * the notification re-posted under id 118.
     */
    private RemoteViews progressViews;

    /**
     * Clears the pending state even when deletion throws, so the waiting loop in moveFilesToVault
     * still ends.
     */
    private void onDeleteFailed(Throwable throwable) throws Exception {
        resetPending();
    }

    private void confirmDeleteOriginals(List resultList) {
        showDeleteConfirmation(resultList);
    }

    /**
     * Runs on an io thread: it locks the files, stores the records, and in copy mode hands the
     * records to the delete prompt and waits for the answer before signalling success.
     */
    private void moveFilesToVault(List mFileList, SingleEmitter emitter) throws Exception {
        long start = System.currentTimeMillis();
        boolean isMoveFile = AppPrefs.isMoveFileMode(this);
        // lockFiles returns MediaVault records for MediaObj inputs and FileItem records for path
        // strings.
        List resultSet = lockFiles(mFileList, isMoveFile);
        LogUtils.e("Lock " + resultSet.size() + " items FINISHED" + " -> take " + (System.currentTimeMillis() - start) + " ms");
        start = System.currentTimeMillis();
        if (!resultSet.isEmpty()) {
            // The whole list goes to one store, chosen by the type of its first record.
            if (resultSet.get(0) instanceof MediaVault) {
                VaultImporter.saveMediaVaults(context, resultSet);
            } else {
                PrivateFileDatabase.getInstance(context).saveData(resultSet);
            }
        }

        // Only copy mode asks about the originals, because move mode has already removed them.
        if (!isMoveFile && !resultSet.isEmpty()) {
            // Show confirm delete on MAIN THREAD
            waitingForConfirm = true;
            // Force update UI ngay
            lastUpdateTime = 0;
            updateProgress();
            // The dialog or activity has to be started on the main thread, while this thread goes
            // on to wait below.
            mainHandler.post(() -> confirmDeleteOriginals(resultSet));
        }

        // Blocks the io thread until the user answers the delete prompt (resetPending or the
        // empty-list path of deleteOriginalFiles clear the flag), or until a cancel or onDestroy
        // sets isCancelled. In move mode the flag is still false from startMovingFiles, so the
        // loop exits at once.
        while (waitingForConfirm && !isCancelled) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException ignored) {
            }
        }
        // Success is signalled only after the wait, so onMoveComplete and the next task run after
        // the user's delete choice.
        emitter.onSuccess(true);
    }

    /**
     * Runs on the main thread. The summary notification is built before showMoveResult, with the
     * same processedCount and totalCount it reports.
     */
    private void onMoveComplete(Boolean ok) throws Exception {
        showProgressNotification();
        showMoveResult();
        processNextTask();
    }

    /**
     * On error no summary notification is posted, but the result message is still shown and the
     * next task is still started.
     */
    private void onMoveFailed(Throwable throwable) throws Exception {
        showMoveResult();
        processNextTask();
    }

    /**
     * The key has the form millis, underscore, album parent path, so lockFiles can recover the
     * folder; for example, key "123_/a/Docs" gives the target folder "/a/Docs".
     */
    public static void startLockFiles(Context context, FolderItem album, List<String> data) {
        if (context == null || data == null) return;
        String key = stashListWithKey(album, data);
        Intent intent = new Intent(context, LockMediaService.class);
        intent.putExtra("DATA_KEY", key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startForegroundService needs the service to call startForeground soon after, which
        // onStartCommand does through updateProgress.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * The key here is only the millis value, with no underscore, so lockFiles leaves folderName
     * empty; MediaObj items get their folders from their own parent directories.
     */
    public static void startLockMedia(Context context, List<MediaObj> data) {
        if (context == null || data == null) return;

        try {
            String key = stashList(data);
            Intent intent = new Intent(context, LockMediaService.class);
            intent.putExtra("DATA_KEY", key);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startForegroundService(context, intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Copies or moves each item in turn, increments processedCount for each success and returns
     * one record per success, in input order.
     */
    private List<Object> lockFiles(List list, boolean isMoveFile) {
        Map<String, File> destinationDirMap = new HashMap<>();
        List<Object> resultSet = new ArrayList<>();
        List<PathRule> sdDirs = StorageUtils.getSdCardDirs(context);
        String folderName = "";
        // The substring starts after the first underscore, which is the one after the millis
        // digits; for example, "123_/a/my_docs" yields "/a/my_docs", and a key with no underscore
        // yields "".
        int indexOfUnderScore = currentFolderName.indexOf("_");
        if (currentFolderName.contains("_")) {
            folderName = currentFolderName.substring(indexOfUnderScore + 1);
        }

        for (Object object : list) {
            // Cancel takes effect between files; a file already being copied is finished first.
            if (isCancelled) break;

            String originalPath = "";
            boolean isMediaObject = object instanceof MediaObj;
            if (isMediaObject) {
                originalPath = ((MediaObj) object).getPath();
            } else if (object instanceof String) {
                originalPath = (String) object;
            }
            // Items of another type, or with an empty path, are skipped without being counted, so
            // showMoveResult later reports them as failures.
            if (TextUtils.isEmpty(originalPath)) continue;

            // Below Android R, files on the SD card are only handled when SD card access has been granted
            boolean isInSdCard = Build.VERSION.SDK_INT < Build.VERSION_CODES.R && VaultAppUtils.startsWithAnyPrefix(sdDirs, originalPath);
            // A skipped SD card file is also left out of processedCount.
            if (isInSdCard && !StorageUtils.hasSdCardAccess(context)) {
                needsSdcardAccess = true; // Set flag để hiển thị message sau
                continue;
            }

            File originalFile = new File(originalPath);
            if (!originalFile.exists()) {
                Logger.debug("\noriginalFile do not exist -> continue next file\nFile: " + originalPath);
                continue;
            }

            File destinationFolder;
            String parentPath = originalFile.getParentFile().getAbsolutePath();
            if (isMediaObject) {
                destinationFolder = null;
                // Caches one vault folder per source directory, so files from the same directory
                // share a destination named by VaultImporter.encodeName of that directory path.
                if (destinationDirMap.containsKey(parentPath)) {
                    destinationFolder = destinationDirMap.get(parentPath);
                }
                if (destinationFolder == null) {
                    destinationFolder = new File(VaultImporter.vaultRootPath, VaultImporter.encodeName(parentPath));
                    if (!destinationFolder.exists()) {
                        destinationFolder.mkdirs();
                    }
                }
                if (!destinationDirMap.containsKey(parentPath)) {
                    destinationDirMap.put(parentPath, destinationFolder);
                }
            } else {
                // Plain paths all go into the single folder taken from the task key.
                destinationFolder = new File(folderName);
                if (!destinationFolder.exists()) {
                    destinationFolder.mkdirs();
                }
            }

            // The encoded name is used for both the java.io destination and the SD card transfer.
            String fileName = VaultImporter.encodeFileName(originalFile);
            File destinationFile = new File(destinationFolder, fileName);
            boolean isCompleted;
            // SD card files are transferred through StorageUtils instead of the FileUtils move or
            // copy.
            if (isInSdCard) {
                TransferResult result;
                StorageUtils storageUtils = new StorageUtils();
                if (isMoveFile) {
                    result = storageUtils.moveFile(context, new File(originalPath), destinationFolder.getAbsolutePath(), fileName);
                } else {
                    result = storageUtils.copyFile(context, new File(originalPath), destinationFolder.getAbsolutePath(), fileName);
                }
                isCompleted = result.isSuccess();
            } else {
                if (isMoveFile) {
                    isCompleted = FileUtils.move(originalFile, destinationFile);
                } else {
                    isCompleted = FileUtils.copy(originalFile, destinationFile);
                }
                // An output of zero length counts as a failure and is deleted, so an empty source
                // file is never recorded as locked.
                if (destinationFile.length() <= 0) {
                    try {
                        isCompleted = false;
                        destinationFile.delete();
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
            }

            if (isCompleted) {
                processedCount++;
                // Throttled to one refresh per 100 ms, so during fast copies many increments are
                // never shown.
                updateProgress();
                if (isMediaObject) {
                    VaultRepository vaultRepo = AppDataManager.getInstance().getVaultRepository(context);
                    MediaVault mediaVault = VaultImporter.buildMediaVault((MediaObj) object, originalFile, destinationFile);
                    if (vaultRepo != null) {
                        // The vault record is saved to the repository here, and it is also
                        // returned in the list that moveFilesToVault stores.
                        vaultRepo.saveVault(mediaVault);
                    }
                    resultSet.add(mediaVault);
                } else {
                    FileItem fileItem = new FileItem();
                    // The parent path is set to the full path of the destination file itself.
                    fileItem.setParentPath(destinationFile.getPath());
                    fileItem.setOriginalPath(originalPath);
                    fileItem.setType(PrivateFolderManager.INSTANCE.getFileType(originalFile.getName()));
                    resultSet.add(fileItem);
                }
                // Remove the original file's reference from MediaStore
                VaultAppUtils.scanMediaFile(context, originalFile);

            }
        }
        return resultSet;
    }

    /**
     * Builds a dismissible, auto-cancelling copy of the notification that shows the final counts
     * and no cancel button.
     */
    private void showProgressNotification() {
        NotificationCompat.Builder notification = buildNotification(true);
        // The id differs from the foreground id 118, so this notification is not replaced by
        // progress updates. It also survives stopForeground(true).
        int notificationId = (int) System.currentTimeMillis();
        NotificationManagerCompat.from(context).notify(notificationId, notification.build());
    }

    /**
     * With an empty list there is nothing to delete, so the wait flag is cleared at once.
     * Otherwise deletion runs on io, and onDeleteComplete or onDeleteFailed clears the flag when
     * it ends.
     */
    private void deleteOriginalFiles() {
        if (pendingItems.isEmpty()) {
            waitingForConfirm = false;
            return;
        }

        Disposable disposable = Single.<List>create(this::deleteOriginalsInBackground).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onDeleteComplete, this::onDeleteFailed);
        disposables.add(disposable);
    }

    /**
     * Runs on the main thread and resets the per-task flags and counters before the io work
     * starts.
     */
    private void startMovingFiles(List mFileList) {
        Logger.debug(TAG + " - " + "startMoveFilesToVault: " + mFileList.size());
        isMoving = true;
        waitingForConfirm = false; // Reset flag when start
        needsSdcardAccess = false; // Reset flag when start
        // Counts every input item, including those that lockFiles later skips.
        totalCount = mFileList.size();
        processedCount = 0;
        updateProgress(); // Show initial progress

        // The work runs on io and the callbacks run on the main thread.
        Disposable disposable = Single.<Boolean>create(emitter -> moveFilesToVault(mFileList, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onMoveComplete, this::onMoveFailed);
        disposables.add(disposable);
    }

    /**
     * Called from both the main and io threads. For example, after a refresh at 1000 ms, a call at
     * 1050 ms is skipped and a call at 1100 ms is shown, because 100 is not under 100. Calling
     * startForeground again with id 118 updates the existing notification.
     */
    private void updateProgress() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < 100) return; // throttle

        lastUpdateTime = currentTime;
        if (foregroundNotificationBuilder == null) {
            foregroundNotificationBuilder = buildNotification(false);
        }

        // The label follows totalCount, so "1/1" takes the singular form and "0/2" the plural.
        String message = context.getString(R.string.lbl_file_processed);
        if (totalCount > 1) {
            message = context.getString(R.string.lbl_files_processed);
        }

        // progressViews is set by buildNotification(false), which runs above the first time the
        // builder is null.
        progressViews.setTextViewText(R.id.tv_progress, processedCount + "/" + totalCount + " " + message);
        startForeground(118, foregroundNotificationBuilder.build());
    }

    /**
     * Uses the same throttle and notification as updateProgress, but the label follows
     * deletedCount: "1/4" takes the singular form and "3/4" the plural. The totalCount parameter
     * hides the field.
     */
    private void updateDeleteProgress(int deletedCount, int totalCount) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < 100) return; // throttle

        lastUpdateTime = currentTime;
        if (foregroundNotificationBuilder == null) {
            foregroundNotificationBuilder = buildNotification(false);
        }

        String message = context.getString(R.string.lbl_file_deleted);
        if (deletedCount > 1) {
            message = context.getString(R.string.lbl_files_deleted);
        }

        progressViews.setTextViewText(R.id.tv_progress, deletedCount + "/" + totalCount + " " + message);
        startForeground(118, foregroundNotificationBuilder.build());
    }

    /**
     * Stores a copy of the list, so later changes to the caller's list do not reach the queued
     * task.
     */
    private static String stashList(List<?> items) {
        String key = String.valueOf(System.currentTimeMillis());
        pendingData.put(key, new ArrayList<>(items));
        return key;
    }

    private static String stashListWithKey(FolderItem album, List<?> items) {
        String key = System.currentTimeMillis() + "_" + album.getParentPath();
        pendingData.put(key, new ArrayList<>(items));
        return key;
    }

    /**
     * With true it builds the final summary: no cancel button, dismissible, auto-cancel, fixed
     * counts. With false it builds the ongoing progress notification and keeps its view in
     * progressViews.
     */
    private NotificationCompat.Builder buildNotification(boolean isHideProgressView) {
        Logger.debug("Create new NotificationCompat.Builder");

        Intent intent = new Intent(this, StartupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification opens StartupActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, VaultAppUtils.getPendingIntentFlags());

        RemoteViews notificationBigView = new RemoteViews(context.getPackageName(), R.layout.remote_view_gallery_vault_notification);
        // The title reflects the move-or-copy preference at the time of building.
        String title = AppPrefs.isMoveFileMode(context) ? context.getString(R.string.lbl_moving_file_to_vault) : context.getString(R.string.lbl_copy_file_to_vault);
        notificationBigView.setTextViewText(R.id.tv_task_title, title);
        notificationBigView.setTextViewText(R.id.tv_cancel, context.getString(R.string.action_cancel));
        if (isHideProgressView) {
            notificationBigView.setViewVisibility(R.id.tv_cancel, View.GONE);
        }

        // The cancel button sends an explicit broadcast to CancelTaskReceiver with the same action
        // that cancelReceiver is registered for on the local broadcast manager.
        Intent actionCancel = new Intent("com.storevn.applock.CANCEL_LOCK_MEDIA").setClass(context, CancelTaskReceiver.class);
        PendingIntent pendingCopyCancel = PendingIntent.getBroadcast(context, 0, actionCancel, VaultAppUtils.getPendingIntentFlags());
        notificationBigView.setOnClickPendingIntent(R.id.tv_cancel, pendingCopyCancel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Lock_Media_Service")
                .setCustomContentView(notificationBigView)
                .setCustomBigContentView(notificationBigView)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification);

        if (!isHideProgressView) {
            progressViews = notificationBigView;
        }

        if (isHideProgressView) {
            builder.setOngoing(false).setAutoCancel(true);

            String message = context.getString(R.string.lbl_file_processed);
            if (totalCount > 1) {
                message = context.getString(R.string.lbl_files_processed);
            }
            notificationBigView.setTextViewText(R.id.tv_progress, processedCount + "/" + totalCount + " " + message);
        }

        // Sound, vibration and lights are off, and setOnlyAlertOnce stops repeated startForeground
        // updates from alerting again. Creating a channel that already exists does not reset its
        // user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Lock_Media_Service", "Lock media to vault", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            builder.setOnlyAlertOnce(true);
            builder.setChannelId("Lock_Media_Service");
            getNotificationManager().createNotificationChannel(channel);
        }

        return builder;
    }

    /**
     * Clearing waitingForConfirm releases the loop in moveFilesToVault.
     */
    private void resetPending() {
        pendingItems.clear();
        waitingForConfirm = false;
    }

    /**
     * Only sets the flag: lockFiles stops before its next file and the wait loop exits within 250
     * ms. The text changes to the canceling message if the progress notification already exists.
     */
    private void cancelLockMedia() {
        Logger.debug("cancelLockMedia");
        isCancelled = true;
        if (progressViews != null && foregroundNotificationBuilder != null) {
            progressViews.setTextViewText(R.id.tv_progress, context.getString(R.string.msg_canceling_process));
            startForeground(118, foregroundNotificationBuilder.build());
        }
    }

    /**
     * Called after each start command and each finished task. The storage permission is checked
     * before every task, and if it is missing the service stops with the queued tasks left behind.
     */
    private void processNextTask() {
        if (isMoving) {
            Logger.debug("isMoving files to vault");
            return;
        }
        if (taskLists.isEmpty() || isCancelled) {
            Logger.debug("mStackTasks.isEmpty()");
            forceStop();
            return;
        }

        boolean isGrantSdCard = PermissionUtils.hasStoragePermission(context);
        if (!isGrantSdCard) {
            CollectionUtils.showToast(context, context.getString(R.string.msg_error_missing_storage_permission), Toast.LENGTH_LONG);
            forceStop();
            return;
        }

        // Both stacks are popped together so that each list stays paired with its key.
        List<Object> data = taskLists.pop();
        currentFolderName = taskKeys.pop();
        startMovingFiles(data);
    }

    /**
     * The records are copied into pendingItems first, because the delete step reads them from
     * there. Both prompt variants receive processedCount, totalCount and isCancelled.
     */
    private void showDeleteConfirmation(List<Object> resultSet) {
        pendingItems.clear();
        pendingItems.addAll(resultSet);

        // We will show delete confirm in Activity if cannot show OVERLAY_PERMISSION
        if (PermissionUtils.canDrawOverlays(this)) {
            // Any previous overlay is dismissed, so only one is shown.
            if (deleteConfirmHelper != null) {
                deleteConfirmHelper.dismiss();
            }
            deleteConfirmHelper = new VaultUtils(this);
            deleteConfirmHelper.show(processedCount, totalCount, isCancelled);
        } else {
            ConfirmDeleteOriginalFilesActivity.start(context, processedCount, totalCount, isCancelled);
        }
    }

    /**
     * Example: total 5, processed 3, not cancelled gives a success line, a "3 files" handled line
     * and a "2 files" failure line. When cancelled, the failure line is left out. When processed
     * equals total, only the first line appears.
     */
    private void showMoveResult() {
        StringBuilder builder = new StringBuilder();
        // Cleared here so that processNextTask, called right after, can start the next task.
        isMoving = false;

        if (processedCount > 0) {
            if (isCancelled) {
                builder.append(context.getString(R.string.msg_cancel_lock_files));
            } else {
                builder.append(context.getString(R.string.msg_lock_files_success));
            }

            if (processedCount < totalCount) {
                builder.append("\n").append(processedCount).append(" ").append(processedCount > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file)).append(" ").append(context.getString(R.string.msg_successful_handle));
                if (!isCancelled) {
                    int failedCount = totalCount - processedCount;
                    builder.append("\n").append(failedCount).append(" ").append((failedCount > 1 ? context.getString(R.string.lbl_files) : context.getString(R.string.lbl_file))).append(" ").append(context.getString(R.string.msg_failure_handle));
                }
            }
            // Both events are posted only when at least one file was locked.
            EventBus.getDefault().post(EventType.MEDIA_VAULT_LIST_CHANGED);
            EventBus.getDefault().post(new MediaEvent(EventType.LOCK_MEDIA_SUCCESS));
        } else {
            builder.append(context.getString(R.string.msg_lock_files_failed));
            EventBus.getDefault().post(new MediaEvent(EventType.LOCK_MEDIA_FAILED));
        }

        // Thêm message về SD card access permission nếu cần
        if (needsSdcardAccess) {
            builder.append("\n").append(context.getString(R.string.message_need_sdcard_access_permission));
        }

        Logger.debug("Result transfer file to vault:\n" + builder.toString());
        mainHandler.post(() -> showResultToast(builder));

        // Forces a refresh, so the foreground notification shows the final counts until the next
        // task starts or the service stops.
        lastUpdateTime = 0;
        updateProgress();
    }

    /**
     * stopSelf leads to onDestroy, which cancels id 118 again and disposes the subscriptions.
     */
    private void forceStop() {
        Logger.debug("forceStopService");
        stopSelf();
        // Removes the foreground notification with id 118. The summary posted under its own id
        // stays.
        stopForeground(true);
    }

    /**
     * Fetched lazily and cached; it stays null until context has been set in onCreate.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null && context != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private void showResultToast(StringBuilder builder) {
        CollectionUtils.showToast(context, builder.toString(), Toast.LENGTH_LONG);
    }

    /**
     * Any deleted file counts as success; for example, 1 of 5 deleted still shows the success
     * message.
     */
    private void showDeleteResultToast(List deletedList) {
        if (deletedList.size() > 0) {
            CollectionUtils.showToast(context, R.string.msg_delete_original_files_successfully);
        } else {
            CollectionUtils.showToast(context, R.string.msg_delete_original_files_failed);
        }
    }

    /**
     * Runs on an io thread. Files that are missing or fail to delete are skipped and left out of
     * the returned list.
     */
    private void deleteOriginalsInBackground(SingleEmitter emitter) throws Exception {
        List<Object> deletedItems = new ArrayList<>();
        int totalFiles = pendingItems.size();
        // Makes the first deletion update show even if the last refresh was under 100 ms ago.
        lastUpdateTime = 0; // Force update progress

        for (Object object : pendingItems) {
            String originalPath = null;
            if (object instanceof MediaVault) {
                originalPath = ((MediaVault) object).getOriginalPath();
            } else if (object instanceof FileItem) {
                originalPath = ((FileItem) object).getOriginalPath();
            }
            if (originalPath == null || TextUtils.isEmpty(originalPath)) continue;

            File originalFile = new File(originalPath);
            if (!originalFile.exists()) {
                Logger.log("File do not exist: " + originalPath);
                continue;
            }

            boolean isDeleted = originalFile.delete();
            if (isDeleted) {
                Logger.log("Delete file success: " + originalPath);
                deletedItems.add(object);
                // Update progress for delete operation
                updateDeleteProgress(deletedItems.size(), totalFiles);
            } else {
                Logger.log("Delete file failed: " + originalPath);
            }
        }

        // The toast is shown on the main thread.
        mainHandler.post(() -> showDeleteResultToast(deletedItems));
        // Holds the result for two seconds, so the deletion progress stays visible and the move
        // task completes no sooner.
        Thread.sleep(2000);
        // Skips emitting once onDestroy has disposed the subscription.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(deletedItems);
        }
    }

    /**
     * The deleted list was only needed for the toast already shown; clearing the pending state
     * here ends the move task's wait.
     */
    private void onDeleteComplete(List deletedItems) throws Exception {
        resetPending();
    }

    // ==================== SERVICE LIFECYCLE ====================

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with LocaleHelper before attaching, so every getString call
        // on this service resolves against the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG + "- onCreate");
        // Kept as the service itself for all string, notification and storage calls.
        context = this;
        // Both receivers are registered on the local broadcast manager, so only broadcasts sent
        // inside this process reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, new IntentFilter("com.storevn.applock.CANCEL_LOCK_MEDIA"));
        LocalBroadcastManager.getInstance(this).registerReceiver(confirmDeleteReceiver, new IntentFilter("com.storevn.applock.CONFIRM_DELETE_ORIGINAL_FILES"));
    }

    @Override
    public void onDestroy() {
        // Setting the flag first ends the lockFiles loop and the waiting loop on the io thread.
        isCancelled = true;
        NotificationManagerCompat.from(context).cancel(118);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(confirmDeleteReceiver);
        // Disposing stops pending main-thread callbacks, and the emitter check in
        // deleteOriginalsInBackground then sees the disposal.
        disposables.dispose();
        Logger.debug(TAG + "- onDestroy");
        super.onDestroy();
    }

    /**
     * Hàm khởi động của service. Xử lý package được gửi lên và dịch vụ sẽ được khởi động lại nếu bị hệ thống kill luôn nếu cần.
     *
     * @param intent  : cái gì đó được gửi lên cho service, có thể chứa bundle
     * @param flags   cờ bổ sung cho yêu cầu khởi động
     * @param startId số id được tạo ra cho mỗi lần request được gửi lên cho service
     * @return int: service sẽ làm gì nếu bị kill
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Calls startForeground at once, as required after startForegroundService; lastUpdateTime
        // is 0 on the first start, so the throttle does not skip it. The reset below lets
        // startMovingFiles refresh immediately.
        updateProgress();
        lastUpdateTime = 0;
        if (intent != null && intent.hasExtra("DATA_KEY")) {
            String key = intent.getStringExtra("DATA_KEY");
            List<Object> dataKeyList = new ArrayList<>();
            // An unknown key leaves the list empty, so nothing is pushed.
            if (pendingData.containsKey(key)) {
                dataKeyList = pendingData.get(key);
                pendingData.remove(key); // Clean up
            }
            if (!CollectionUtils.isEmpty(dataKeyList)) {
                taskLists.push(dataKeyList);
                taskKeys.push(key);
            }
        }
        // If a task is already running, processNextTask returns and the new task waits on the
        // stack.
        processNextTask();
        return super.onStartCommand(intent, flags, startId);
    }

    // ==================== BROADCAST RECEIVERS ====================

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelLockMedia();
        }
    };

    private final BroadcastReceiver confirmDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A reply without the extra is ignored, which leaves the move task waiting.
            if (intent == null || !intent.hasExtra("EXTRA_DELETE_ORIGINAL_FILES")) return;

            boolean isDeleteOriginal = intent.getBooleanExtra("EXTRA_DELETE_ORIGINAL_FILES", false);
            Logger.debug("CONFIRM_DELETE_ORIGINAL_FILES - isDeleteOriginalFiles: " + isDeleteOriginal);
            if (isDeleteOriginal) {
                deleteOriginalFiles();
            } else {
                // Declining keeps the originals and only releases the wait.
                resetPending();
            }
        }
    };
}
