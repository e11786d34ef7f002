/*
 * Restores items held in the vault, given as MediaVault or FileItem lists, to their original paths
 * inside a foreground service that shows a progress notification. The static start methods park
 * each list in a static map under a time-based key and send only the key in the intent.
 * onStartCommand takes the list out and pushes it on a stack, and processNextTask pops one batch
 * at a time while no batch is running. Each batch is moved on an RxJava io thread and its records
 * are deleted; then, on the main thread, onTasksFinished reports the result before processNextTask
 * takes the next batch. A cancel broadcast sets a flag that the move loop checks before each item,
 * and the service stops once the stack is empty or a cancel was seen.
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
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import com.blankj.utilcode.util.FileUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.ui.startup.StartupActivity;

import app.files.FileItem;
import app.lock.VaultImporter;
import app.privatefolder.PrivateFileDatabase;
import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;
import app.locale.LocaleHelper;
import data.AppDataManager;
import app.vault.store.VaultRepository;

import common.CollectionUtils;
import utils.Logger;

import storage.PathRule;
import storage.StorageUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import events.EventType;
import events.MediaEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class UnlockMediaService extends Service {
    private static final String TAG = UnlockMediaService.class.getSimpleName();


    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private Context mContext;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private RemoteViews mRemoteView;
    /**
     * Batches waiting to run; as a stack, the batch queued last runs next.
     */
    private final Stack<List<Object>> mStackTasks = new Stack<>();
    /**
     * Set by a cancel or by onDestroy and not cleared anywhere in this class, so once it is set
     * processNextTask stops the service instead of popping another batch.
     */
    private volatile boolean mIsCancel = false;
    /**
     * True from startUnlockTasks until onTasksFinished; while it is set, processNextTask returns
     * at once, so start commands that arrive mid-batch only queue their list.
     */
    private volatile boolean mIsRunning;
    /**
     * Reset for each batch; set when a pre-Android 11 item lies under a storage root without SD
     * card permission, which adds a line to the result message.
     */
    private volatile boolean mIsSdCardPermissionNeed = false;
    private volatile int mTotalFiles;
    private int mCompletedFiles;
    /**
     * Time of the last notification refresh, used by updateProgress to throttle; setting it to 0
     * forces the next refresh through.
     */
    private long mLastProgressUpdate;
    private final Handler mHandler = new Handler();


    // Task lists are handed to the service through this map, keyed by a timestamp passed in the intent
    private static final Map<String, List<Object>> pendingTaskMap = new HashMap<>();

    /**
     * The key is the current time in milliseconds; the list is copied, so later adds or removes on
     * the caller's list do not reach the queued batch.
     */
    private static String storeTaskData(List<?> list) {
        String key = String.valueOf(System.currentTimeMillis());
        pendingTaskMap.put(key, new ArrayList<>(list));
        return key;
    }

    /**
     * Builds the notification once and reuses it for every refresh: a custom view with a title,
     * progress text and a cancel button, which opens StartupActivity on tap. From Android 8 on it
     * also creates the "Unlock_Media_Service" channel the builder names, with sound, vibration and
     * lights off and alert-once set, so the frequent progress updates stay silent.
     */
    private void ensureNotification() {
        if (mBuilder == null) {
            Intent intent = new Intent(this, StartupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, VaultAppUtils.getPendingIntentFlags());
            mRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.remote_view_gallery_vault_notification);
            mRemoteView.setTextViewText(R.id.tv_task_title, mContext.getString(R.string.lbl_unlock_file_from_vault));
            mRemoteView.setTextViewText(R.id.tv_cancel, mContext.getString(R.string.action_cancel));

            // The cancel button sends a broadcast to CancelTaskReceiver, not to the local
            // cancelReceiver registered in onCreate.
            Intent intentCancel = new Intent("com.storevn.applock.CANCEL_UNLOCK_MEDIA").setClass(mContext, CancelTaskReceiver.class);
            PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(mContext, 0, intentCancel, VaultAppUtils.getPendingIntentFlags());
            mRemoteView.setOnClickPendingIntent(R.id.tv_cancel, pendingIntentCancel);
            mBuilder = new NotificationCompat.Builder(this, "Unlock_Media_Service")
                    .setCustomContentView(mRemoteView)
                    .setCustomBigContentView(mRemoteView)
                    .setContentIntent(pIntent)
                    .setOngoing(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notification);
            mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "Unlock_Media_Service";
                String channelName = "Unlock media from vault";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelName, importance);
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.enableLights(false);
                mBuilder.setOnlyAlertOnce(true);
                mBuilder.setChannelId(channelId);
                getNotificationManager().createNotificationChannel(channel);
            }
        }
    }

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelUnlock();
        }
    };


    /**
     * Only raises the flag: the running move loop stops before its next item, and the notification
     * under id 116 shows the canceling text. It uses mRemoteView and mNotificationManager as set
     * up by the first updateProgress call.
     */
    private void cancelUnlock() {
        Logger.debug("cancelLockMedia");
        mIsCancel = true;
        mRemoteView.setTextViewText(R.id.tv_progress, mContext.getString(R.string.msg_canceling_process));
        mNotificationManager.notify(116, mBuilder.build());
    }

    /**
     * Called on each start command and after each batch ends. A batch runs only with storage
     * permission; without it a toast is shown and the service stops, leaving any queued batches
     * unrun.
     */
    private void processNextTask() {
        if (mIsRunning) {
            Logger.debug("RETURN - Unlock files from vault is running");
            return;
        }
        if (mStackTasks.isEmpty() || mIsCancel) {
            Logger.debug("mStackTasks.isEmpty()");
            stopService();
        } else {
            if (!PermissionUtils.hasStoragePermission(mContext)) {
                CollectionUtils.showToast(mContext, mContext.getString(R.string.msg_error_missing_storage_permission), Toast.LENGTH_LONG);
                stopService();
                return;
            }
            startUnlockTasks(mStackTasks.pop());
        }
    }

    /**
     * Posts the vault-list change, builds a summary toast and refreshes the notification one last
     * time. Example: 5 files with 3 moved and no cancel gives the success text, then "3 files"
     * with the success label and "2 files" with the failure label. After a cancel the failure line
     * is left out. With 0 moved it shows the failed text and posts UNLOCK_MEDIA_FAILED instead of
     * UNLOCK_MEDIA_SUCCESS.
     */
    private void onTasksFinished() {
        EventBus.getDefault().post(EventType.MEDIA_VAULT_LIST_CHANGED);

        StringBuilder message = new StringBuilder();

        // Cleared before the callers run processNextTask, so the next batch can start.
        mIsRunning = false;
        if (mCompletedFiles > 0) {
            if (mIsCancel) {
                message.append(mContext.getString(R.string.msg_cancel_unlock_files));
            } else {
                message.append(mContext.getString(R.string.msg_unlock_files_success));
            }
            if (mCompletedFiles < mTotalFiles) {
                message.append("\n").append(mCompletedFiles).append(" ")
                        .append(mCompletedFiles > 1 ? mContext.getString(R.string.lbl_files) : mContext.getString(R.string.lbl_file))
                        .append(" ").append(mContext.getString(R.string.msg_successful_handle));
                if (!mIsCancel) {
                    message.append("\n").append(mTotalFiles - mCompletedFiles).append(" ")
                            .append(mTotalFiles - mCompletedFiles > 1 ? mContext.getString(R.string.lbl_files) : mContext.getString(R.string.lbl_file))
                            .append(" ").append(mContext.getString(R.string.msg_failure_handle));
                }
            }
            EventBus.getDefault().post(new MediaEvent(EventType.UNLOCK_MEDIA_SUCCESS));
        } else {
            message.append(mContext.getString(R.string.msg_unlock_files_failed));
            EventBus.getDefault().post(new MediaEvent(EventType.UNLOCK_MEDIA_FAILED));
        }
        if (mIsSdCardPermissionNeed) {
            message.append("\n").append(mContext.getString(R.string.message_need_sdcard_access_permission));
        }

        Logger.debug("Result transfer file to vault:\n" + message.toString());

        mHandler.post(() -> showResultMessage(message));
        // Clearing the throttle time makes the final count show even if the last refresh was under
        // 100 ms ago.
        mLastProgressUpdate = 0;
        updateProgress();
    }

    private void stopService() {
        Logger.debug("forceStopService");
        // Removes the notification along with the foreground state before the service stops
        // itself.
        stopForeground(true);
        stopSelf();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG + " - onCreate");
        mContext = this;
        // Registered through LocalBroadcastManager, so only in-process broadcasts sent through
        // that manager reach it; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, new IntentFilter("com.storevn.applock.CANCEL_UNLOCK_MEDIA"));
    }

    @Nullable
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null && mContext != null)
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return mNotificationManager;
    }

    @Override
    public void onDestroy() {
        // The move loop on the io thread checks this flag before each item, so setting it stops
        // the loop at the next item.
        mIsCancel = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        mDisposables.dispose();
        // Notification 116 is also the foreground notification. Cancelling it here removes it even
        // if stopForeground was not reached.
        NotificationManagerCompat.from(mContext).cancel(116);
        Logger.debug(TAG + "- onDestroy");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG + " - onStartCommand");
        // On the first command the last-update time is still 0, so this refresh passes the
        // throttle and calls startForeground, which a service started through
        // startForegroundService must do soon after starting.
        updateProgress();
        // Reset so the refresh in startUnlockTasks, if a batch starts now, is not throttled away.
        mLastProgressUpdate = 0;

        if (intent != null && intent.hasExtra("DATA_KEY")) {
            String key = intent.getStringExtra("DATA_KEY");
            List<Object> taskData = new ArrayList<>();
            // The entry is removed when used, so each list is taken once; an unknown key or an
            // empty list pushes nothing, and processNextTask then runs as usual.
            if (pendingTaskMap.containsKey(key)) {
                taskData = pendingTaskMap.get(key);
                pendingTaskMap.remove(key);
            }

            if (!CollectionUtils.isEmpty(taskData)) {
                mStackTasks.push(taskData);
            }
        }
        processNextTask();
        return super.onStartCommand(intent, flags, startId);
    }

    private void showResultMessage(StringBuilder message) {
        CollectionUtils.showToast(this, String.valueOf(message), Toast.LENGTH_LONG);
    }

    /**
     * Runs on the io thread. The type of the moved items is read from the first one, so a batch is
     * expected to hold one type, as each static start method gives. Moved MediaVault items are
     * removed through VaultImporter and FileItem records through PrivateFileDatabase. An exception
     * thrown here reaches onUnlockError through the Single, which ends the batch the same way as
     * success.
     */
    private void unlockFiles(List<Object> dataList, SingleEmitter<Boolean> observerEmitter) throws Exception {
        List<?> completedList = moveFilesFromVault(dataList);
        if (!completedList.isEmpty()) {
            if (completedList.get(0) instanceof MediaVault) {
                VaultImporter.deleteMediaVaults(mContext, (List<MediaVault>) completedList);
            } else {
                PrivateFileDatabase.getInstance(mContext).deleteData((List<FileItem>) completedList);
            }
        }
        observerEmitter.onSuccess(true);
    }

    /**
     * Both outcomes end alike: the summary comes from the counters, not from the emitted value or
     * the error.
     */
    private void onUnlockSuccess(Boolean success) throws Exception {
        onTasksFinished();
        processNextTask();
    }

    private void onUnlockError(Throwable throwable) throws Exception {
        onTasksFinished();
        processNextTask();
    }

    /**
     * Moves each item back to its original path and returns only those that were moved and
     * verified; skipped or failed items are left out, and the loop stops at the first item after a
     * cancel.
     */
    private List<?> moveFilesFromVault(final List<Object> list) {
        String vaultPath;
        String originalPath;
        String targetDir;
        String originalName;
        List<Object> results = new ArrayList<>();
        List<PathRule> ruleList = StorageUtils.getStorageRoots(mContext);
        // Set for each item, so only MediaVault entries are removed from the vault repository
        // below.
        boolean isMediaVaultFile = false;
        for (Object mediaVault : list) {
            if (mIsCancel) {
                break;
            }
            if (mediaVault instanceof MediaVault) {
                isMediaVaultFile = true;
                vaultPath = ((MediaVault) mediaVault).getPath();
                originalPath = ((MediaVault) mediaVault).getOriginalPath();
                targetDir = ((MediaVault) mediaVault).getOriginalFolderPath();
                originalName = ((MediaVault) mediaVault).getOriginalName();
            } else if (mediaVault instanceof FileItem) {
                isMediaVaultFile = false;
                vaultPath = ((FileItem) mediaVault).getParentPath();
                originalPath = ((FileItem) mediaVault).getOriginalPath();
                targetDir = originalPath != null ? new File(originalPath).getParent() : null;
                // A file with no original folder (path null or "") is skipped as a failure.
                if (targetDir == null) continue;
                originalName = ((FileItem) mediaVault).getOriginalName();
            } else {
                // Other types get empty paths; new File("") does not exist, so these items are
                // passed over.
                vaultPath = "";
                originalPath = "";
                targetDir = "";
                originalName = "";
            }
            if (vaultPath == null || originalPath == null) continue;

            // Before Android 11, a vault file under one of the storage roots from StorageUtils is
            // not moved without SD card permission; the item is skipped and the flag adds a note
            // to the summary.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && VaultAppUtils.startsWithAnyPrefix(ruleList, vaultPath) && !StorageUtils.hasSdCardPermission(mContext)) {
                mIsSdCardPermissionNeed = true;
                continue;
            }


            File vaultFile = new File(vaultPath);
            File targetFile = new File(originalPath);

            if (vaultFile.exists()) {
                // The length is read before the move, since a move removes the vault file; the
                // check below compares the target against it.
                long vaultLen = vaultFile.length();
                // Whether a file already sat at the target; below, this decides whether a failed
                // target may be deleted.
                boolean targetExisted = targetFile.exists();
                boolean result;
                // On older Android, targets under a storage root go through StorageUtils.moveFile;
                // all others are copied, and the vault file is deleted only after the copy
                // succeeds.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && VaultAppUtils.startsWithAnyPrefix(ruleList, targetFile.getPath())) {
                    StorageUtils storageUtils = new StorageUtils();
                    result = storageUtils.moveFile(mContext, vaultFile, targetDir, originalName).isSuccess();
                } else {
                    result = FileUtils.copy(vaultFile, targetFile);
                    if (result) {
                        try {
                            vaultFile.delete();
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
                // A failed copy or move gets one more try through StorageUtils.moveFile.
                if (!result){
                    StorageUtils storageUtils = new StorageUtils();
                    result = storageUtils.moveFile(mContext, vaultFile, targetDir, originalName).isSuccess();
                }
                // The move counts only if the target exists with the original length. Example: a
                // 2048-byte vault file that left 1024 bytes at the target fails here. The target
                // is deleted if the move reported success or nothing was there before, so a file
                // that already sat at the target is kept after an outright failure. A zero-length
                // vault file never passes.
                if (!targetFile.exists() || targetFile.length() <= 0 || targetFile.length() != vaultLen) {
                    try {
                        if (result || !targetExisted) targetFile.delete();
                    } catch (Exception e) {
                        Logger.logWarning(e);
                    }
                    result = false;
                }

                Log.d(TAG, "\nMoveSuccess: " + result + "\nOriginalFile: " + targetFile.getPath() + "\nVaultFile: " + vaultFile.getPath());

                // Each verified item is counted and shown at once, then its new path is passed to
                // scanMediaFile.
                if (result) {
                    results.add(mediaVault);
                    mCompletedFiles++;
                    updateProgress();
                    // A restored MediaVault item leaves the vault repository here.
                    if (isMediaVaultFile) {
                        VaultRepository vaultRepository = AppDataManager.getInstance().getVaultRepository(mContext);
                        if (vaultRepository != null) {
                            vaultRepository.deleteVault((MediaVault) mediaVault);
                        }
                    }
                    VaultAppUtils.scanMediaFile(mContext, targetFile);
                }
            }
        }
        return results;
    }

    /**
     * Resets the per-batch counters and the SD flag before the first refresh, so the notification
     * shows 0/N. The work runs on Schedulers.io with results observed on the main thread, and the
     * disposable joins mDisposables so onDestroy can dispose it.
     */
    private void startUnlockTasks(List<Object> dataList) {
        Logger.debug(TAG + " - startUnlockVaultFiles: " + dataList.size());

        mIsRunning = true;
        mIsSdCardPermissionNeed = false;
        mTotalFiles = dataList.size();
        mCompletedFiles = 0;
        updateProgress();

        Disposable disposable = Single.create((SingleOnSubscribe<Boolean>) emitter-> unlockFiles(dataList, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUnlockSuccess, this::onUnlockError);
        mDisposables.add(disposable);
    }

    /**
     * Queues the list and starts the service in the foreground; only the key goes into the intent.
     */
    public static void start(Context context, List<MediaVault> items) {
        String key = storeTaskData(items);
        Intent service = new Intent(context, UnlockMediaService.class);
        service.putExtra("DATA_KEY", key);
        service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextCompat.startForegroundService(context, service);
    }

    /**
     * Same as start, but for FileItem lists, and an exception while starting is caught and printed
     * instead of thrown.
     */
    public static void startWithItems(Context context, List<FileItem> items) {
        try {
            String key = storeTaskData(items);
            Intent service = new Intent(context, UnlockMediaService.class);
            service.putExtra("DATA_KEY", key);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startForegroundService(context, service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes at most once per 100 ms: a call at 1050 ms after one at 1000 ms returns at once.
     * The text reads, for example, "3/5" with the plural label when the batch has more than one
     * file. Each refresh reposts the notification through startForeground with id 116.
     */
    private void updateProgress() {
        if ((System.currentTimeMillis() - mLastProgressUpdate) < 100) {
            return;
        }
        mLastProgressUpdate = System.currentTimeMillis();
        ensureNotification();
        NotificationManager manager = getNotificationManager();
        if (manager == null) {
            return;
        }
        String copyOrMove = mContext.getString(R.string.lbl_file_processed);
        if (mTotalFiles > 1) copyOrMove = mContext.getString(R.string.lbl_files_processed);
        mRemoteView.setTextViewText(R.id.tv_progress, mCompletedFiles + "/" + mTotalFiles + " " + copyOrMove);
        startForeground(116, mBuilder.build());
    }
}
