/*
 * Tests the main menu's start-up sequence: the user agreement dialog, the root check with its help
 * and retry paths, the recovery-info query and what it stores, the unlock prompt, network failures
 * and the app update dialog. Each test builds the menu with Robolectric, then waits for a dialog
 * or view, clicks it and checks the preferences and RecoveryInfo values the app stored. Several
 * tests change the environment first (device model, network, a system property, the su binary).
 * Tests that move su aside rename it back in finally, so later tests still see it.
 */
package com.calvilor.recovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.calvilor.recovery.config.ConfigManager;
import com.calvilor.recovery.config.UpdateInfo;
import com.calvilor.recovery.ui.AboutActivity;
import com.calvilor.recovery.ui.MainMenuActivity;
import com.calvilor.recovery.ui.RecoverySpecActivity;
import com.calvilor.recovery.ui.RecoveryToolsActivity;
import com.calvilor.recovery.ui.SettingActivity;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.widget.UserAgreementDialog;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

/** From launch to the main menu: agreement, root check, recovery-info query, app update. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTest {
    /**
     * The recovery digest check hashes the image in this directory, so replacing that image
     * changes the expected digest.
     */
    private static final File SERVED = new File("stubs/server/data/files/recovery");

    /**
     * Many tests treat this dialog's appearance as the sign that the root check and the
     * recovery-info query have both finished.
     */
    private Dialog waitForUpdateDialog() {
        return waitForDialog(R.string.checked_new_software_version);
    }

    @Test
    public void agreementIsAskedOnceAndAcceptingMovesOnToTheRootCheck() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitFor(() -> latestDialog() instanceof UserAgreementDialog);
        Dialog agreement = latestDialog();
        WebView web = agreement.findViewById(R.id.useragreement_webview);
        // The agreement text must come from the app's bundled asset, read back through the WebView
        // shadow's last loaded URL.
        assertEquals("file:///android_asset/dialog_user_agreement.html", shadowOf(web).getLastLoadedUrl());
        click(agreement, R.id.accept);
        assertTrue(AppPreferences.isUserAgreed(app));
        assertTrue(shown(menu, R.id.apply_for_root_picture));

        // Acceptance is stored in preferences, so a menu built afterwards must skip the agreement
        // and go straight to the root check.
        MainMenuActivity second = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertNull(latestDialog());
        assertTrue(shown(second, R.id.apply_for_root_picture));
    }

    @Test
    public void recreatedMenuShowsItsOwnAgreementAndUpdateDialogs() {
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        waitFor(() -> latestDialog() instanceof UserAgreementDialog);
        // Recreating destroys the first instance, so the wait also requires the dialog to belong
        // to the new instance and not just be an agreement dialog.
        menu.recreate();
        waitFor(() -> latestDialog() instanceof UserAgreementDialog && latestDialog().getOwnerActivity() == menu.get());
        click(latestDialog(), R.id.accept);
        waitForUpdateDialog();
        menu.recreate();
        // After the second recreation the update dialog must be shown again, owned by the new
        // instance; cancelling it then leads to the main menu.
        waitFor(() -> latestDialog() != null && latestDialog().getOwnerActivity() == menu.get());
        click(latestDialog(), R.id.cancel);
        waitFor(() -> shown(menu.get(), R.id.main_menu_item_install));
    }

    @Test
    public void rejectingTheAgreementExitsTheApp() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        waitFor(() -> latestDialog() instanceof UserAgreementDialog);
        Dialog agreement = latestDialog();
        // Rejecting exits the app, so the click runs inside expectExit; afterwards nothing may be
        // stored as agreed and the menu must be finishing.
        expectExit(() -> click(agreement, R.id.reject));
        assertFalse(AppPreferences.isUserAgreed(app));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void rootedPhoneIsQueriedAndReachesTheMainMenu() throws Exception {
        MainMenuActivity menu = launchAgreed();
        Dialog update = waitForUpdateDialog();
        // Both the recovery-info query and the app-version check must have gone over HTTPS before
        // the update dialog appears.
        assertFetchedOverHttps("/romflashservice/queryrecoveryinfo");
        assertFetchedOverHttps("/recovery/app_version");
        assertEquals("http://files.example/recovery/calvi_one.img", RecoveryInfo.getRecoveryUri(app));
        assertEquals(204800, RecoveryInfo.getRecoverySize(app));
        // The stored recovery data comes from the query answer: size 204800, the MD5 of the image
        // file, and dd commands in which %s is the image file and PARTITION is the other side.
        assertEquals(md5(new File(SERVED, "calvi_one.img")), RecoveryInfo.getRecoveryDigest(app));
        assertEquals("dd if=%s of=" + PARTITION, RecoveryInfo.getFlashCmd(app));
        assertEquals("dd if=" + PARTITION + " of=%s", RecoveryInfo.getBackupCmd(app));

        click(update, R.id.cancel);
        waitFor(() -> shown(menu, R.id.main_menu_item_install));
        assertTrue(AppPreferences.isSupportPhone(app));
        // items and opened are parallel arrays: clicking items[i] must start opened[i], for
        // example the tool item starts RecoveryToolsActivity.
        int[] items = {R.id.main_menu_item_install, R.id.main_menu_item_tool, R.id.main_menu_item_setting,
                R.id.main_menu_item_about};
        Class<?>[] opened = {RecoverySpecActivity.class, RecoveryToolsActivity.class, SettingActivity.class,
                AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            click(menu, items[i]);
            assertEquals(opened[i].getName(), nextStarted(menu).getComponent().getClassName());
        }
    }

    @Test
    public void refusedRootShowsItsScreenAndRetryJudgesAgain() throws Exception {
        // Root is refused for the first check and allowed before the retry, so reaching the update
        // dialog shows that retry runs the root check again instead of reusing the first answer.
        refuseRoot(true);
        MainMenuActivity menu = launchAgreed();
        waitFor(() -> shown(menu, R.id.retry_get_root_permission));
        refuseRoot(false);
        click(menu, R.id.retry_get_root_permission);
        waitForUpdateDialog();
    }

    @Test
    public void rootHelpDownloadsTheRootAppAndOffersTheInstallerAlsoOnTheRecreatedScreen() throws Exception {
        refuseRoot(true);
        ActivityController<MainMenuActivity> menu = launchAgreedController();
        // The second pass recreates the menu and checks that the help button still works there and
        // that its progress dialog belongs to the new instance.
        for (int i = 0; i < 2; i++) {
            if (i > 0) menu.recreate();
            waitFor(() -> shown(menu.get(), R.id.app_failed_help));
            click(menu.get(), R.id.app_failed_help);
            assertEquals(app.getString(R.string.download_rootapp), text(latestDialog(), R.id.progre_dialog_title));
            assertSame(menu.get(), latestDialog().getOwnerActivity());
            assertDownloadedAndInstalled(menu.get(), R.string.install_easyroot, "dingdong/DingDongRoot.apk", "DingDongRoot.apk");
        }
    }

    @Test
    public void phoneRootHelpShowsAFailedDownloadAndDownloadsTheRootAppAlsoOnTheRecreatedScreen() throws Exception {
        // With su moved aside the phone counts as unrooted, which brings up the root-failed help
        // instead of the refused-root screen.
        new File("/system/xbin/su").renameTo(new File("/system/xbin/su.off"));
        try {
            ActivityController<MainMenuActivity> menu = launchAgreedController();
            waitFor(() -> shown(menu.get(), R.id.root_failed_help));
            // A download-failure broadcast must change this screen's failure text to
            // network_unstable.
            broadcastDownloadFailure(4);
            waitFor(() -> app.getString(R.string.network_unstable).equals(text(menu.get(), R.id.phone_root_failed)));
            for (int i = 0; i < 2; i++) {
                if (i > 0) menu.recreate();
                waitFor(() -> shown(menu.get(), R.id.root_failed_help));
                click(menu.get(), R.id.root_failed_help);
                assertSame(menu.get(), latestDialog().getOwnerActivity());
                assertDownloadedAndInstalled(menu.get(), R.string.install_easyroot, "dingdong/DingDongRoot.apk", "DingDongRoot.apk");
            }
        } finally {
            new File("/system/xbin/su.off").renameTo(new File("/system/xbin/su"));
        }
    }

    @Test
    public void rootHelpLaunchesAnInstalledRootApp() throws Exception {
        ComponentName easyroot = new ComponentName("com.calvilor.easyroot", "com.calvilor.easyroot.Main");
        // Registering an activity with a MAIN/LAUNCHER filter makes the package manager report the
        // root app as installed, so the help must start that activity instead of downloading.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(easyroot);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(easyroot, launcher);
        new File("/system/xbin/su").renameTo(new File("/system/xbin/su.off"));
        try {
            MainMenuActivity menu = launchAgreed();
            waitFor(() -> shown(menu, R.id.root_failed_help));
            click(menu, R.id.root_failed_help);
            assertEquals(easyroot, nextStarted(menu).getComponent());
        } finally {
            new File("/system/xbin/su.off").renameTo(new File("/system/xbin/su"));
        }
    }

    @Test
    public void unknownModelIsStoredAsNotSupportedAndGoesOn() throws Exception {
        // An unknown model must store failed code 101 and no support, yet start-up still reaches
        // the update dialog.
        setModel("Nokia 3310");
        launchAgreed();
        waitForUpdateDialog();
        assertEquals(101, AppPreferences.getFailedCode(app));
        assertFalse(AppPreferences.isSupportPhone(app));
        // An empty JSON answer must be rejected by saveFromJson, since it carries no recovery
        // data.
        assertFalse("an answer without recovery data", RecoveryInfo.saveFromJson(app, new JSONObject()));
    }

    @Test
    public void buildThatTheAnswerListsAmongSeveralIsSupported() throws Exception {
        setModel("Calvi Beta");
        launchAgreed();
        waitForUpdateDialog();
        // The model counts as supported only if the stored support flag is true after the query.
        assertTrue(AppPreferences.isSupportPhone(app));
    }

    @Test
    public void lockedModelAsksToUnlock() throws Exception {
        setModel("Calvi Lock");
        MainMenuActivity menu = launchAgreed();
        // A locked model shows unlock and lock buttons: unlock opens a VIEW intent for the model's
        // unlock page, and the lock button moves on to the update check.
        waitFor(() -> shown(menu, R.id.unlockBtn));
        click(menu, R.id.unlockBtn);
        Intent unlock = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, unlock.getAction());
        assertEquals("http://files.example/unlock/calvi_lock.html", unlock.getDataString());
        click(menu, R.id.lockBtn);
        waitForUpdateDialog();
    }

    @Test
    public void failedQueryShowsNetworkErrorWhoseRetryQueriesAgain() {
        // Pointing the query URL property at a local address where the query fails brings up the
        // network error screen, and no recovery URI is stored.
        ShadowSystemProperties.override("baiduromflash.url", "http://localhost:9/romflashservice/queryrecoveryinfo");
        MainMenuActivity menu = launchAgreed();
        waitFor(() -> shown(menu, R.id.network_retry));
        assertEquals(app.getString(R.string.fetch_info_error_warning), text(menu, R.id.can_not_connect_network));
        assertEquals("", RecoveryInfo.getRecoveryUri(app));
        // After the property is cleared, the retry's query succeeds, as the stored recovery URI
        // shows.
        ShadowSystemProperties.override("baiduromflash.url", "");
        click(menu, R.id.network_retry);
        waitForUpdateDialog();
        assertEquals("http://files.example/recovery/calvi_one.img", RecoveryInfo.getRecoveryUri(app));
    }

    @Test
    public void ignoringTheFailedQueryGoesOnToTheUpdateCheck() {
        ShadowSystemProperties.override("baiduromflash.url", "http://localhost:9/romflashservice/queryrecoveryinfo");
        MainMenuActivity menu = launchAgreed();
        waitFor(() -> shown(menu, R.id.network_ignore));
        // Ignoring the failure must not stop start-up; the update check still runs.
        click(menu, R.id.network_ignore);
        waitForUpdateDialog();
    }

    @Test
    public void withoutNetworkTheQueryWaitsAndIgnoreOpensTheMainMenu() {
        // With neither network available, the stored activity status must be 1004 and ignore goes
        // straight to the main menu without an update dialog. The menu then finds the by-name
        // partition itself, storing support and the flash command without any query answer.
        setNetwork(false, false);
        MainMenuActivity menu = launchAgreed();
        waitFor(() -> shown(menu, R.id.network_ignore));
        assertEquals(AppPreferences.getActivityStatus(app), 1004);
        click(menu, R.id.network_ignore);
        waitFor(() -> shown(menu, R.id.main_menu_item_install));
        assertTrue("the main menu detects the by-name partition", AppPreferences.isSupportPhone(app));
        assertEquals("dd if=%s of=" + PARTITION, RecoveryInfo.getFlashCmd(app));
    }

    @Test
    public void appUpdateDownloadsTheNewVersionAndOffersTheInstaller() throws Exception {
        MainMenuActivity menu = launchAgreed();
        Dialog update = waitForUpdateDialog();
        // The title is the resource string followed by a space and the new version name.
        assertEquals(app.getString(R.string.checked_new_software_version) + " 1.1", text(update, R.id.title));
        assertTrue(text(update, R.id.message).startsWith("Flashes faster"));
        click(update, R.id.ok);
        // Accepting the update downloads the new APK and offers its installer through the shared
        // helper.
        assertDownloadedAndInstalled(menu, R.string.install_new_software, "DingdongToolbox.apk", "DingdongToolbox.apk");
    }

    @Test
    public void sameVersionSaysNewestAndGoesOn() {
        // With every listed version code set to 1, the check is expected to find nothing newer: no
        // dialog appears, the menu opens and a toast says the app is up to date.
        for (Object info : ConfigManager.getInstance(app).getAppVersions()) {
            ((UpdateInfo) info).code = 1;
        }
        MainMenuActivity menu = launchAgreed();
        waitFor(() -> shown(menu, R.id.main_menu_item_install));
        assertEquals(app.getString(R.string.toast_app_update_already_newest), toast());
    }
}
