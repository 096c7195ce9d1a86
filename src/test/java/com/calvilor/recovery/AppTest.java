/*
 * Base class for the app's Robolectric tests. The @Before method starts MakerServer, resets static
 * fields of the app's classes, grants a permission and mounts external storage. It also connects
 * Wi-Fi and mobile, creates a fresh workspace with registered disk stats, lets su grant root and
 * writes the model. The @After method waits for app threads and removes the workspace. waitFor
 * drives the main looper and the started services together, and the other helpers read views,
 * toasts and dialogs or assert on downloads, installer intents and recorded reboots.
 */
package com.calvilor.recovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvilor.recovery.service.FlashService;
import com.calvilor.recovery.ui.MainMenuActivity;
import com.calvilor.recovery.ui.root.ApplyRootScreen;
import com.calvilor.recovery.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import stubs.MakerServer;

/**
 * Sets up the phone's state as the stand-ins give it (storage mounted, Wi-Fi connected, a fresh
 * workspace, su granting root, the maker's servers up) and clears the app's static state that a
 * process restart would clear.
 */
public abstract class AppTest {
    /**
     * Directory shared with su in tests. A refuse file inside it makes su refuse root, and
     * assertRebootRecorded reads su's reboot commands back from a reboots file.
     */
    protected static final File SU_STATE = new File("/tmp/su-stand-in");
    protected static final File PARTITION = new File("/dev/block/platform/stub/by-name/recovery");
    protected Application app;
    protected String workspace;
    protected FlashService service;

