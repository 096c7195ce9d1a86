/*
 * Computes a file's message digest on its own thread and reports to a handler whether it matches
 * an expected hex string. run() calls computeDigest(), which reads the file in 1 MiB chunks and
 * can broadcast whole-percent progress along the way. The result is sent as one message with what
 * 4, where arg1 is 1 for a match and 0 otherwise. cancel() sets a flag that is checked under the
 * object's lock before each chunk and before the message is sent.
 */
package com.calvilor.recovery.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calvilor.recovery.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestVerifier extends Thread {
    private static final String TAG = DigestVerifier.class.getSimpleName();

    /**
     * One 1 MiB buffer per instance, reused for every read of the file.
     */
    private final byte[] buffer = new byte[1024 * 1024];

    private Context mContext;
    private Handler mHandler;
    private String mFilePath;
    private String mAlgorithm;
    private String mExpectedDigest;
    /**
     * Guarded by this object's monitor; written by cancel() and read by the worker thread.
     */
    private boolean mCancelled;

    // broadcast the verify progress
    private boolean mSendProgress = false;
    // Message What
    private int mMessageWhat;
    // the last progress result sent out
    private int mLastProgress = 0;

    public DigestVerifier(Context context, Handler handler, String filePath,
            String algorithm, String expectedDigest, boolean sendProgress) {
        mCancelled = false;
        mContext = context;
        mHandler = handler;
        mFilePath = filePath;
        mAlgorithm = algorithm;
        mExpectedDigest = expectedDigest;
        // The message code is fixed at 4, and arg1 and obj are filled in only after the digest is
        // known.
        mMessageWhat = 4;
        mSendProgress = sendProgress;
    }

    @Override
    public void run() {
        Message msg = mHandler.obtainMessage(mMessageWhat);
        String digest = computeDigest(mFilePath, mAlgorithm, mSendProgress);

        // Holding the same lock as cancel() means that once cancel() returns, no result message
        // can be sent, even if the digest was already computed.
        synchronized (this) {
            if (!mCancelled) {
                // String.equals is case-sensitive, so the expected digest must use the same letter
                // case as Util.toHexString produces.
                msg.arg1 = (digest.equals(mExpectedDigest)) ? 1 : 0;
                // The verifier itself rides along as obj so the handler can tell which verifier
                // answered.
                msg.obj = this;
                mHandler.sendMessage(msg);
            }
        }
    }

    public final synchronized void cancel() {
        mCancelled = true;
    }

    /**
     * Returns the hex digest, or the initial empty value when the file is absent, the algorithm or
     * I/O fails, or the run is cancelled mid-read.
     */
    private String computeDigest(String filePath, String algorithm,
            boolean sendProgress) {
        String hexDigest = "";
        File f = new File(filePath);

        if (f.exists()) {
            long fileLen = f.length();
            long totalRead = 0;

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                MessageDigest md = MessageDigest
                        .getInstance(algorithm);
                int rc;
                // For an empty file the first read returns -1, so the loop body and its division
                // by fileLen never run.
                while ((rc = fis.read(buffer)) > 0) {
                    synchronized (this) {
                        if (mCancelled) {
                            return "";
                        }
                    }
                    totalRead += rc;
                    md.update(buffer, 0, rc);
                    if (sendProgress) {
                        // Long integer arithmetic gives whole percents: 3145728 bytes read of
                        // 10485760 is 314572800 / 10485760 = 30. A broadcast goes out only when
                        // that value changes.
                        double progress = ((100 * totalRead) / fileLen);
                        if (mLastProgress != progress) {
                            mLastProgress = (int) progress;
                            Intent intent = new Intent(
                                    "com.calvilor.recovery.digest.verify.progress");
                            intent.putExtra("com.calvilor.recovery.intent.progress",
                                    mLastProgress);
                            mContext.sendBroadcast(intent);

                        }
                    }

                }
                hexDigest = Util.toHexString(md.digest());
            } catch (FileNotFoundException e) {
                // the digest stays empty
            } catch (NoSuchAlgorithmException e) {
                // the digest stays empty
            } catch (IOException e) {
                // the digest stays empty
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        }
        return hexDigest;
    }
}
