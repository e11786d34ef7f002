/*
 * Deletes batches of vault media from a foreground service. Premium users' files are moved into
 * the recycle bin folder and recorded in RecycleBinDatabase; other users' files are deleted
 * outright. startDelete keeps the list in a static map and passes only its key. onStartCommand
 * pushes the list onto a stack, and processNextTask runs one batch at a time on the io scheduler.
 * After each batch, finishBatch posts EventBus events and a result toast, then the next batch
 * starts. The service stops when the stack is empty, a cancel was requested, or storage permission
 * is missing. Progress is shown in a throttled notification with id 117.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing.UserManager;

import com.blankj.utilcode.util.FileUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.data.models.RecycleBinFile;
import com.studio.vault.ui.startup.StartupActivity;

import common.CollectionUtils;
import utils.Logger;

import data.AppDataManager;

import events.EventType;
import events.MediaEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import app.locale.LocaleHelper;

import app.lock.VaultImporter;

import org.greenrobot.eventbus.EventBus;

import app.recyclebin2.RecycleBinDatabase;
import app.recyclebin2.RecycleBinRepository;

import app.vault.store.VaultRepository;

import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

public class DeleteMediaService extends Service {
    private static final String logTag = DeleteMediaService.class.getSimpleName();
    /**
     * Static so the list outlives the intent, which carries only the key. Lists are copied on
     * store, and onStartCommand removes each entry once it reads it.
     */
    private static Map<String,List<MediaVault>> pendingBatches = new HashMap<>();

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Last in, first out. If batches A, B and C arrive while A is running, C runs next and then B.
     */
    private final Stack<List<MediaVault>> pendingTasks = new Stack<>();

    private Context context;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder progressBuilder;
    private RemoteViews progressView;
    /**
     * Guards against overlapping batches. It is set in startDeleteFiles and cleared in
     * finishBatch.
     */
    private volatile boolean isDeleting;
    /**
     * Never reset. Once a cancel or onDestroy sets it, processNextTask stops the service instead
     * of starting further batches.
     */
    private volatile boolean cancelRequested = false;
    private volatile boolean needsSdCardPermission = false;

    /**
     * Counters for the current batch. The io loop updates them, and updateProgress and finishBatch
     * read them to build the text.
     */
    private volatile int totalCount;
    private int deletedCount;
    private long lastUpdateTime;

    // Keeps the list in memory and hands the service only a key to it.
    private static String storeBatch(List<MediaVault> items) {
        // The key is the current time in milliseconds as a string.
        String uuid = String.valueOf(System.currentTimeMillis());
        pendingBatches.put(uuid, new ArrayList<>(items));
        return uuid;
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so every getString here uses the app's chosen locale.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(logTag + " - onCreate");
        context = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver,
                new IntentFilter("com.storevn.applock.CANCEL_DELETE_MEDIA"));
    }

    @Override
    public void onDestroy() {
        cancelRequested = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        disposables.dispose();
        NotificationManagerCompat.from(context).cancel(117);
        Logger.debug(logTag + "- onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intentData, int flags, int startId) {
        Logger.debug(logTag + " - onStartCommand");
        // A start through startForegroundService must call startForeground promptly, so progress
        // is posted first. Resetting lastUpdateTime lets the next update through immediately.
        updateProgress();
        lastUpdateTime = 0;
        if (intentData != null && intentData.hasExtra("DATA_KEY")) {
            String batchId = intentData.getStringExtra("DATA_KEY");
            List<MediaVault> items = new ArrayList<>();
            // An unknown or already consumed key leaves the list empty, so nothing is pushed.
            if(pendingBatches.containsKey(batchId)){
                items = pendingBatches.get(batchId);
                pendingBatches.remove(batchId);
            }

            if (!CollectionUtils.isEmpty(items)) {
                pendingTasks.push(items);
            }
        }
        processNextTask();
        // A restart with a null intent pushes nothing, and processNextTask then stops the service
        // if the stack is empty.
        return super.onStartCommand(intentData, flags, startId);
    }
    /**
     * Created with the service on the main thread. finishBatch uses it to show the toast on that
     * thread.
     */
    private final Handler handler = new Handler();
    private void processNextTask() {
        // onDeleteSuccess and onDeleteError call back here after each batch, so waiting batches
        // start one after another.
        if (isDeleting) {
            Logger.debug("RETURN - Delete files is running");
            return;
        }
        if (pendingTasks.isEmpty() || cancelRequested) {
            Logger.debug("mStackTasks.isEmpty()");
            stopService();
            return;
        }
        if (!PermissionUtils.hasStoragePermission(context)) {
            CollectionUtils.showToast(context, context.getString(R.string.msg_error_missing_storage_permission), Toast.LENGTH_LONG);
            stopService();
            return;
        }

        startDeleteFiles(pendingTasks.pop());
    }

    /**
     * Entry point for callers. Any failure to start the service is only printed, and the stored
     * batch then stays in the map.
     */
    public static void startDelete(Context context, List<MediaVault> mediaVaults) {
        try{
            String uuid = storeBatch(mediaVaults);
            Intent intent = new Intent(context, DeleteMediaService.class);
            intent.putExtra("DATA_KEY", uuid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextCompat.startForegroundService(context, intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Refreshes the progress notification, at most once every 100 ms.
    private void updateProgress() {
        // Example: with lastUpdateTime at 1000 and the current time at 1050, the call returns
        // without touching the notification.
        long timeMilis = System.currentTimeMillis() - lastUpdateTime;
        if (timeMilis < 100) {
            return;
        }
        lastUpdateTime = System.currentTimeMillis();

        buildForegroundNotification();
        NotificationManager manager = getNotificationManager();
        if (manager == null) {
            return;
        }

        String strFile =  context.getString(R.string.lbl_file_processed);
        // The plural label depends on the total. For example, 3 of 10 gives "3/10" followed by the
        // plural processed label.
        if (totalCount > 1) {
            strFile = context.getString(R.string.lbl_files_processed);
        }

        String contentText = deletedCount + "/" + totalCount+ " " + strFile;
        progressView.setTextViewText(R.id.tv_progress, contentText);
        // Each refresh goes through startForeground with the same id 117, which keeps the service
        // in the foreground and replaces the previous content.
        startForeground(117, progressBuilder.build());
    }

    /**
     * Builds once and keeps progressView, so later text changes edit this same view. cancelDelete
     * relies on progressBuilder and progressView already existing.
     */
    private void buildForegroundNotification() {
        if (progressBuilder != null) {
            return;
        }
        Intent unlockIntent = new Intent(this, StartupActivity.class);
        unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        unlockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent unlockIntentBuilder = PendingIntent.getActivity(this, 0,
                unlockIntent, VaultAppUtils.getPendingIntentFlags());

        progressView = new RemoteViews(context.getPackageName(), R.layout.remote_view_gallery_vault_notification);
        String deleteTitle = context.getString(R.string.lbl_delete_file_from_vault);
        progressView.setTextViewText(R.id.tv_task_title, deleteTitle);

        String strCancel = context.getString(R.string.action_cancel);
        progressView.setTextViewText(R.id.tv_cancel, strCancel);
        // The cancel button targets CancelTaskReceiver with the same action that cancelReceiver
        // listens for locally.
        Intent cancelIntent = new Intent("com.storevn.applock.CANCEL_DELETE_MEDIA").setClass(context, CancelTaskReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent,
                VaultAppUtils.getPendingIntentFlags());
        progressView.setOnClickPendingIntent(R.id.tv_cancel, pendingIntent);

        progressBuilder = new NotificationCompat.Builder(this, "Delete_Media_Service")
                    .setCustomContentView(progressView)
                    .setCustomBigContentView(progressView)
                    .setContentIntent(unlockIntentBuilder)
                    .setOngoing(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.drawable.ic_notification);
           progressBuilder.setColor(getResources().getColor(R.color.colorPrimary));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Delete_Media_Service", "Delete media from vault", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            progressBuilder.setOnlyAlertOnce(true);
            progressBuilder.setChannelId("Delete_Media_Service");
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    /**
     * Resets the counters for each batch. Deletion runs on io, and both outcomes come back on the
     * main thread.
     */
    private void startDeleteFiles(List<MediaVault> mediaVaults) {
        Logger.debug(logTag + " - startDeleteFiles: " + mediaVaults.size());
        isDeleting = true;
        needsSdCardPermission = false;
        totalCount = mediaVaults.size();
        deletedCount = 0;
        updateProgress();
        Disposable disposable = Single.create((SingleOnSubscribe<Boolean>) emitter -> deleteInBackground(mediaVaults, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> onDeleteSuccess(aBoolean), throwable -> onDeleteError(throwable));
        disposables.add(disposable);
    }

    // Premium users get the files moved to the recycle bin, others get them deleted.
    private void deleteInBackground(List<MediaVault> mediaVaults, SingleEmitter<Boolean> emitter) throws Exception {
        // Either way, VaultImporter only receives the items actually moved or deleted. Any
        // exception skips onSuccess and reaches onDeleteError.
        if (UserManager.obtain(context).isPremiumUser()) {
            List<MediaVault> deletedList = moveToRecycleBin(mediaVaults);
            VaultImporter.deleteMediaVaults(context, deletedList);
        } else {
            List<MediaVault> deletedList = deleteFilesDirectly(mediaVaults);
            VaultImporter.deleteMediaVaults(context, deletedList);
        }
        emitter.onSuccess(true);

    }

    /**
     * Success and error are treated the same. finishBatch judges the outcome from deletedCount,
     * not from the emitted value.
     */
    private void onDeleteSuccess(Boolean result) throws Exception {
        finishBatch();
        processNextTask();
    }

    private void onDeleteError(Throwable throwable) throws Exception {
        finishBatch();
        processNextTask();
    }


    /**
     * Example with 5 files and 3 deleted: without a cancel, the message is success plus "3 files"
     * handled and "2 files" failed. After a cancel, it is the cancel message plus "3 files"
     * handled. With 0 deleted it reports failure, even after a cancel.
     */
    private void finishBatch() {
        EventBus.getDefault().post(EventType.MEDIA_VAULT_LIST_CHANGED);
        StringBuilder message = new StringBuilder();
        isDeleting = false;
        if (deletedCount > 0) {
            if (cancelRequested) {
                message.append(context.getString(R.string.msg_cancel_delete_files));
            } else {
                message.append(context.getString(R.string.msg_delete_files_success));
            }
            if (deletedCount < totalCount) {
                message.append("\n");

                String strFile = context.getString(R.string.lbl_file);
                if (deletedCount > 1) {
                    strFile = context.getString(R.string.lbl_files);
                }
                message.append(deletedCount)
                        .append(" ")
                        .append(strFile)
                        .append(" ")
                        .append(context.getString(R.string.msg_successful_handle));

                if (!cancelRequested) {
                    int size = totalCount - deletedCount;
                    message.append("\n");
                    strFile = context.getString(R.string.lbl_file);
                    if (size > 1) {
                        strFile = context.getString(R.string.lbl_files);
                    }
                    message.append(size)
                            .append(" ")
                            .append(strFile)
                            .append(" ")
                            .append(context.getString(R.string.msg_failure_handle));
                }

            }
            EventBus.getDefault().post(new MediaEvent(EventType.DELETE_MEDIA_SUCCESS));
        } else {
            message.append(context.getString(R.string.msg_delete_files_failed));
            EventBus.getDefault().post(new MediaEvent(EventType.DELETE_MEDIA_FAILED));
        }

        if (needsSdCardPermission) {
            message.append("\n");
            message.append(context.getString(R.string.message_need_sdcard_access_permission));
        }
        Logger.debug("Result delete files:\n" + message.toString());
        // Posted through the main-thread handler so the toast is shown on that thread.
        handler.post(() -> showToast(message));

        // Cleared so the final count is shown at once instead of being throttled.
        lastUpdateTime = 0;
        updateProgress();
    }
    private void stopService() {
        Logger.debug("forceStopService");
        stopForeground(true);
        stopSelf();
    }

    /**
     * Cached after first use. Returns null only while context is still unset, which happens before
     * onCreate.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager != null) {
            return notificationManager;
        }
        if (context != null) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            return notificationManager;
        }
        return null;
    }

    /**
     * Checks for a cancel before each file. Missing files are skipped without counting, so they
     * show up as failures in the summary. A record is removed from VaultRepository only after its
     * file is deleted.
     */
    private List<MediaVault> deleteFilesDirectly(List<MediaVault> mediaVaults) {
        List<MediaVault> deletedList = new ArrayList<>();
        for(MediaVault vaultModel: mediaVaults) {
            if (cancelRequested) {
                break;
            }
            final File file = new File(vaultModel.getPath());
            if (!file.exists()) {
                continue;
            }

            boolean deleteSuccess = file.delete();

            Log.d(logTag, "\nDeleteSuccess: " + deleteSuccess + "\nVaultFile: " + file.getPath());
            if (deleteSuccess) {
                deletedCount++;
                updateProgress();

                VaultRepository vaultRepository = AppDataManager.getInstance().getVaultRepository();
                if (vaultRepository != null) {
                    vaultRepository.deleteVault(vaultModel);
                }
                deletedList.add(vaultModel);
            }
        }
        return deletedList;
    }

    /**
     * Unlike deleteFilesDirectly, this loop runs over the whole batch without checking
     * cancelRequested. Each file moves into the recycle bin folder under a name from md5Name. All
     * moved files are inserted into RecycleBinDatabase in one call after the loop.
     */
    private List<MediaVault> moveToRecycleBin(List<MediaVault> mediaVaults) {
        List<MediaVault> deletedList = new ArrayList<>();

        List<RecycleBinFile> items = new ArrayList<>();
        for (MediaVault vaultModel : mediaVaults) {
            final File file = new File(vaultModel.getPath());
            RecycleBinRepository  recycleBinRepository = RecycleBinRepository.INSTANCE;
            String nameEncrypted = recycleBinRepository.md5Name(file);
            File newFile = new File(recycleBinRepository.getFolderPath(), nameEncrypted);
            if (FileUtils.move(file, newFile)) {
                deletedList.add(vaultModel);
                RecycleBinFile recycleBinModel = new RecycleBinFile();
                recycleBinModel.setName(vaultModel.getOriginalName());
                recycleBinModel.setPath(newFile.getPath());
                recycleBinModel.setVaultPath(vaultModel.getPath());
                // The recycle entry records which home folder the item came from, video or photo,
                // as a localized name.
                String folderName = vaultModel.isVideo() ? context.getString(R.string.private_video_in_home) : context.getString(R.string.private_photo_in_home);
                recycleBinModel.setVaultFolderName(folderName);
                recycleBinModel.setOriginalPath(vaultModel.getOriginalPath());
                items.add(recycleBinModel);

                deletedCount++;
                updateProgress();

                VaultRepository vaultRepository = AppDataManager.getInstance().getVaultRepository();
                if (vaultRepository != null) {
                    vaultRepository.deleteVault(vaultModel);
                }
            }
        }
        RecycleBinDatabase recycleBinDatabase = RecycleBinDatabase.Companion.getInstance(context);
        recycleBinDatabase.insertItems(items);
        return deletedList;
    }

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelDelete();
        }
    };

    /**
     * The running batch stops at the next per-file check in deleteFilesDirectly. The notification
     * switches to the canceling text using the manager cached by getNotificationManager.
     */
    private void cancelDelete() {
        Logger.debug("cancelDeleteMedia");
        cancelRequested = true;
        progressView.setTextViewText(R.id.tv_progress, context.getString(R.string.msg_canceling_process));
        notificationManager.notify(117, progressBuilder.build());
    }

    /**
     * Turns the StringBuilder built in finishBatch into a long toast.
     */
    private void showToast(StringBuilder message) {
        CollectionUtils.showToast(context, message.toString(), Toast.LENGTH_LONG);
    }
}
