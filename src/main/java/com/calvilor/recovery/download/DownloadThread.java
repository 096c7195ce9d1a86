/*
 * Downloads a URL into a file on a background thread with the Apache HTTP client. A partial file
 * is resumed by sending a Range header and appending to it. While it runs it holds a partial wake
 * lock, broadcasts speed and progress intents, and redraws one tagged notification, recording its
 * state in AppPreferences. The outcome goes to the handler as a message with what 2: arg1 is 0 for
 * success, or 1 with an error code in arg2. stop() only sets flags, which the read loop checks
 * under the same lock before each buffer.
 */
package com.calvilor.recovery.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.widget.RemoteViews;

import com.calvilor.recovery.R;
import com.calvilor.recovery.receiver.ExternalReceiver;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * @brief Download Thread
 */

public class DownloadThread extends Thread {
    /**
     * Also used as the wake lock tag in run().
     */
    public static final String TAG = DownloadThread.class.getSimpleName();

    private Context mContext;
    private String mUrl;
    private String mFilePath;
    /**
     * Opened lazily in append mode when the first bytes arrive and closed in run()'s finally
     * block. It stays null if no data was received.
     */
    private FileOutputStream mOutput;
    private Handler mHandler;

    // the last progress result sent out
    private int mProgress = 0;
    // Message What
    private int mWhat;
    // set when the download is stopped
    private boolean mCancelled = false;
    /**
     * Controls the speed and progress broadcasts and the notification updates. When it is false,
     * run() also removes any existing notification under the shared tag at the start.
     */
    private boolean mShowNotification = false;
    // delete the downloaded file when stopped
    private boolean mDeleteFileOnCancel = false;
    // when the total size is known, skip the first progress notification
    private boolean mShowDefaultProgress = false;
    // stopped as a pause
    private boolean mIsPaused = false;
    // notifications are enabled
    private boolean mNotifyEnabled = false;
    // the progress notification
    private Notification mNotification = null;

    /**
     * The message code is fixed at 2 for every result this thread sends.
     */
    public DownloadThread(Context context, Handler handler, String url,
            String filePath, boolean showNotification,
            boolean showDefaultProgress, boolean notifyEnabled) {
        mContext = context;
        mUrl = url;
        mFilePath = filePath;
        mHandler = handler;
        mWhat = 2;
        mShowNotification = showNotification;
        mShowDefaultProgress = showDefaultProgress;
        mNotifyEnabled = notifyEnabled;
    }

    /**
     * @brief send a failed download result; an IO error without network or a
     *        timeout is reported as 7
     * @param errorCode
     *            the failure code
     */
    private void sendResult(int errorCode) {
        // show the failed notification
        updateDownloadCompleted(false);

        Message msg = mHandler.obtainMessage(mWhat);
        msg.arg1 = 1; // status: failed
        msg.obj = this;
        // Code mapping by example: code 3 with no network becomes 7, code 3 with network stays 3,
        // code 8 always becomes 7, and any other code passes through.
        if ((3 == errorCode && !Util
                .isNetworkConnected(mContext))
                || 8 == errorCode) {
            msg.arg2 = 7;
        } else {
            msg.arg2 = errorCode;
        }

        mHandler.sendMessage(msg);
    }

