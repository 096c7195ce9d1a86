/*
 * Exercises the settings screen and the screens it leads to: the toggles and their stored
 * preferences, storage checks before managing images or changing folders, and the folder picker's
 * listing, navigation and save. The help and licence web views are checked through the URL they
 * load last. A notification-click broadcast must open the welcome screen in a new task, and must
 * cancel the notification only when the clean extra is set. listed waits for a picker listing of a
 * given size and fills its rows, so the tests can read entries and click them.
 */
package com.calvilor.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calvilor.recovery.ui.AboutActivity;
import com.calvilor.recovery.ui.ChangeDirActivity;
import com.calvilor.recovery.ui.DeleteRecoveryActivity;
import com.calvilor.recovery.ui.HelpActivity;
import com.calvilor.recovery.ui.SettingActivity;
import com.calvilor.recovery.ui.UserAgreementActivity;
import com.calvilor.recovery.ui.WelcomeActivity;
import com.calvilor.recovery.utils.AppPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings, change folder, help, about and licence, exit, notification click. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * Builds the activity and runs setup(), returning it already resumed.
     */
    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void settingsShowTheFolderToggleOptionsAndOpenTheirScreens() {
        SettingActivity settings = open(SettingActivity.class);
        // The folder label is the dir prefix followed by the workspace path, which ends in a
        // slash, as the picker test shows.
        assertEquals(app.getString(R.string.dir) + workspace, text(settings, R.id.current_dir));
        CheckBox wifiOnly = settings.findViewById(R.id.cb_wifi_only);
        // Wi-Fi-only starts checked and delete-after-success unchecked. Clicking the row, not the
        // box, flips both the box and the stored preference.
        assertTrue(wifiOnly.isChecked());
        click(settings, R.id.wifi_only);
        assertFalse(wifiOnly.isChecked());
        assertFalse(AppPreferences.isWifiOnlyDownload(app));
        click(settings, R.id.delete_recovery);
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_delete_recovery)).isChecked());
        assertTrue(AppPreferences.isDeleteWhenSucceed(app));

        // Rows and the screens they must start are paired by index.
        int[] rows = {R.id.manage_rom, R.id.change_dir, R.id.help_container};
        Class<?>[] opened = {DeleteRecoveryActivity.class, ChangeDirActivity.class, HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            assertEquals(opened[i].getName(), nextStarted(settings).getComponent().getClassName());
        }
        // Opening help also shows the get-help toast.
        assertEquals(app.getString(R.string.toast_get_help_info), toast());
        click(settings, R.id.ab_back_area);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void exitClosesEveryScreen() {
        AboutActivity about = open(AboutActivity.class);
        SettingActivity settings = open(SettingActivity.class);
        // Exit must finish every open screen, including the about screen opened earlier.
        expectExit(() -> click(settings, R.id.exit));
        assertTrue(about.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void manageAndChangeFolderCheckStorageAndWorkspace() {
        SettingActivity settings = open(SettingActivity.class);
        // With the workspace gone, manage refuses with the cannot-find toast. Once storage is
        // shared, both rows refuse with the used-as-disk toast, and nothing is started.
        new File(workspace).delete();
        click(settings, R.id.manage_rom);
        assertEquals(app.getString(R.string.toast_sdcard_err_cannot_find), toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        click(settings, R.id.change_dir);
        assertEquals(app.getString(R.string.toast_sdcard_err_used_as_udisk), toast());
        click(settings, R.id.manage_rom);
        assertEquals(app.getString(R.string.toast_sdcard_err_used_as_udisk), toast());
        assertNull(nextStarted(settings));
    }

    /**
     * Waits until the adapter holds count entries, then populates the rows so getChildAt returns
     * real views.
     */
    private ListView listed(ChangeDirActivity picker, int count) {
        ListView list = picker.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void changeFolderEntersSubfoldersGoesUpAndSavesTheChoice() throws Exception {
        // Four entries are made but only two are listed, since the hidden folder and the plain
        // file are left out. a_dir comes before b_dir.
        new File(workspace, "b_dir").mkdir();
        new File(workspace, "a_dir/inner").mkdirs();
        new File(workspace, ".hidden").mkdir();
        new File(workspace, "x.img").createNewFile();
        AppPreferences.setActivityStatus(app, 1150);
        ChangeDirActivity picker = open(ChangeDirActivity.class);
        ListView list = listed(picker, 2);
        assertEquals("a_dir", text(list.getChildAt(0), R.id.file_name));
        assertEquals("b_dir", text(list.getChildAt(1), R.id.file_name));
        // Entering a_dir lists its single subfolder and adds a_dir/ to the shown path.
        shadowOf(list).performItemClick(0);
        listed(picker, 1);
        assertEquals(app.getString(R.string.dir) + workspace + "a_dir/", text(picker, R.id.current_dir));
        click(picker, R.id.up);
        listed(picker, 2);
        shadowOf(list).performItemClick(1);
        waitFor(() -> text(picker, R.id.current_dir).endsWith("b_dir/"));
        click(picker, R.id.ok);
        // The choice is saved with a trailing slash, and the status moves from 1150 to 1008.
        assertEquals(workspace + "b_dir/", AppPreferences.getCurrentWorkspace(app));
        assertEquals(1008, AppPreferences.getActivityStatus(app));
        assertTrue(picker.isFinishing());

        // A new picker opens in the saved b_dir, which is empty. Cancel then leaves the stored
        // workspace unchanged.
        ChangeDirActivity cancelled = open(ChangeDirActivity.class);
        listed(cancelled, 0);
        click(cancelled, R.id.cancle);
        assertEquals(workspace + "b_dir/", AppPreferences.getCurrentWorkspace(app));
    }

    @Test
    public void goingUpBeforeASubfolderIsListedListsTheParent() {
        new File(workspace, "a_dir/inner").mkdirs();
        new File(workspace, "b_dir").mkdir();
        ChangeDirActivity picker = open(ChangeDirActivity.class);
        ListView list = listed(picker, 2);
        // The current adapter is kept, so the wait below can tell when a new listing replaces it.
        Object shown = list.getAdapter();
        shadowOf(list).performItemClick(0);
        // Up is clicked right after entering a_dir, before its listing arrives. The final listing
        // must be the parent's two entries, not a_dir's one.
        picker.findViewById(R.id.up).performClick();
        waitFor(() -> list.getAdapter() != shown);
        assertEquals(app.getString(R.string.dir) + workspace, text(picker, R.id.current_dir));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void folderWithNonAsciiNameIsRefused() {
        // A folder with a non-ASCII name is listed, but clicking it shows the invalid-name toast
        // and the picker stays in the workspace.
        new File(workspace, "\u6587\u4ef6").mkdir();
        ChangeDirActivity picker = open(ChangeDirActivity.class);
        ListView list = listed(picker, 1);
        shadowOf(list).performItemClick(0);
        assertEquals(app.getString(R.string.toast_dir_name_invalid), toast());
        assertEquals(app.getString(R.string.dir) + workspace, text(picker, R.id.current_dir));
    }

    @Test
    public void helpLoadsTheOnlinePageAndFallsBackToTheBundledOne() {
        HelpActivity help = open(HelpActivity.class);
        WebView web = help.findViewById(R.id.help_webview);
        assertEquals("http://docs.example/recovery/help.html", shadowOf(web).getLastLoadedUrl());
        // A load error for the online page must switch the view to the bundled help asset.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host not found", "http://docs.example/recovery/help.html");
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        click(help, R.id.ab_back_area);
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicence() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals(app.getString(R.string.version_name) + "1.0", text(about, R.id.version));
        click(about, R.id.user_agreement_btn);
        Intent licence = nextStarted(about);
        assertEquals(UserAgreementActivity.class.getName(), licence.getComponent().getClassName());
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, licence).setup().get();
        WebView web = agreement.findViewById(R.id.user_agreement_webview);
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(web).getLastLoadedUrl());
        click(agreement, R.id.ab_back_area);
        assertTrue(agreement.isFinishing());
        click(about, R.id.ab_back_area);
        assertTrue(about.isFinishing());
    }

    @Test
    public void notificationClickOpensTheAppAndCancelsTheNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with this tag and id 1 is posted first, so the two clicks below can be
        // checked against it.
        nm.notify("com.calvilor.recovery", 1, new Notification());
        app.sendBroadcast(new Intent("com.calvilor.recovery.notification.clicked").setPackage(app.getPackageName()));
        waitFor(() -> true);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Without the clean extra the notification is left in place. The second broadcast sets it,
        // and the notification is then cancelled.
        assertNotNull(shadowOf(nm).getNotification("com.calvilor.recovery", 1));

        app.sendBroadcast(new Intent("com.calvilor.recovery.notification.clicked").setPackage(app.getPackageName())
                .putExtra("com.calvilor.recovery.clean.notification", true));
        waitFor(() -> true);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(nm).getNotification("com.calvilor.recovery", 1));
    }
}
