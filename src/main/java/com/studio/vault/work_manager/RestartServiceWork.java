/*
 * Background job that relaunches AppCheckService when the service is enabled in preferences but
 * isn't currently running. It acts only in builds where FeatureFlags.featureEnabled is true and
 * otherwise does nothing. The result is success in every case, including when the launch was
 * skipped, so the job is never marked as failed for retry.
 */
package com.studio.vault.work_manager;

import app.attrs.FeatureFlags;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.studio.vault.services.AppCheckService;

import prefs.AppPrefs;
import common.CollectionUtils;
import utils.Logger;

public class RestartServiceWork extends Worker {

    public RestartServiceWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Logger.log("RestartServiceWork - doWork");

        boolean shouldLaunch = true;

        // Only the app-lock build (FeatureFlags.featureEnabled) has the service to launch.
        if (!FeatureFlags.featureEnabled) {
            shouldLaunch = false;
        }

        if (shouldLaunch) {
            // Both checks are needed: the preference says the user wants the service, and the
            // running check avoids launching a second start when it is already up.
            if (AppPrefs.isServiceEnabled(getApplicationContext())) {
                if (!CollectionUtils.isServiceRunning(getApplicationContext(), AppCheckService.class)) {
                    Logger.log("Restart AppCheckServices");
                    AppCheckService.launchService(getApplicationContext());
                }
            }
        }
        return ListenableWorker.Result.success();
    }
}
