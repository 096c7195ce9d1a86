package com.calvilor.recovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvilor.recovery.utils.AppPreferences;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.MakerServer;

/**
 * Sets up the phone's state as the stand-ins give it (storage mounted, Wi-Fi connected, a fresh
 * workspace, su granting root, the maker's servers up) and clears the app's static state that a
 * process restart would clear.
 */
public abstract class AppTest {
    protected static final File SU_STATE = new File("/tmp/su-stand-in");
    protected static final File PARTITION = new File("/dev/block/platform/stub/by-name/recovery");
    protected Application app;
    protected String workspace;

    @Before
    public void phoneAndServers() throws Exception {
        MakerServer.start();
        for (String name : new String[] {"ui.ApplicationManager", "ui.DownloadingRecoveryActivity",
                "ui.FlashingLocalRecoveryActivity", "ui.WelcomeActivity", "ui.root.AppNotRootScreen",
                "ui.root.ExitConfirmView", "ui.root.ApplyRootScreen", "ui.root.AppUpdatePage",
                "ui.root.ServerConfigPage", "ui.root.PhoneNotRootScreen", "config.ConfigManager",
                "update.WelcomeAdManager", "utils.ActivityStatusHolder"}) {
            for (Field f : Class.forName("com.calvilor.recovery." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && f.getType() != Object.class && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(true, true);
        workspace = Files.createTempDirectory("workspace").toFile() + "/";
        AppPreferences.setCurrentWorkspace(app, workspace);
        refuseRoot(false);
        new File(SU_STATE, "reboots").delete();
    }

    protected void setNetwork(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Makes the stand-in su refuse root (exit 1, nothing run) or grant it. */
    protected static void refuseRoot(boolean refuse) throws Exception {
        SU_STATE.mkdirs();
        File marker = new File(SU_STATE, "refuse");
        if (refuse) marker.createNewFile(); else marker.delete();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("view not shown", v != null && v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    protected static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }
}
