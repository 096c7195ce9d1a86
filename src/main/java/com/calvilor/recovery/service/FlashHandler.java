/*
 * Runs root operations for the flash service on a background looper. Each operation message builds
 * a shell command from a RecoveryInfo template and a quoted file path, runs it through su, and
 * broadcasts start, success or failure. Download and digest completion messages instead pass their
 * result codes on as broadcasts, then clear the service's matching task field under the service's
 * lock. The looper handles messages one at a time, so a flash, backup, restore and reboot never
 * overlap.
 */
package com.calvilor.recovery.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.RootChecker;
import com.calvilor.recovery.utils.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FlashHandler extends Handler {
    /**
     * Message codes shared with FlashService. RESTORE and FLASH go through the same branch, so
     * both flash the same file.
     */
    final static int MSG_FLASH_RECOVERY = 5;
    final static int MSG_BACKUP_RECOVERY = 7;
    final static int MSG_REBOOT_RECOVERY = 6;
    final static int MSG_RESTORE_RECOVERY = 8;
    final static int MSG_BACKUP_IMEI_EFS = 9;
    final static int MSG_RESTORE_IMEI_EFS = 10;
    final static int MSG_DOWNLOAD_COMPLETE = 2;
    final static int MSG_DIGEST_VERIFY_COMPLETE = 4;
    private Context context;

    final FlashService service;

    public FlashHandler(FlashService service, Context context, Looper looper) {
        super(looper);
        this.service = service;
        this.context = context;
    }

    /**
     * Wraps the value in single quotes so the shell reads it as one literal word, and turns each
     * embedded quote into '\'' (close, escaped quote, reopen). For example, a'b becomes 'a'\''b'.
     * A null value becomes the quoted text null through String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Deletes /data/.layout_version before booting into recovery on API level
     * 16 and lower.
     */
    private static void removeLayoutVersion() {
        // Only SDK_INT 16 or lower runs the removal, and it goes through its own su call before
        // the main command starts.
        if (Build.VERSION.SDK_INT < 17) { /* API Level<=16 */
            String commands = "rm /data/.layout_version";
            RootChecker.runSuCommand(commands);
        }
    }

    /**
     * Runs the command as root and broadcasts the outcome. Events: 300 reboot,
     * 301 flash, 302 backup, 303 IMEI/EFS backup, 304 IMEI/EFS restore. Failure
     * results: 1 non-zero exit code, 2 I/O error, 3 interrupted, 4 no output,
     * 5 file not found.
     */
    private void runCommand(String command, int event) {
        Process process = null;
        DataOutputStream os = null;
        try {
            // The command is written to an interactive su shell and followed by exit. waitFor
            // therefore returns when the shell ends, and rc is the exit status of the last command
            // the shell ran.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            int rc = process.waitFor();
            // Stderr is read only after the process has ended. Its lines are joined with no
            // separator and used to decide between success and the failure result codes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            StringBuffer message = new StringBuffer();
            String line = null;
            while (true) {
                line = reader.readLine();
                if (null == line) {
                    break;
                }
                message.append(line);
            }
            // With exit code 0, flash/restore events (301, 304) and backup events (302, 303) count
            // as success only if stderr produced some text; empty stderr gives failure result 4. A
            // reboot (300) succeeds on rc 0 with no check of the output.
            if (0 == rc) {
                Intent intent = null;
                switch (event) {
                case 300:
                    intent = new Intent("com.calvilor.recovery.flash.success");
                    break;
                case 301:
                case 304:
                    if (message.length() != 0) {
                        intent = new Intent("com.calvilor.recovery.flash.success");
                    } else {
                        intent = new Intent("com.calvilor.recovery.flash.fail");
                        intent.putExtra("com.calvilor.recovery.intent.result", 4);
                    }
                    break;
                case 302:
                case 303:
                    if (message.length() != 0) {
                        intent = new Intent("com.calvilor.recovery.backup.success");
                    } else {
                        intent = new Intent("com.calvilor.recovery.backup.fail");
                        intent.putExtra("com.calvilor.recovery.intent.result", 4);
                    }
                    break;
                }
                service.sendBroadcast(intent);
            } else {
                // With a non-zero exit, result 5 is chosen when stderr contains "No such file or
                // directory", and result 1 otherwise. Any event outside 300–304 falls through to a
                // flash failure with result 1.
                Intent intent = null;
                switch (event) {
                case 300:
                    intent = new Intent("com.calvilor.recovery.reboot.fail");
                    intent.putExtra("com.calvilor.recovery.intent.result", 1);
                    break;
                case 301:
                case 304:
                    intent = new Intent("com.calvilor.recovery.flash.fail");
                    if (message.length() != 0 && message.toString().contains("No such file or directory")) {
                        intent.putExtra("com.calvilor.recovery.intent.result", 5);
                    } else {
                        intent.putExtra("com.calvilor.recovery.intent.result", 1);
                    }
                    break;
                case 302:
                case 303:
                    intent = new Intent("com.calvilor.recovery.backup.fail");
                    if (message.length() != 0 && message.toString().contains("No such file or directory")) {
                        intent.putExtra("com.calvilor.recovery.intent.result", 5);
                    } else {
                        intent.putExtra("com.calvilor.recovery.intent.result", 1);
                    }
                    break;
                default:
                    intent = new Intent("com.calvilor.recovery.flash.fail");
                    intent.putExtra("com.calvilor.recovery.intent.result", 1);
                    break;
                }
                service.sendBroadcast(intent);
            }
        } catch (IOException e) {
            // An IOException from exec or from the streams is reported as result 2.
            // InterruptedException from waitFor is reported as result 3, using the same mapping
            // from event to action.
            Intent intent = null;
            switch (event) {
            case 300:
                intent = new Intent("com.calvilor.recovery.reboot.fail");
                intent.putExtra("com.calvilor.recovery.intent.result", 2);
                break;
            case 301:
            case 304:
                intent = new Intent("com.calvilor.recovery.flash.fail");
                intent.putExtra("com.calvilor.recovery.intent.result", 2);
                break;
            case 302:
            case 303:
                intent = new Intent("com.calvilor.recovery.backup.fail");
                intent.putExtra("com.calvilor.recovery.intent.result", 2);
                break;
            }
            service.sendBroadcast(intent);
        } catch (InterruptedException e) {
            Intent intent = null;
            switch (event) {
            case 300:
                intent = new Intent("com.calvilor.recovery.reboot.fail");
                intent.putExtra("com.calvilor.recovery.intent.result", 3);
                break;
            case 301:
            case 304:
                intent = new Intent("com.calvilor.recovery.flash.fail");
                intent.putExtra("com.calvilor.recovery.intent.result", 3);
                break;
            case 302:
            case 303:
                intent = new Intent("com.calvilor.recovery.backup.fail");
                intent.putExtra("com.calvilor.recovery.intent.result", 3);
                break;
            }
            service.sendBroadcast(intent);
        } finally {
            // Closing the stream and destroying the process share one try block, so any exception
            // here is dropped and never replaces the broadcast already sent.
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
                // nothing
            }
        }
    }

    @Override
    public final void handleMessage(final Message msg) {
        // Each operation branch first broadcasts its start action and then runs the command
        // synchronously. The looper stays busy until su exits, and later messages wait in the
        // queue.
        switch (msg.what) {
        case MSG_BACKUP_IMEI_EFS:
            Intent backupStartIntent = new Intent("com.calvilor.recovery.backup.start");
            service.sendBroadcast(backupStartIntent);
            String backupCommand = "";
            // The backup file path, quoted, is the only format argument to the IMEI/EFS backup
            // template. Its outcome is reported through the backup actions as event 303.
            backupCommand += String.format(RecoveryInfo.getBackupImeiCmd(context),
                    shellQuote(AppPreferences.getBackupFilePath(context)));
            runCommand(backupCommand, 303);
            break;
        case MSG_RESTORE_IMEI_EFS:
            Intent restoreStartIntent = new Intent("com.calvilor.recovery.restore.start");
            service.sendBroadcast(restoreStartIntent);
            String restoreCommand = "";
            // The IMEI/EFS restore reads from the local package path. It reports through the flash
            // success and fail actions as event 304, not through a restore-specific action.
            restoreCommand += String.format(RecoveryInfo.getRestoreImeiCmd(context),
                    shellQuote(AppPreferences.getLocalPackageFilePath(context)));
            runCommand(restoreCommand, 304);
            break;
        case MSG_DIGEST_VERIFY_COMPLETE:
            Intent vintent = new Intent("com.calvilor.recovery.digest.verify.complete");
            vintent.putExtra("com.calvilor.recovery.intent.result", msg.arg1);
            context.sendBroadcast(vintent);
            // The field is cleared only if it still holds the task that sent this message
            // (msg.obj). If the service cancelled that task and started a new one, the newer task
            // is kept. Locking on the service object matches the synchronized onStartCommand that
            // sets the field.
            synchronized (service) {
                if (service.verifyTask == msg.obj) service.verifyTask = null;
            }
            break;
        case MSG_DOWNLOAD_COMPLETE:
            Intent dintent = new Intent("com.calvilor.recovery.download.complete");
            // arg1 carries the download result and arg2 an extra value; both are passed on
            // unchanged.
            dintent.putExtra("com.calvilor.recovery.intent.result", msg.arg1);
            dintent.putExtra("com.calvilor.recovery.intent.result.extra", msg.arg2);
            context.sendBroadcast(dintent);
            synchronized (service) {
                if (service.downloadTask == msg.obj) service.downloadTask = null;
            }
            break;
        case MSG_RESTORE_RECOVERY:
        case MSG_FLASH_RECOVERY:
            Intent flashIntent = new Intent("com.calvilor.recovery.flash.start");
            service.sendBroadcast(flashIntent);
            // The layout-version file is removed first on old API levels, and only then is the
            // flash command built and run.
            removeLayoutVersion();
            String flashCommand = "";
            // The image path is the downloaded recovery file unless the preference marks the
            // package as chosen locally, in which case the local package path is used.
            boolean isLocal = AppPreferences.isPackageFromLocal(context);
            if (!isLocal) {
                flashCommand += String.format(RecoveryInfo.getFlashCmd(context),
                        shellQuote(Util.getRecoveryFilePath(context)));
            } else {
                flashCommand += String.format(RecoveryInfo.getFlashCmd(context),
                        shellQuote(AppPreferences.getLocalPackageFilePath(context)));
            }
            runCommand(flashCommand, 301);
            break;
        case MSG_BACKUP_RECOVERY:
            Intent backupRecoveryIntent = new Intent("com.calvilor.recovery.backup.start");
            service.sendBroadcast(backupRecoveryIntent);
            String backupRecoveryCommand = "";
            backupRecoveryCommand += String.format(RecoveryInfo.getBackupCmd(context),
                    shellQuote(AppPreferences.getBackupFilePath(context)));
            runCommand(backupRecoveryCommand, 302);
            break;
        case MSG_REBOOT_RECOVERY:
            Intent reboot = new Intent("com.calvilor.recovery.reboot");
            service.sendBroadcast(reboot);
            removeLayoutVersion();
            String rebootCommand = "";
            // Reboot uses a fixed command with no file argument. On rc 0 it broadcasts the flash
            // success action.
            rebootCommand += "reboot recovery";
            runCommand(rebootCommand, 300);
            break;
        }
        // Handler's default handleMessage does nothing, so this call has no effect for any message
        // code.
        super.handleMessage(msg);
    }

}