    private void updateDownloadCompleted(boolean result) {
        // Acts only when both flags are set. It stores the time and the result (0 for success, 1
        // for failure), shows the notification built by Util.createFailureNotification for either
        // outcome, and sets status 1002.
        if (mShowNotification && mNotifyEnabled) {
            AppPreferences.setNotificationTime(mContext,
                    System.currentTimeMillis());

            // save download result
            String tickerText;
            if (result) {
                AppPreferences.setNotificationResult(mContext, 0);
                tickerText = mContext.getString(R.string.download_successed);
            } else {
                AppPreferences.setNotificationResult(mContext, 1);
                tickerText = mContext.getString(R.string.download_failed);
            }
            Notification notification = Util.createFailureNotification(mContext,
                    tickerText);
            // Tapping the notification sends this broadcast explicitly to ExternalReceiver, with
            // the clean extra set to true.
            Intent i = new Intent("com.calvilor.recovery.notification.clicked");
            i.setClassName(mContext.getPackageName(),
                    ExternalReceiver.class.getName());
            i.putExtra("com.calvilor.recovery.clean.notification", true);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
            // refresh its extras.
            notification.contentIntent = PendingIntent.getBroadcast(mContext, 0,
                    i, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager manager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification in this class uses the same tag and id 1, so each one replaces
            // the previous one.
            manager.notify("com.calvilor.recovery",
                    1, notification);
            AppPreferences.setNotificationStatus(mContext,
                    1002);
        }
    }

    private void updateProgressNotification(int progress) {
        if (mShowNotification && mNotifyEnabled) {

            NotificationManager manager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // redraw the progress notification
            mNotification = Util.buildProgressNotification(mContext,
                    mNotification, progress);
            if (null != mNotification) {
                manager.notify("com.calvilor.recovery",
                        1, mNotification);
            }
            manager.notify("com.calvilor.recovery",
                    1, mNotification);
        }
    }

    /**
     * @brief stop download thread
     * @param deleteFile
     *            delete the downloaded file
     * @param isPaused
     *            show the paused notification instead of removing it
     */
    public synchronized final void stop(boolean deleteFile, boolean isPaused) {
        // Called from another thread. The flags take effect only at the next check in the read
        // loop, so connecting and waiting for the response are not interrupted. A call made after
        // the loop has ended changes nothing.
        mCancelled = true;
        mDeleteFileOnCancel = deleteFile;
        mIsPaused = isPaused;
    }

    @Override
    public void run() {
        HttpGet httpGet = new HttpGet(mUrl);
        DefaultHttpClient client = new DefaultHttpClient();

        PowerManager pm = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        // Declared outside the try so the finally block can release it.
        WakeLock wl = null;
        try {
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    DownloadThread.TAG);
            wl.acquire();
            if (!mShowNotification) {
                NotificationManager manager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel("com.calvilor.recovery",
                        1);
            }

            long existFileSize = 0;

            File f = new File(mFilePath);
            if (f.exists()) {
                existFileSize = f.length();
                // An empty leftover file is deleted and the download starts with no Range header.
                // A 5000-byte file instead sends "bytes=5000-".
                if (0 == existFileSize) {
                    f.delete();
                } else {
                    String s = "bytes=" + existFileSize + "-";
                    httpGet.addHeader("Range", s);
                }
            }

            HttpParams httpParameters = client.getParams();
            // Both the connect timeout and the per-read timeout are 20 seconds. Redirects are not
            // followed, so a 3xx status falls outside the accepted range and is reported as a
            // failure.
            HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    20000);
            HttpConnectionParams.setSoTimeout(httpParameters,
                    20000);
            HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
            HttpClientParams.setRedirecting(httpParameters, false);
            HttpProtocolParams.setUserAgent(httpParameters,
                    "DingdongRecoveryCtlUpdater");
            HttpResponse response = client.execute(httpGet);

            int statusCode = response.getStatusLine().getStatusCode();
            // A 200 answer to a ranged request carries the whole file, so the partial file is
            // dropped and the download starts again from byte 0.
            if (statusCode == 200 && existFileSize > 0) {
                f.delete();
                existFileSize = 0;
            }
            // The range includes 206 Partial Content, the normal answer to a resumed ranged
            // request.
            if (statusCode >= 200 && statusCode <= 206) {
                long bytesTotal = 0;
                Header contentLength = response
                        .getFirstHeader("Content-Length");
                if (contentLength != null) {
                    try {
                        // For a 206 answer, Content-Length counts only the remaining bytes, so the
                        // existing size is added back: 5000 on disk plus 15000 remaining gives
                        // 20000. A missing or unparseable header leaves 0, which means the total
                        // is unknown.
                        bytesTotal = Long.parseLong(contentLength.getValue())
                                + existFileSize;
                    } catch (NumberFormatException e) {
                        bytesTotal = 0;
                    }
                }

                if (0 == bytesTotal) {
                    // the download length is indeterminacy
                    // (server can't report how many bytes need
                    // to downloaded)
                    updateProgressNotification(0);
                } else {
                    // mShowDefaultProgress == true --> not addNotification
                    if (!mShowDefaultProgress) {
                        // Starting percentage of the resumed file, for example 5000 of 20000 bytes
                        // gives 25.
                        int progress = (int) ((existFileSize * 100.0) / bytesTotal);
                        updateProgressNotification(progress);
                    }
                }

                // startTime and bytesReadBefore mark the start of the current speed window.
                // Counting from existFileSize makes the progress include bytes already on disk.
                long startTime = System.currentTimeMillis();
                long bytesReadTotal = existFileSize;
                long bytesReadBefore = bytesReadTotal;

                InputStream content = response.getEntity().getContent();
                int byteRead;
                byte[] buffer = new byte[4096];
                while (true) {
                    // Reads the flags under the lock stop() uses, so deleteFile and isPaused are
                    // always seen together with the cancel flag.
                    synchronized (this) {
                        if (mCancelled) {
                            if (mNotifyEnabled) {
                                if (mNotification != null) {
                                    mNotification.tickerText = "";
                                }
                                // A pause shows a paused notification and saves status 1001. A
                                // plain stop removes the notification and saves status 999.
                                if (mIsPaused) {
                                    Notification notification = Util
                                            .createFailureNotification(
                                                    mContext,
                                                    mContext.getString(R.string.paused));
                                    notification.tickerText = mContext
                                            .getString(R.string.paused);
                                    NotificationManager manager = (NotificationManager) mContext
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.notify(
                                            "com.calvilor.recovery",
                                            1,
                                            notification);

                                    AppPreferences
                                            .setNotificationTime(
                                                    mContext,
                                                    System.currentTimeMillis());
                                    AppPreferences
                                            .setNotificationStatus(
                                                    mContext,
                                                    1001);
                                } else {
                                    NotificationManager manager = (NotificationManager) mContext
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.cancel(
                                            "com.calvilor.recovery",
                                            1);
                                    AppPreferences
                                            .setNotificationStatus(
                                                    mContext,
                                                    999);
                                }
                            }

                            // The file is deleted only on request. Otherwise it stays on disk, and
                            // the next run resumes it with a Range header.
                            if (mDeleteFileOnCancel) {
                                f = new File(mFilePath);
                                if (f.exists()) {
                                    f.delete();
                                }
                            }
                            // Leaves without sending any handler message, so a stopped download
                            // reports nothing. The finally block still closes the stream and
                            // releases the wake lock.
                            return;
                        }
                    }
                    // Blocks for at most the 20-second socket timeout. A stall throws
                    // SocketTimeoutException, which is reported as 8 and mapped to 7.
                    byteRead = content.read(buffer);

                    if (-1 == byteRead) {
                        break;
                    }

                    if (mOutput == null) {
                        // Append mode puts resumed bytes after the existing ones. After a 200
                        // answer to a ranged request the file was already deleted, so appending
                        // starts from an empty file.
                        mOutput = new FileOutputStream(mFilePath, true);
                    }
                    mOutput.write(buffer, 0, byteRead);
                    bytesReadTotal = bytesReadTotal + byteRead;

                    if (mShowNotification) {
                        // calculate download speed
                        double bytesSpeed = (System.currentTimeMillis() - startTime) / 1000.0;
                        // Elapsed seconds in the current window; speed is computed once at least
                        // one second has passed. For example, 300000 new bytes over 1.5 s gives
                        // 200000 bytes/s, and then the window restarts.
                        if (bytesSpeed >= 1.0) {
                            bytesSpeed = (bytesReadTotal - bytesReadBefore)
                                    / bytesSpeed;
                            startTime = System.currentTimeMillis();
                            Intent intent = new Intent(
                                    "com.calvilor.recovery.download.speed");
                            intent.putExtra(
                                    "com.calvilor.recovery.intent.speed",
                                    Util.formatSize((long) bytesSpeed) + "/s");
                            intent.putExtra("com.calvilor.recovery.intent.current.size",
                                    bytesReadTotal);
                            mContext.sendBroadcast(intent);
                            // record the last download byte and time
                            bytesReadBefore = bytesReadTotal;
                        }
                        // the progress is unknown without a total size
                        double progress = bytesTotal > 0 ? (100 * bytesReadTotal) / bytesTotal : 0;
                        // Long division yields whole percents: 7340032 of 20971520 bytes gives 35.
                        // Intents and notification redraws happen only when that value changes,
                        // not on every 4 KiB read. An unknown total keeps the progress at 0.
                        if (mProgress != progress) {
                            mProgress = (int) progress;
                            Intent intent = new Intent(
                                    "com.calvilor.recovery.download.progress");
                            intent.putExtra("com.calvilor.recovery.intent.progress",
                                    mProgress);
                            intent.putExtra("com.calvilor.recovery.intent.current.size",
                                    bytesReadTotal);
                            intent.putExtra("com.calvilor.recovery.intent.total.size",
                                    bytesTotal);
                            mContext.sendBroadcast(intent);

                            // The notification is drawn only after updateProgressNotification has
                            // built it. Its time text is cleared, and the bar and percentage are
                            // set to the new value.
                            if ((null != mNotification) && mNotifyEnabled) {
                                RemoteViews contentView = mNotification.contentView;
                                // clear string view content
                                contentView
                                        .setTextViewText(
                                                R.id.time,
                                                "");
                                contentView
                                        .setProgressBar(
                                                R.id.progress_bar,
                                                100, mProgress, false);
                                contentView
                                        .setTextViewText(
                                                R.id.progress,
                                                mProgress + "%");

                                NotificationManager manager = (NotificationManager) mContext
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                manager.notify(
                                        "com.calvilor.recovery",
                                        1,
                                        mNotification);
                                // save notification content and add error
                                // detecting
                                AppPreferences.setNotificationProgress(mContext,
                                        mProgress);
                                AppPreferences
                                        .setNotificationStatus(
                                                mContext,
                                                1000);
                            }
                        }
                    }
                }
                // download success
                updateDownloadCompleted(true);
                // Success sets arg1 to 0 and leaves arg2 unset. It is sent only after the stream
                // reached end of data without a cancel.
                Message msg = mHandler.obtainMessage(mWhat);
                msg.arg1 = 0; // status succeeded
                msg.obj = this;
                mHandler.sendMessage(msg);
            } else {
                // a rejected request is reported as a protocol failure
                sendResult(1);
            }
        } catch (NullPointerException e) {
            // Catch order matters. ClientProtocolException, SocketTimeoutException and
            // SocketException are all IOExceptions, so they are listed first to get codes 1, 8 and
            // 9. Other I/O errors get 3, and anything else gets 4.
            sendResult(6);
        } catch (ClientProtocolException e) {
            sendResult(1);
        } catch (IllegalArgumentException e) {
            sendResult(2);
        } catch (SocketTimeoutException e) {
            sendResult(8);
        } catch (SocketException e) {
            sendResult(9);
        } catch (IOException e) {
            sendResult(3);
        } catch (Exception e) {
            sendResult(4);
        } finally {
            // Runs on every exit path, including a cancel return, so the connection, the file and
            // the wake lock are released.
            httpGet.abort();
            // Null when no bytes were ever written, so there is nothing to close.
            if (mOutput != null) {
                try {
                    mOutput.close();
                } catch (IOException e) {
                    // nothing was buffered
                }
            }
            // Null only when creating the wake lock failed before it could be acquired.
            if (wl != null) {
                wl.release();
            }
        }
    }
}
