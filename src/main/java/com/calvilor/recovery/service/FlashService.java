/*
 * A started service that turns intent actions into work. Downloads and MD5 digest checks each run
 * on their own task objects. Flash, backup, restore and reboot requests are queued as message
 * codes on a handler tied to a dedicated HandlerThread. At most one download and one verification
 * exist at a time: their fields are set here under the service lock, and they are cleared either
 * on cancel or by the handler when the task reports completion.
 */
package com.calvilor.recovery.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.calvilor.recovery.download.DigestVerifier;
import com.calvilor.recovery.download.DownloadThread;

public class FlashService extends Service {
    final static String TAG = FlashService.class.getSimpleName();
    private Looper looper = null;
    private FlashHandler handler = null;

    /* package */DownloadThread downloadTask = null;
    /* package */DigestVerifier verifyTask = null;

    /**
     * Returns null, so clients cannot bind. All requests arrive as start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A dedicated HandlerThread gives FlashHandler a looper off the main thread, so blocking
        // su calls never stall onStartCommand.
        HandlerThread thread = new HandlerThread(TAG + "flash");
        thread.start();

        looper = thread.getLooper();
        // The service is passed both as the owner that sends broadcasts and holds the task fields,
        // and as the Context.
        handler = new FlashHandler(this, this, looper);
    }

    @Override
    public void onDestroy() {
        if (looper != null) {
            // quit discards queued messages. A command that is already running continues until its
            // handleMessage returns.
            looper.quit();
        }
        super.onDestroy();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if ("com.calvilor.recovery.download".equals(action)) {
                // A second download request while one is active is ignored, and no broadcast is
                // sent.
                if (downloadTask == null) {
                    sendBroadcast(new Intent("com.calvilor.recovery.download.start"));
                    String uri = intent.getStringExtra("com.calvilor.recovery.request.uri");
                    String localFileName = intent.getStringExtra("com.calvilor.recovery.local.file.name");
                    boolean showProgress = intent.getBooleanExtra("com.calvilor.recovery.show.progress", false);
                    boolean resumeDownload = intent.getBooleanExtra("com.calvilor.recovery.resume.download", false);
                    boolean showNotification = intent.getBooleanExtra("com.calvilor.recovery.show.notification",
                            false);
                    downloadTask = new DownloadThread(this, handler, uri, localFileName, showProgress, resumeDownload,
                            showNotification);
                    downloadTask.start();
                }
            } else if ("com.calvilor.recovery.cancel.download".equals(action)) {
                boolean isPaused = false;
                // isPaused stays false when no download is active, so the notification is still
                // cancelled in that case.
                if (downloadTask != null) {
                    boolean deleteFile = intent.getBooleanExtra("com.calvilor.recovery.cancel.and.delete.file",
                            false);

                    isPaused = intent.getBooleanExtra("com.calvilor.recovery.cancel.by.paused", false);
                    downloadTask.stop(deleteFile, isPaused);
                    downloadTask = null;
                    sendBroadcast(new Intent("com.calvilor.recovery.download.user.cancel"));
                }
                // Only a pause keeps the notification. A plain cancel, or a cancel with nothing
                // running, removes the entry with tag "com.calvilor.recovery" and id 1.
                if (!isPaused) {
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel("com.calvilor.recovery", 1);
                }
            } else if ("com.calvilor.recovery.digest.verify".equals(action)) {
                if (verifyTask == null) {
                    sendBroadcast(new Intent("com.calvilor.recovery.digest.verify.start"));
                    String filePath = intent.getStringExtra("com.calvilor.recovery.file.path");
                    String expectedDigest = intent.getStringExtra("com.calvilor.recovery.expected.digest");
                    boolean showProgress = intent.getBooleanExtra("com.calvilor.recovery.show.progress", false);
                    // The digest algorithm is always MD5 here; only the file path and the expected
                    // value come from the intent.
                    verifyTask = new DigestVerifier(this, handler, filePath, "MD5",
                            expectedDigest, showProgress);
                    verifyTask.start();
                }
            } else if ("com.calvilor.recovery.cancel.digest.verify".equals(action)) {
                if (verifyTask != null) {
                    verifyTask.cancel();
                    verifyTask = null;
                    sendBroadcast(new Intent("com.calvilor.recovery.digest.verify.user.cancel"));
                }
            } else if ("com.calvilor.recovery.install".equals(action)) {
                // These actions only enqueue a message code. The work and its broadcasts happen
                // later on the handler's looper, one message at a time.
                handler.sendEmptyMessage(FlashHandler.MSG_FLASH_RECOVERY);
            } else if ("com.calvilor.recovery.restore.recovery".equals(action)) {
                handler.sendEmptyMessage(FlashHandler.MSG_RESTORE_RECOVERY);
            } else if ("com.calvilor.recovery.backup.recovery".equals(action)) {
                handler.sendEmptyMessage(FlashHandler.MSG_BACKUP_RECOVERY);
            } else if ("com.calvilor.recovery.backup.imei.efs".equals(action)) {
                handler.sendEmptyMessage(FlashHandler.MSG_BACKUP_IMEI_EFS);
            } else if ("com.calvilor.recovery.restore.imei.efs".equals(action)) {
                handler.sendEmptyMessage(FlashHandler.MSG_RESTORE_IMEI_EFS);
            } else if ("com.calvilor.recovery.reboot.recovery".equals(action)) {
                handler.sendEmptyMessage(FlashHandler.MSG_REBOOT_RECOVERY);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. A restart can
        // deliver a null intent, which the null check above ignores.
        return Service.START_STICKY;
    }
}
