/*
 * Tests the recovery tools screens: flashing a picked local image into the partition, backing up
 * the recovery partition and the EFS block under a typed name, the MTK IMEI items, reboot
 * confirmation, deleting downloads, and the storage and support checks. Screens started by another
 * screen are built by hand from the started intent, and results are handed back through
 * receiveResult or callOnActivityResult, so each test walks the chain of activities itself. Images
 * are written into the workspace with seeded random bytes, and success is judged by comparing the
 * bytes of the partition or EFS block with a file.
 */
package com.calvilor.recovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.calvilor.recovery.ui.BackupRestoreImeiEfsActivity;
import com.calvilor.recovery.ui.DeleteRecoveryActivity;
import com.calvilor.recovery.ui.FlashingLocalRecoveryActivity;
import com.calvilor.recovery.ui.InputFileNameActivity;
import com.calvilor.recovery.ui.RecoveryToolsActivity;
import com.calvilor.recovery.ui.SelectingLocalFilesActivity;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Recovery tools: local flash, recovery backup, IMEI/EFS, reboot, naming the backup, deleting downloads. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends AppTest {
    /**
     * detectEfs puts this block path into the stored backup and restore commands, and the EFS
     * tests read and write it directly to check results.
     */
    private static final File EFS = new File("/dev/block/platform/stub/by-name/efs");

    private byte[] writeImage(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the name's hash makes each file's content repeatable and different from
        // other names, so flashing the wrong file shows up as a byte mismatch.
        new Random(name.hashCode()).nextBytes(data);
        Files.write(new File(workspace, name).toPath(), data);
        return data;
    }

    private RecoveryToolsActivity openTools() {
        // The non-MTK detection must succeed so the partition commands are stored, and the phone
        // is marked supported so tool items do not refuse with the unsupported toast.
        assertTrue(RecoveryInfo.autoDetectNonMtkRecovery(app));
        AppPreferences.setSupportPhone(app, true);
        return Robolectric.buildActivity(RecoveryToolsActivity.class).setup().get();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The target class is checked before building, so a wrong started screen fails here
        // instead of in some later step.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types into the name field as a user would, one character at a time. */
    private static void type(EditText field, String text) {
        // Each character is inserted at the current cursor, so when a filter drops a character the
        // next one still lands right after the text kept so far.
        for (char c : text.toCharArray()) field.getText().insert(field.getSelectionStart(), String.valueOf(c));
    }

    private String enterName(Intent started, String name) {
        InputFileNameActivity input = open(InputFileNameActivity.class, started);
        type(input.findViewById(R.id.dialog_input_text), name);
        click(input, R.id.input_ok);
        // This is the name the input screen returns after OK, which can differ from the typed text
        // once filtered.
        return shadowOf(input).getResultIntent().getStringExtra("com.calvilor.recovery.backup.input.file.name");
    }

    private void pickFile(SelectingLocalFilesActivity picker, int position) {
        ListView list = picker.findViewById(android.R.id.list);
        // populateItems needs an adapter, so the test waits until the list has one.
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // Items are chosen by list position, and OK confirms the choice.
        shadowOf(list).performItemClick(position);
        click(picker, R.id.ok);
    }

    @Test
    public void localImageIsFlashedIntoThePartitionAndRebootIsRecorded() throws Exception {
        // Two images are written so that picking position 1 must flash b_recovery.img, whose bytes
        // the partition must then hold.
        writeImage("a_recovery.img", 30000);
        byte[] second = writeImage("b_recovery.img", 40000);
        RecoveryToolsActivity tools = openTools();
        click(tools, R.id.item_install_local_recoery);
        SelectingLocalFilesActivity picker = open(SelectingLocalFilesActivity.class, nextStarted(tools));
        pickFile(picker, 1);
        FlashingLocalRecoveryActivity flashing = open(FlashingLocalRecoveryActivity.class, nextStarted(picker));
        // The confirm screen shows the label followed by the workspace path and the chosen file
        // name.
        assertEquals(app.getString(R.string.local_flash_path) + workspace + "b_recovery.img",
                text(flashing, R.id.local_confirm_flash_file_path));
        click(flashing, R.id.local_flash_btn);
        waitFor(() -> shown(flashing, R.id.local_confirm_reboot_btn));
        assertArrayEquals(second, bytes(PARTITION));
        // The success dialog is cancelled first; the reboot button on the screen must still record
        // a reboot.
        assertEquals(app.getString(R.string.flash_success_reboot_recovery), text(latestDialog(), R.id.title));
        click(latestDialog(), R.id.cancel);
        click(flashing, R.id.local_confirm_reboot_btn);
        assertRebootRecorded();
    }

    @Test
    public void refusedRootShowsTheRootScreenWithHelpAndRetryFlashes() throws Exception {
        byte[] image = writeImage("c_recovery.img", 20000);
        RecoveryInfo.autoDetectNonMtkRecovery(app);
        // The flashing screen is opened directly with the file path extra, and root is refused
        // only after setup so the refusal hits the flash click.
        FlashingLocalRecoveryActivity flashing = open(FlashingLocalRecoveryActivity.class,
                new Intent(app, FlashingLocalRecoveryActivity.class)
                        .putExtra("com.calvilor.recovery.file.path", workspace + "c_recovery.img"));
        refuseRoot(true);
        click(flashing, R.id.local_flash_btn);
        waitFor(() -> shown(flashing, R.id.retry_get_root_permission));
        // The refused-root screen must store activity status 1147.
        assertEquals(1147, AppPreferences.getActivityStatus(app));
        // On this screen a download-failure broadcast shows the file_write_failed toast rather
        // than changing the page.
        broadcastDownloadFailure(3);
        assertEquals(app.getString(R.string.file_write_failed), toast());

        click(flashing, R.id.app_failed_help);
        assertDownloadedAndInstalled(flashing, R.string.install_easyroot, "DingDongRoot.apk", "DingDongRoot.apk");

        // Root is allowed before the retry, so the retry must flash the same file into the
        // partition.
        refuseRoot(false);
        click(flashing, R.id.retry_get_root_permission);
        waitFor(() -> shown(flashing, R.id.local_confirm_reboot_btn));
        assertArrayEquals(image, bytes(PARTITION));
    }

    @Test
    public void flashAppOfferedAfterALocalFlashIsDownloadedAndInstalled() throws Exception {
        writeImage("d_recovery.img", 20000);
        RecoveryInfo.autoDetectNonMtkRecovery(app);
        FlashingLocalRecoveryActivity flashing = open(FlashingLocalRecoveryActivity.class,
                new Intent(app, FlashingLocalRecoveryActivity.class)
                        .putExtra("com.calvilor.recovery.file.path", workspace + "d_recovery.img"));
        click(flashing, R.id.local_flash_btn);
        Dialog offer = waitForDialog(R.string.flash_success_reboot_recovery);
        click(offer, R.id.ok);
        // The flash app is fetched as FlashApp.apk but saved under a different local name, and
        // both names are passed to the helper.
        assertDownloadedAndInstalled(flashing, R.string.install_flashapp, "FlashApp.apk", "BaiduFlash.apk");
    }

    @Test
    public void recoveryBackupHoldsThePartitionUnderTheGivenName() throws Exception {
        // Filling the partition with known bytes first gives the backup something distinct to
        // match.
        Files.write(PARTITION.toPath(), writeImage("source.bin", 50000));
        RecoveryToolsActivity tools = openTools();
        click(tools, R.id.item_backup_recovery);
        ShadowActivity.IntentForResult asked = shadowOf(tools).getNextStartedActivityForResult();
        // The tools screen asks for the name with request code 104; the result is fed back by hand
        // because the input screen was built separately.
        assertEquals(104, asked.requestCode);
        String name = enterName(asked.intent, "bak1");
        shadowOf(tools).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.calvilor.recovery.backup.input.file.name", name));
        // The typed name gets .img appended in the workspace.
        File backup = new File(workspace, "bak1.img");
        waitFor(() -> app.getString(R.string.toast_backup_success_toast).equals(toast()));
        assertArrayEquals(bytes(PARTITION), bytes(backup));
    }

    @Test
    public void backupNameKeepsOnlyLettersDigitsAndDashesUpToTwentyAndMustNotBeEmpty() {
        InputFileNameActivity input = Robolectric.buildActivity(InputFileNameActivity.class).setup().get();
        EditText field = input.findViewById(R.id.dialog_input_text);
        // OK with an empty field only toasts and leaves the screen open.
        click(input, R.id.input_ok);
        assertEquals(app.getString(R.string.toast_no_input_file_name), toast());
        assertFalse(input.isFinishing());
        type(field, "my bak!");
        // 'my bak!' loses the space and '!', leaving 'mybak' and an invalid-characters toast.
        assertEquals("mybak", field.getText().toString());
        assertEquals(app.getString(R.string.toast_input_chars_invalid), toast());
        type(field, "_0123456789abcdefg");
        // 5 kept plus 18 typed would make 23 characters; the field stops at 20 and toasts, and the
        // first 19 show that the underscore and digits were kept.
        assertEquals("mybak_0123456789abc", field.getText().toString().substring(0, 19));
        assertEquals(20, field.getText().length());
        assertEquals(app.getString(R.string.toast_input_chars_too_many), toast());
    }

    private BackupRestoreImeiEfsActivity openImeiEfs(RecoveryToolsActivity tools) {
        click(tools, R.id.item_backup_restore_imei_efs);
        return open(BackupRestoreImeiEfsActivity.class, nextStarted(tools));
    }

    /** Stores the EFS support flag and commands as the auto-detection does for a mounted /efs. */
    private void detectEfs() {
        AppPreferences.setSupportSamsungEfs(app, true);
        // The commands are dd runs between the block path and the chosen file, with %s standing
        // for that file.
        app.getSharedPreferences("com.calvilor.recovery", 0).edit()
                .putString("com.calvilor.recovery.imei.backup.cmd", "dd if=" + EFS + " of=%s")
                .putString("com.calvilor.recovery.imei.restore.cmd", "dd if=%s of=" + EFS).commit();
    }

    @Test
    public void efsIsBackedUpAndRestoredThroughSu() throws Exception {
        detectEfs();
        BackupRestoreImeiEfsActivity screen = openImeiEfs(openTools());
        click(screen, R.id.subitem_backup_efs_samsung);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Backup asks for a name with request code 107, and 'efs1' must become efs1.efs holding
        // the block's bytes.
        assertEquals(107, asked.requestCode);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.calvilor.recovery.backup.input.file.name", enterName(asked.intent, "efs1")));
        waitFor(() -> app.getString(R.string.toast_backup_success_toast).equals(toast()));
        assertArrayEquals(bytes(EFS), bytes(new File(workspace, "efs1.efs")));

        byte[] saved = writeImage("older.efs", 16384);
        click(screen, R.id.subitem_restore_efs_samsung);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Restore opens the picker with request code 108; position 1 must be older.efs, and the
        // confirmation must be accepted before the picker's result is forwarded to the screen.
        assertEquals(108, pick.requestCode);
        SelectingLocalFilesActivity picker = open(SelectingLocalFilesActivity.class, pick.intent);
        pickFile(picker, 1);
        Dialog confirm = latestDialog();
        assertEquals(app.getString(R.string.dialog_confirm_restore_tips) + workspace + "older.efs", text(confirm, R.id.message));
        click(confirm, R.id.ok);
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> app.getString(R.string.toast_restore_success_toast).equals(toast()));
        assertArrayEquals(saved, bytes(EFS));
    }

    @Test
    public void imeiItemsRefuseOffMtkAndTheMtkBackupRunsItsCommand() throws Exception {
        // Even with the MTK IMEI flag set, both MTK items must refuse with the not-MTK toast on
        // this device.
        AppPreferences.setSupportMtkImei(app, true);
        BackupRestoreImeiEfsActivity screen = openImeiEfs(openTools());
        click(screen, R.id.subitem_backup_imei_mtk);
        assertEquals(app.getString(R.string.toast_not_mtk_device), toast());
        click(screen, R.id.subitem_restore_imei_mtk);
        assertEquals(app.getString(R.string.toast_not_mtk_device), toast());

        detectEfs();
        // The backup result is delivered directly with request code 105; the resulting .imei file
        // must hold the EFS block's bytes, so the stored EFS backup command is the one that runs.
        shadowOf(screen).callOnActivityResult(105, Activity.RESULT_OK,
                new Intent().putExtra("com.calvilor.recovery.backup.input.file.name", "imei1"));
        waitFor(() -> app.getString(R.string.toast_backup_success_toast).equals(toast()));
        assertArrayEquals(bytes(EFS), bytes(new File(workspace, "imei1.imei")));
    }

    @Test
    public void closedToolScreensStopReceivingResults() {
        ActivityController<RecoveryToolsActivity> tools = Robolectric.buildActivity(RecoveryToolsActivity.class).setup();
        ActivityController<BackupRestoreImeiEfsActivity> imeiEfs =
                Robolectric.buildActivity(BackupRestoreImeiEfsActivity.class).setup();
        // Only receivers whose class is in the ui package are counted. Each of the two screens
        // must register one, and destroying both must unregister both.
        Supplier<Long> screenReceivers = () -> shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName().startsWith("com.calvilor.recovery.ui.")).count();
        assertEquals(2L, (long) screenReceivers.get());
        tools.pause().stop().destroy();
        imeiEfs.pause().stop().destroy();
        assertEquals(0L, (long) screenReceivers.get());
    }

    @Test
    public void rebootIsConfirmedFirst() throws Exception {
        RecoveryToolsActivity tools = openTools();
        click(tools, R.id.item_reboot_recovery);
        Dialog ask = latestDialog();
        assertEquals(app.getString(R.string.reboot_recovery_title), text(ask, R.id.title));
        click(ask, R.id.cancel);
        // With services run after the cancel, a missing reboots file shows that cancelling started
        // no reboot.
        runServices();
        assertFalse(new File(SU_STATE, "reboots").exists());
        click(tools, R.id.item_reboot_recovery);
        click(latestDialog(), R.id.ok);
        assertRebootRecorded();
    }

    @Test
    public void selectedDownloadsAreDeletedOneByOne() throws Exception {
        writeImage("one.img", 100);
        writeImage("two.img", 100);
        writeImage("three.img", 100);
        // two.img has the middle time, so it sits at position 1 whether the list is newest or
        // oldest first, and clicking positions 0 and 2 must delete the other two.
        new File(workspace, "one.img").setLastModified(1_000_000_000_000L);
        new File(workspace, "two.img").setLastModified(1_100_000_000_000L);
        new File(workspace, "three.img").setLastModified(1_200_000_000_000L);
        DeleteRecoveryActivity delete = Robolectric.buildActivity(DeleteRecoveryActivity.class).setup().get();
        ListView list = delete.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // OK starts disabled while nothing is selected.
        assertFalse(delete.findViewById(R.id.ok).isEnabled());
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        assertEquals(String.format(app.getString(R.string.select_files), 2), text(delete, R.id.selected_number));
        click(delete, R.id.ok);
        assertEquals(String.format(app.getString(R.string.confirm_to_delete), 2), text(latestDialog(), R.id.message));
        click(latestDialog(), R.id.ok);
        waitFor(delete::isFinishing);
        assertFalse(new File(workspace, "three.img").exists());
        assertTrue(new File(workspace, "two.img").exists());
        assertFalse(new File(workspace, "one.img").exists());
    }

    @Test
    public void selectAllSelectsEveryDownload() throws Exception {
        writeImage("one.img", 100);
        writeImage("two.img", 100);
        DeleteRecoveryActivity delete = Robolectric.buildActivity(DeleteRecoveryActivity.class).setup().get();
        ListView list = delete.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Select all toggles: the first click selects both files and enables OK, the second clears
        // the selection and disables it again.
        click(delete, R.id.select_all_packages);
        assertEquals(String.format(app.getString(R.string.select_files), 2), text(delete, R.id.selected_number));
        assertTrue(delete.findViewById(R.id.ok).isEnabled());
        click(delete, R.id.select_all_packages);
        assertFalse(delete.findViewById(R.id.ok).isEnabled());
    }

    @Test
    public void toolItemsCheckStorageWorkspaceAndSupport() throws Exception {
        RecoveryToolsActivity tools = openTools();
        // Each click checks one condition in turn: an unsupported phone refuses local install, and
        // a deleted workspace makes backup report a missing card.
        AppPreferences.setSupportPhone(app, false);
        click(tools, R.id.item_install_local_recoery);
        assertEquals(app.getString(R.string.toast_not_support_device), toast());
        new File(workspace).delete();
        click(tools, R.id.item_backup_recovery);
        assertEquals(app.getString(R.string.toast_sdcard_err_cannot_find), toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        // The phone is still unsupported here, so getting the shared-storage toast shows that the
        // storage check runs before the support check.
        click(tools, R.id.item_install_local_recoery);
        assertEquals(app.getString(R.string.toast_sdcard_err_used_as_udisk), toast());
        // None of these refusals may start an activity.
        assertEquals(null, nextStarted(tools));
    }
}
