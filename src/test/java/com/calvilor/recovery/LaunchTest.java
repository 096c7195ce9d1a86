/*
 * Covers app start and the config content check. The launcher entry is found from the package's
 * manifest, its splash is built and must start the main menu and create the workspace. The menu
 * then shows the model name and the user agreement dialog. ContentChecker must accept only a whole
 * JSON object.
 */
package com.calvilor.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.calvilor.recovery.ui.MainMenuActivity;
import com.calvilor.recovery.utils.ContentChecker;
import com.calvilor.recovery.widget.UserAgreementDialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void launcherSplashOpensMainMenuWithAgreement() throws Exception {
        // The launcher query is limited to this package and must find exactly one activity. Its
        // class is loaded by name, so the test follows whatever the manifest declares.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        launch.setClassName(app, found.get(0).activityInfo.name);
        // The workspace is deleted first, so the later isDirectory check proves that the splash
        // created it.
        new File(workspace).delete();
        Activity splash = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Intent[] next = new Intent[1];
        // next is a one-element array so the lambda can keep the intent it found.
        waitFor(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(MainMenuActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue("splash creates the workspace", new File(workspace).isDirectory());

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next[0]).setup().get();
        waitFor(() -> latestDialog() != null);
        assertEquals("Calvi One", text(menu, R.id.model_titlebar));
        Dialog agreement = latestDialog();
        assertTrue(agreement instanceof UserAgreementDialog);
        assertTrue(agreement.findViewById(R.id.accept).isShown());
    }

    @Test
    public void contentCheckerTakesOnlyWholeJsonObjects() {
        // A leading byte-order mark is accepted. An HTML error page, an object cut off mid-way and
        // blank text are all rejected.
        assertTrue(ContentChecker.isValid("\uFEFF{\"online_recovery_configs\":[]}"));
        assertFalse(ContentChecker.isValid("<html><body>502 Bad Gateway</body></html>"));
        assertFalse(ContentChecker.isValid("{\"online_recovery_configs\":[{\"id\":101"));
        assertFalse(ContentChecker.isValid("  "));
    }
}
