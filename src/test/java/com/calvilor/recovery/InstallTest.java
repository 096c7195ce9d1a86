/*
 * Drives the recovery install flow under Robolectric. Each test stores recovery info whose size
 * and MD5 come from a served image, opens the spec or download screen, and waits for the views it
 * expects. Download results are compared byte for byte with the served file.
 * assertDownloadReleased then checks that no DownloadThread is alive, that the latest wake lock is
 * released and that no descriptor of the process still points at the image. answerOnce gives a
 * one-shot local HTTP server for bodies that end short or ignore Range. flashed builds on
 * downloadedAndReady, so later tests start from a written partition with the reboot offer open.
 */
package com.calvilor.recovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calvilor.recovery.download.DigestVerifier;
import com.calvilor.recovery.download.DownloadThread;
import com.calvilor.recovery.image.Downloader;
import com.calvilor.recovery.ui.DownloadingRecoveryActivity;
import com.calvilor.recovery.ui.RecoverySpecActivity;
import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Installing a recovery from the server: spec page, download, MD5 check, flash, reboot, flash app. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest extends AppTest {
    /**
     * Folder of served images. storeRecoveryInfo(String) reads size and MD5 from the file of the
     * same name here, so the stored info always describes exactly the bytes the server returns.
     */
    private static final File SERVED = new File("stubs/server/data/files/recovery");

    /** Stores what the recovery-info query stores for an image that the files stand-in serves. */
    private void storeRecoveryInfo(String uri, File image) throws Exception {
        // recovery holds uri, size and hash, taken from the local file, so a later check passes
        // only when the downloaded bytes equal it. In flash_info, cmd is a dd that copies from the
        // %s path into PARTITION, and backupCmd copies PARTITION out to the %s path.
        JSONObject data = new JSONObject()
                .put("recovery", new JSONObject().put("uri", uri).put("size", image.length()).put("hash", md5(image)))
                .put("flash_info", new JSONObject().put("supportSdcard", true).put("supportPhoneMemory", true)
                        .put("cmd", "dd if=%s of=" + PARTITION)
                        .put("backupCmd", "dd if=" + PARTITION + " of=%s"));
        // The save's boolean result is asserted, so a false here fails the test at its cause
        // rather than at a later screen check.
        assertTrue(RecoveryInfo.saveFromJson(app, data));
        // "2.1" is the version that the spec page test expects in its version line.
        RecoveryInfo.setOnlineVersion(app, "2.1");
    }

    /**
     * The URI joins the image name to the server's recovery folder, and size and hash come from
     * the file of the same name under SERVED.
     */
    private void storeRecoveryInfo(String image) throws Exception {
        storeRecoveryInfo("http://files.example/recovery/" + image, new File(SERVED, image));
    }

    private DownloadingRecoveryActivity openDownload() {
        // The activity status is set to 1138 before the screen is built. The spec page test
        // expects this same value after its download button is clicked.
        AppPreferences.setActivityStatus(app, 1138);
        // setup() runs the activity through create, start and resume, so whatever the screen
        // starts there is already running when this returns.
        return Robolectric.buildActivity(DownloadingRecoveryActivity.class).setup().get();
    }

    private File image() {
        // The path is asked of Util on every call, so it follows any workspace change made before
        // the call.
        return new File(Util.getRecoveryFilePath(app));
    }

    /**
     * Answers one request on a free local port with 200 and the body, claiming the given length and
     * ignoring any Range header, then closes the connection, dropping it if the body falls short;
     * returns the URL to ask.
     */
    private static String answerOnce(byte[] body, int claimedLength) throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 1 suffices because only one
        // connection is ever accepted, and binding to loopback keeps the socket off other
        // interfaces.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The answer runs on its own thread so the URL can be returned at once. The socket is
        // already bound, so a client that connects before accept() waits in the backlog.
        new Thread(() -> {
            // Both sockets sit in the try-with-resources, so the server closes after its single
            // answer and later requests to this URL are refused.
            try (ServerSocket s = server; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                // Reads up to the blank line that ends the request headers and throws them all
                // away, Range included; that is how the reply ignores ranges.
                while (!in.readLine().isEmpty()) {
                    // the request headers
                }
                OutputStream out = c.getOutputStream();
                // The status is always 200 with claimedLength as Content-Length, even for a ranged
                // request. Connection: close marks the end of the body as the end of the
                // connection.
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + claimedLength + "\r\nConnection: close\r\n\r\n").getBytes());
                out.write(body);
                // When the body falls short, e.g. 100 bytes against a claimed 1000, the thread
                // waits 500 ms and sets a zero linger. The close at the end of the try then resets
                // the connection, so the client's read fails instead of ending quietly short.
                if (body.length < claimedLength) {
                    Thread.sleep(500);
                    c.setSoLinger(true, 0);
                }
            } catch (Exception e) {
                // the client went away
            }
        }).start();
        // The URL names localhost while the socket listens on the loopback address.
        return "http://localhost:" + server.getLocalPort() + "/file";
    }

    /** Waits for the downloads to end, then checks that they let go of the wake lock and of the file. */
    private void assertDownloadReleased(File file) throws Exception {
        // Every live thread is searched for a DownloadThread. The wait ends only when none is
        // left, so the checks below do not race a thread that is still closing its file.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadThread));
        // getLatestWakeLock covers only the most recent lock handed out through the shadow power
        // manager.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The canonical path is used because the links under /proc/self/fd resolve to real paths,
        // so a relative or symlinked path would never match. This listing exists only on systems
        // with /proc, such as Linux.
        String path = file.getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // String.valueOf turns a null link into "null", which never equals a canonical path,
            // so an unreadable descriptor counts as not being the file.
            assertTrue("the file is still open", fds.noneMatch(fd -> path.equals(String.valueOf(readLink(fd)))));
        }
    }

    /**
     * Returns null instead of throwing for a descriptor that cannot be read, such as one closed
     * between listing and reading, so the stream in assertDownloadReleased keeps going.
     */
    private static Path readLink(Path fd) {
        try {
            return Files.readSymbolicLink(fd);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores the info, opens the download screen and waits for the flash button. In these tests
     * that button appears only once the file is complete and has passed its check.
     */
    private DownloadingRecoveryActivity downloadedAndReady(String image) throws Exception {
        storeRecoveryInfo(image);
        DownloadingRecoveryActivity screen = openDownload();
        waitFor(() -> shown(screen, R.id.flash_recovery_btn));
        return screen;
    }

    /**
     * Flashes from the ready state and waits for the reboot button. At that point the reboot offer
     * is the latest dialog, and the callers click it directly.
     */
    private DownloadingRecoveryActivity flashed(String image) throws Exception {
        DownloadingRecoveryActivity screen = downloadedAndReady(image);
        click(screen, R.id.flash_recovery_btn);
        waitFor(() -> shown(screen, R.id.confirm_reboot_recovery));
        return screen;
    }

    @Test
    public void specPageShowsTheOnlineRecoveryAndOpensTheDownload() throws Exception {
        storeRecoveryInfo("calvi_one.img");
        RecoverySpecActivity spec = Robolectric.buildActivity(RecoverySpecActivity.class).setup().get();
        // 204800 is the byte length of the served image, which storeRecoveryInfo stored as its
        // size. It appears formatted after the version.
        assertEquals(app.getString(R.string.newest_recovery_version_desc) + "2.1 (" + Util.formatSize(204800) + ")",
                text(spec, R.id.online_version_display));
        assertEquals("Touch recovery with backup and restore", text(spec, R.id.recovery_brief_content));
        assertEquals("Faster flashing; larger fonts", text(spec, R.id.recovery_update_info_content));
        assertFetchedOverHttps("/recovery/recovery_config");
        Gallery gallery = spec.findViewById(R.id.recovery_pic_gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        // Selecting item 1 and idling the main looper lays the selection out before the fling, so
        // the fling has a previous picture to move to.
        gallery.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A positive x velocity is a swipe to the right, which in a Gallery moves to the previous
        // item, here from 1 back to 0.
        gallery.onFling(null, null, 1000, 0);
        // 100 frames of 20 ms advance the clock by 2 s in all, and each frame runs one queued
        // main-looper task.
        for (int frame = 0; frame < 100; frame++) {
            // the gallery's scroll repeats itself until the clock reaches its end
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("a swipe to the right shows the previous picture", 0, gallery.getSelectedItemPosition());
        // Asking the adapter for the view at position 1 makes it fetch the second picture into the
        // workspace. The wait and byte comparison that follow prove the fetched copy equals the
        // served picture.
        gallery.getAdapter().getView(1, null, gallery);
        File picture = new File(workspace, "recovery_2.png");
        waitFor(picture::exists);
        assertArrayEquals(bytes(new File("stubs/server/data/files/pics/recovery_2.png")), bytes(picture));

        Button download = spec.findViewById(R.id.download_btn);
        assertTrue(download.isEnabled());
        click(spec, R.id.download_btn);
        // The download screen is started for a result, so it is read from the started-for-result
        // queue rather than the plain started list.
        ShadowActivity.IntentForResult started = shadowOf(spec).getNextStartedActivityForResult();
        assertEquals(DownloadingRecoveryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1138, AppPreferences.getActivityStatus(app));
    }

    @Test
    public void specPageWithoutAUsableConfigOpensWithoutItsDetails() throws Exception {
        // The config cache path is created as a directory holding a child, so it cannot be read as
        // a cached config. The spec page then hides both the version line and the gallery.
        File cache = new File(app.getFilesDir(), "recovery_config_work");
        new File(cache, "unreadable").mkdirs();
        RecoverySpecActivity spec = Robolectric.buildActivity(RecoverySpecActivity.class).setup().get();
        assertEquals(View.INVISIBLE, spec.findViewById(R.id.online_version_display).getVisibility());
        assertEquals(View.GONE, spec.findViewById(R.id.recovery_pic_gallery).getVisibility());
    }

    @Test
    public void truncatedPictureDownloadLeavesNoFile() throws Exception {
        // answerOnce sends 100 of a claimed 1000 bytes and then resets the connection.
        // downloadFile must return false and must not leave the partial cut.png behind.
        assertFalse(Downloader.downloadFile(answerOnce(new byte[100], 1000), workspace, "cut.png"));
        assertFalse(new File(workspace, "cut.png").exists());
    }

    @Test
    public void specPageDisablesTheDownloadWithoutNetworkOrUri() throws Exception {
        // No recovery info has been stored yet, so there is no URI and the button stays disabled
        // under its disabled label.
        RecoverySpecActivity noUri = Robolectric.buildActivity(RecoverySpecActivity.class).setup().get();
        assertFalse(noUri.findViewById(R.id.download_btn).isEnabled());
        assertEquals(app.getString(R.string.btn_spec_download_disable), text(noUri, R.id.download_btn));
        storeRecoveryInfo("calvi_one.img");
        // Info with a URI is now stored, but setNetwork switches the network off, so the button is
        // disabled again under the no-network label instead.
        setNetwork(false, false);
        RecoverySpecActivity offline = Robolectric.buildActivity(RecoverySpecActivity.class).setup().get();
        assertFalse(offline.findViewById(R.id.download_btn).isEnabled());
        assertEquals(app.getString(R.string.btn_not_connect_network), text(offline, R.id.download_btn));
    }

    @Test
    public void downloadShowsProgressAndFlashingWritesThePartitionThenRebootIsRecorded() throws Exception {
        storeRecoveryInfo("calvi_one.img");
        DownloadingRecoveryActivity screen = openDownload();
        // The speed text must end in /s and differ from 0B/s, so the wait proves bytes have
        // arrived, not only that the label was drawn.
        waitFor(() -> text(screen, R.id.download_speed).endsWith("/s") && !text(screen, R.id.download_speed).equals("0B/s"));
        assertTrue(text(screen, R.id.download_percent).endsWith("%"));
        assertTrue(text(screen, R.id.download_size).endsWith("/" + Util.formatSize(204800)));
        waitFor(() -> shown(screen, R.id.flash_recovery_btn));
        assertEquals(app.getString(R.string.everything_ready), text(screen, R.id.download_rom_info));
        byte[] served = bytes(new File(SERVED, "calvi_one.img"));
        assertArrayEquals(served, bytes(image()));
        // Checked after the download ends and before flashing, so a wake lock or open file left by
        // the download itself fails here.
        assertDownloadReleased(image());

        click(screen, R.id.flash_recovery_btn);
        waitFor(() -> shown(screen, R.id.confirm_reboot_recovery));
        // The flash must leave the partition holding exactly the served bytes. The image stays on
        // disk because delete-after-success is not set in this test.
        assertArrayEquals(served, bytes(PARTITION));
        assertTrue(image().exists());
        Dialog offer = latestDialog();
        assertEquals(app.getString(R.string.flash_success_reboot_recovery), text(offer, R.id.title));
        // Cancel closes only the reboot offer. The reboot button on the screen stays for the next
        // step.
        click(offer, R.id.cancel);
        assertFalse(offer.isShowing());

        click(screen, R.id.confirm_reboot_recovery);
        assertRebootRecorded();
    }

    @Test
    public void pauseKeepsThePartialFileAndResumeCompletesIt() throws Exception {
        storeRecoveryInfo("calvi_one.img");
        DownloadingRecoveryActivity screen = openDownload();
        // Waits for some bytes on disk so that the pause hits a download in progress.
        waitFor(() -> image().length() > 0);
        // The same button pauses and resumes, and its label switches to the continue text.
        click(screen, R.id.pause);
        assertEquals(app.getString(R.string.continue_download), text(screen, R.id.pause));
        // Waiting for every download thread to end makes the partial length stable before it is
        // read.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadThread));
        long partial = image().length();
        // The partial file must be neither empty nor the full 204800 bytes, so the resume has a
        // real offset to continue from.
        assertTrue(partial > 0 && partial < 204800);
        click(screen, R.id.pause);
        waitFor(() -> shown(screen, R.id.flash_recovery_btn));
        assertArrayEquals(bytes(new File(SERVED, "calvi_one.img")), bytes(image()));
    }

    @Test
    public void resumeFromAServerThatIgnoresTheRangeStartsOver() throws Exception {
        byte[] served = bytes(new File(SERVED, "calvi_one.img"));
        // answerOnce answers any request with 200 and the whole file. Appending that after the
        // 5000-byte head written next would give 5000 extra bytes, so the assert demands exactly
        // the served bytes.
        storeRecoveryInfo(answerOnce(served, served.length), new File(SERVED, "calvi_one.img"));
        Files.write(image().toPath(), Arrays.copyOf(served, 5000));
        DownloadingRecoveryActivity screen = openDownload();
        waitFor(() -> shown(screen, R.id.flash_recovery_btn));
        assertArrayEquals(served, bytes(image()));
    }

    @Test
    public void cancelAsksFirstThenStopsTheDownload() throws Exception {
        storeRecoveryInfo("calvi_one.img");
        DownloadingRecoveryActivity screen = openDownload();
        waitFor(() -> image().length() > 0);
        // Cancel only opens a confirmation dialog, and the screen finishes only after its ok.
        click(screen, R.id.cancel);
        Dialog ask = latestDialog();
        assertEquals(app.getString(R.string.sure_to_cancel_download), text(ask, R.id.title));
        click(ask, R.id.ok);
        assertTrue(screen.isFinishing());
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadThread));
        // A file shorter than the full 204800 bytes shows that the download stopped before it
        // finished.
        assertTrue(image().length() < 204800);
    }

    @Test
    public void unreachableServerMissingFileNoNetworkAndWifiOnlyShowTheirErrors() throws Exception {
        // The first case points the URI at local port 9, and the test expects the download to fail
        // with the unstable-network tip.
        storeRecoveryInfo("http://localhost:9/recovery/calvi_one.img", new File(SERVED, "calvi_one.img"));
        DownloadingRecoveryActivity refused = openDownload();
        waitFor(() -> shown(refused, R.id.download_err_div));
        assertEquals(app.getString(R.string.download_failed), text(refused, R.id.download_failed_info));
        assertEquals(app.getString(R.string.network_unstable), text(refused, R.id.download_failed_tip));

        // Clears the error flag before each following case, so every screen starts from the same
        // preference state.
        AppPreferences.setHasError(app, false);
        // The second case asks for a name the server does not hold, while size and hash still come
        // from a real file.
        storeRecoveryInfo("http://files.example/recovery/missing.img", new File(SERVED, "calvi_one.img"));
        DownloadingRecoveryActivity missing = openDownload();
        waitFor(() -> shown(missing, R.id.download_err_div));
        assertEquals(app.getString(R.string.network_unstable), text(missing, R.id.download_failed_tip));

        AppPreferences.setHasError(app, false);
        setNetwork(false, true);
        DownloadingRecoveryActivity wifiOnly = openDownload();
        // The tip is read right after setup() with no wait. With Wi-Fi-only on, the missing
        // network gives the no-WLAN text.
        assertEquals(app.getString(R.string.no_available_wlan), text(wifiOnly, R.id.download_failed_tip));

        AppPreferences.setHasError(app, false);
        // With Wi-Fi-only off and no network at all, the tip changes to the network-unusable text.
        AppPreferences.setWifiOnlyDownload(app, false);
        setNetwork(false, false);
        DownloadingRecoveryActivity offline = openDownload();
        assertEquals(app.getString(R.string.network_unuse), text(offline, R.id.download_failed_tip));
    }

    @Test
    public void cachedImageIsCheckedAgainstItsMd5() throws Exception {
        storeRecoveryInfo("calvi_one.img");
        // A complete copy of the served image is already at the download path, so the screen goes
        // to its MD5 check. The status must end at 1150.
        Files.copy(new File(SERVED, "calvi_one.img").toPath(), image().toPath());
        DownloadingRecoveryActivity screen = openDownload();
        waitFor(() -> shown(screen, R.id.flash_recovery_btn));
        assertEquals(1150, AppPreferences.getActivityStatus(app));
    }

    @Test
    public void corruptedImageFailsTheCheckAndRedownloadFetchesItAgain() throws Exception {
        storeRecoveryInfo("calvi_one.img");
        byte[] corrupted = bytes(new File(SERVED, "calvi_one.img"));
        // Flipping one bit at offset 1000 keeps the length at 204800 but changes the MD5, so only
        // the digest check can catch it.
        corrupted[1000] ^= 1;
        Files.write(image().toPath(), corrupted);
        DownloadingRecoveryActivity screen = openDownload();
        waitFor(() -> shown(screen, R.id.verify_digest_err_div));
        assertEquals(app.getString(R.string.verify_recovery_digest_failed_info), text(screen, R.id.verify_digest_failed_info));
        // Redownload must fetch the file again and end with the served bytes in place of the
        // corrupted ones.
        click(screen, R.id.redownload);
        waitFor(() -> shown(screen, R.id.flash_recovery_btn));
        assertArrayEquals(bytes(new File(SERVED, "calvi_one.img")), bytes(image()));
    }

    @Test
    public void cancelOnTheFailedCheckAsksToCancelTheFlash() throws Exception {
        storeRecoveryInfo("calvi_one.img");
        // 204800 zero bytes match the stored size but not the stored hash.
        Files.write(image().toPath(), new byte[204800]);
        DownloadingRecoveryActivity screen = openDownload();
        waitFor(() -> shown(screen, R.id.verify_digest_err_div));
        // The cancel on the failed-check panel asks about cancelling the flash, not the download.
        click(screen, R.id.verify_digest_err_div_cancel_flash_phone);
        Dialog ask = latestDialog();
        assertEquals(app.getString(R.string.sure_to_cancel_flash_recovery), text(ask, R.id.title));
        click(ask, R.id.ok);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedRootShowsTheRootScreenAndRetryFlashes() throws Exception {
        // A second image is used, so matching partition bytes prove that this retry wrote them.
        DownloadingRecoveryActivity screen = downloadedAndReady("calvi_lock.img");
        // Root is refused before the click, so the flash stops at the root screen and the status
        // becomes 1147.
        refuseRoot(true);
        click(screen, R.id.flash_recovery_btn);
        waitFor(() -> shown(screen, R.id.retry_get_root_permission));
        assertEquals(1147, AppPreferences.getActivityStatus(app));
        // Root is allowed again before the retry, which then flashes through to the reboot button.
        refuseRoot(false);
        click(screen, R.id.retry_get_root_permission);
        waitFor(() -> shown(screen, R.id.confirm_reboot_recovery));
        assertArrayEquals(bytes(new File(SERVED, "calvi_lock.img")), bytes(PARTITION));
    }

    @Test
    public void failedDownloadAfterTheFlashShowsItsError() throws Exception {
        DownloadingRecoveryActivity screen = flashed("calvi_one.img");
        click(latestDialog(), R.id.cancel);
        // A download failure broadcast with value 4 arrives after the flash. The screen must still
        // switch to its download error panel with the unstable-network tip.
        broadcastDownloadFailure(4);
        waitFor(() -> shown(screen, R.id.download_err_div));
        assertEquals(app.getString(R.string.network_unstable), text(screen, R.id.download_failed_tip));
    }

    @Test
    public void twoChecksAtOnceEachMatchTheirOwnFile() throws Exception {
        List<Integer> results = new ArrayList<>();
        // The handler runs on the main looper and records each message's arg1. The verifiers'
        // messages are only delivered when that looper is idled below.
        Handler handler = new Handler(Looper.getMainLooper(), m -> results.add(m.arg1));
        List<DigestVerifier> checks = new ArrayList<>();
        for (String name : new String[] {"one.img", "two.img"}) {
            // Each file is 8 << 20 bytes, 8 MiB, filled from a Random seeded by the name's
            // hashCode, so the two files differ and are the same on every run. Each verifier gets
            // its own file's MD5.
            byte[] data = new byte[8 << 20];
            new Random(name.hashCode()).nextBytes(data);
            File f = new File(workspace, name);
            Files.write(f.toPath(), data);
            checks.add(new DigestVerifier(app, handler, f.getPath(), "MD5", md5(f), false));
        }
        // Both verifiers start before either is joined, so they hash at the same time. [1, 1] then
        // shows that neither mixed its state with the other.
        for (DigestVerifier check : checks) check.start();
        for (DigestVerifier check : checks) check.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 1), results);
    }

    @Test
    public void imageIsDeletedAfterFlashingWhenSetSo() throws Exception {
        // Delete-after-success is set before the flash, so the image must be gone once the reboot
        // button shows.
        AppPreferences.setDeleteWhenSucceed(app, true);
        DownloadingRecoveryActivity screen = flashed("calvi_one.img");
        assertFalse(image().exists());
    }

    @Test
    public void flashAppIsDownloadedOverHttpsAndOffered() throws Exception {
        DownloadingRecoveryActivity screen = flashed("calvi_one.img");
        // Ok on the reboot offer starts fetching the flash app under a progress dialog with the
        // download title.
        click(latestDialog(), R.id.ok);
        assertEquals(app.getString(R.string.download_flashapp), text(latestDialog(), R.id.progre_dialog_title));
        assertDownloadedAndInstalled(screen, R.string.install_flashapp, "dingdong/BaiduFlash.apk", "BaiduFlash.apk");
    }

    @Test
    public void backAsksToCancelTheDownloadWhileDownloadingAndTheFlashWhenReady() throws Exception {
        storeRecoveryInfo("calvi_one.img");
        DownloadingRecoveryActivity screen = openDownload();
        waitFor(() -> image().length() > 0);
        // Back while bytes are arriving asks about cancelling the download. The dialog's cancel
        // lets the download reach the ready state, where Back asks about cancelling the flash
        // instead.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.sure_to_cancel_download), text(latestDialog(), R.id.title));
        click(latestDialog(), R.id.cancel);
        waitFor(() -> shown(screen, R.id.flash_recovery_btn));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.sure_to_cancel_flash_recovery), text(latestDialog(), R.id.title));
    }
}