    @Before
    public void phoneAndServers() throws Exception {
        MakerServer.start();
        // The request log is cleared after start, so assertFetchedOverHttps only sees requests
        // made during this test.
        MakerServer.requested.clear();
        for (String name : new String[] {"ui.ApplicationManager", "ui.DownloadingRecoveryActivity",
                "ui.FlashingLocalRecoveryActivity", "ui.WelcomeActivity", "ui.root.AppNotRootScreen",
                "ui.root.UserAgreementView", "ui.root.ApplyRootScreen", "ui.root.AppUpdatePage",
                "ui.root.ServerConfigPage", "ui.root.PhoneNotRootScreen", "config.ConfigManager",
                "update.WelcomeAdManager", "utils.ActivityStatusHolder", "image.ImageLoader"}) {
            // Each listed class is loaded by name, and its static, non-final reference fields
            // other than Object and String are reset. Maps are emptied in place, executor services
            // are kept, and everything else is set to null. For example,
            // UserAgreementView.sharedDialog becomes null, so a dialog owned by an earlier test's
            // activity is never reused.
            for (Field f : Class.forName("com.calvilor.recovery." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && f.getType() != Object.class && f.getType() != String.class) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof Map) ((Map<?, ?>) f.get(null)).clear();
                    else if (!(f.get(null) instanceof ExecutorService)) f.set(null, null);
                }
            }
        }
        // This flag is reset through its setter rather than by the loop above.
        ApplyRootScreen.setSkipJudge(false);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setNetwork(true, true);
        workspace = Files.createTempDirectory("workspace").toFile() + "/";
        AppPreferences.setCurrentWorkspace(app, workspace);
        // StatFs for the workspace reports 100000 blocks, with 50000 free and 50000 available, so
        // half the space is free.
        ShadowStatFs.registerStats(new File(workspace), 100000, 50000, 50000);
        refuseRoot(false);
        // Removing the reboot record makes assertRebootRecorded wait for a record written in this
        // test, not one left by an earlier test.
        new File(SU_STATE, "reboots").delete();
        setModel("Calvi One");
    }

    /**
     * Lets the app's own threads (splash, root judge, query, downloads) end before the next test,
     * so that none of them posts into it.
     */
    @After
    public void appThreadsEnd() throws Exception {
        // Only threads whose class belongs to the app package match, so app-defined Thread
        // subclasses are joined, each for at most 20 seconds. Plain Thread objects are not waited
        // for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.calvilor.recovery")) t.join(20000);
        }
        // Only files directly inside the workspace are removed. If a subdirectory remains, the
        // final delete returns false and the directory stays.
        File[] files = new File(workspace).listFiles();
        if (files != null) for (File f : files) f.delete();
        new File(workspace).delete();
    }

    /** Writes the phone's model into the stand-in's /system/build.prop. */
    protected static void setModel(String model) throws Exception {
        // The file is rewritten in place. The multiline pattern replaces every line starting with
        // ro.product.model=, and a file without such a line is written back unchanged.
        File prop = new File("/system/build.prop");
        Files.writeString(prop.toPath(), Files.readString(prop.toPath())
                .replaceAll("(?m)^ro\\.product\\.model=.*$", "ro.product.model=" + model));
    }

    /** Runs the action, which must end the app through System.exit; the JVM stays alive. */
    protected static void expectExit(Runnable action) {
        // The temporary security manager allows every permission but turns System.exit into a
        // SecurityException carrying the status. That exception unwinds action.run without
        // stopping the JVM.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // The SecurityException handler does not catch this AssertionError, so an action that
            // returns normally fails the test.
            throw new AssertionError("the app did not exit");
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            // The previous manager is put back even when the assertion fires, so later tests run
            // under it again.
            System.setSecurityManager(old);
        }
    }

    /** Hands the services that the app started to one FlashService, as the system would. */
    protected void runServices() {
        // The started-service queue is drained in order. One FlashService is created on the first
        // intent and kept in the field, so later intents in the same test reach the same instance,
        // all with startId 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(FlashService.class).create().get();
            service.onStartCommand(i, 0, 1);
        }
    }

    /** Text of the custom toast on screen, or null. */
    protected String toast() {
        // Idling first lets a pending toast reach the window manager. If several windows contain
        // toast_text, the text of the last one scanned is returned.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        String text = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View t = v.findViewById(R.id.toast_text);
            if (t != null) text = ((TextView) t).getText().toString();
        }
        return text;
    }

    protected void setNetwork(boolean wifi, boolean mobile) {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both connection types are set on every call, so setNetwork(false, true) leaves only
        // mobile connected.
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
        // mkdirs creates the directory if it is missing; whether the marker file exists is all
        // that decides refusal.
        SU_STATE.mkdirs();
        File marker = new File(SU_STATE, "refuse");
        if (refuse) marker.createNewFile(); else marker.delete();
    }

    /** Runs the main looper and the started services until the condition holds, for at most 20 seconds. */
    protected void waitFor(BooleanSupplier condition) {
        // Each round idles the main looper, then runs started services, then checks the condition,
        // so a service started by a posted task is run in the same round. The timeout assertion
        // comes after the check, so a condition that becomes true at the deadline still passes.
        // Rounds are 20 ms apart.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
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
        // Unlike the activity overload, this makes no visibility check, and a missing id throws
        // NullPointerException.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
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
        // Dismissed dialogs count as none, so callers see null after a dialog closes.
        return d != null && d.isShowing() ? d : null;
    }

    /** Opens the main menu with the agreement already accepted. */
    protected MainMenuActivity launchAgreed() {
        return launchAgreedController().get();
    }

    /** Opens the main menu with the agreement already accepted, keeping its controller for recreate(). */
    protected ActivityController<MainMenuActivity> launchAgreedController() {
        // Storing the agreement before setup lets UserAgreementView.onShow finish at once with
        // status 1002, so the agreement dialog is never shown.
        AppPreferences.setUserAgreed(app);
        return Robolectric.buildActivity(MainMenuActivity.class).setup();
    }

    /** Waits for a dialog whose title starts with the string and returns it. */
    protected Dialog waitForDialog(int titleRes) {
        String title = app.getString(titleRes);
        // A dialog may lack a title view, so its presence is checked before its text is read;
        // startsWith lets longer titles match.
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.title) != null
                && text(latestDialog(), R.id.title).startsWith(title));
        return latestDialog();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the stand-in su to record "reboot recovery". */
    protected void assertRebootRecorded() throws Exception {
        File reboots = new File(SU_STATE, "reboots");
        waitFor(reboots::exists);
        // Setup deleted the file, so this exact text means exactly one reboot recovery was
        // recorded in this test.
        assertEquals("reboot recovery\n", Files.readString(reboots.toPath()));
    }

    /**
     * Waits for the install dialog that follows an APK download, checks the download against the
     * file the stand-in serves, confirms, and checks that the installer was asked for it.
     */
    protected void assertDownloadedAndInstalled(Activity activity, int dialogTitle, String served, String apk)
            throws Exception {
        Dialog install = waitForDialog(dialogTitle);
        // The server fetch is checked before the bytes are compared, and the dialog is confirmed
        // only after both checks pass.
        assertFetchedOverHttps("/recovery/" + served);
        assertArrayEquals(bytes(new File("stubs/server/data/files/recovery", served)), bytes(new File(workspace, apk)));
        click(install, R.id.ok);
        assertInstallerOpened(activity, apk);
    }

    /** Broadcasts what FlashService broadcasts when a download fails with the given code. */
    protected void broadcastDownloadFailure(int code) {
        // Result 1 is nonzero, so DownloadingRecoveryReceiver takes its failure branch and maps
        // the code through Util.getErrorMessageRes.
        app.sendBroadcast(new Intent("com.calvilor.recovery.download.complete")
                .putExtra("com.calvilor.recovery.intent.result", 1)
                .putExtra("com.calvilor.recovery.intent.result.extra", code));
    }

    /** Checks that the app fetched the path from the server stand-in, and only over https. */
    protected static void assertFetchedOverHttps(String path) {
        // At least one https request must end with the path, and no plain http request may.
        assertTrue(path, MakerServer.requested.stream().anyMatch(r -> r.startsWith("https://") && r.endsWith(path)));
        assertTrue(path, MakerServer.requested.stream().noneMatch(r -> r.startsWith("http://") && r.endsWith(path)));
    }

    /** Checks that the activity asked the package installer (request 200) for the APK in the workspace. */
    protected void assertInstallerOpened(Activity activity, String apk) {
        ShadowActivity.IntentForResult installer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, installer.requestCode);
        assertEquals(Intent.ACTION_VIEW, installer.intent.getAction());
        assertEquals("application/vnd.android.package-archive", installer.intent.getType());
        assertEquals(workspace + apk, installer.intent.getData().getPath());
    }

    protected static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    protected static String md5(File f) throws Exception {
        // Signum 1 makes the digest an unsigned number, and %032x pads with leading zeros, so the
        // result always has 32 hex digits.
        return String.format("%032x", new java.math.BigInteger(1,
                java.security.MessageDigest.getInstance("MD5").digest(bytes(f))));
    }
}
