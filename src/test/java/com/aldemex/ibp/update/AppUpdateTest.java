/*
 * Checks the app update end to end by driving a fresh AppHost, whose server state picks which
 * release the version check offers. Each test opens the main screen, finds the CheckVersionDialog
 * among the shown dialogs, clicks download and polls with runUntil while the download and
 * unpacking run in the background. It then checks the download row in UpdateDao, the install
 * intent and the files on disk. The zip test ends the run and launches the app again, because the
 * unpacked bundles are moved into place only at a start.
 */
package com.aldemex.ibp.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aldemex.ibp.AppHost;
import com.aldemex.ibp.R;
import com.aldemex.ibp.service.db.UpdateDao;
import com.aldemex.ibp.service.model.UpdateModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The app update against the stand-in server: the version check at start, the prompt on the main screen,
 * the download with its progress, then the install of an APK or the JS bundles of a zip at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * The Robolectric application, used for started activities, the files directory, the
     * notification service and the DAO.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void apkUpdateIsPromptedDownloadedAndInstalled() throws IOException {
        // No release is chosen here, so the server offers the APK release; its file ibp.apk is the
        // one compared below.
        host.openMain(null, null, "1001");
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1. 修复已知问题\n2. 优化园区切换", text(dialog, R.id.app_update_desc));
        // A visible cancel button means the user may dismiss this prompt, unlike the forced zip
        // release below.
        assertEquals("not forced", View.VISIBLE, dialog.findViewById(R.id.cancel_download).getVisibility());

        dialog.findViewById(R.id.download_new_version).performClick();
        // For an update that isn't forced, the dialog closes at once and the download goes on
        // without it.
        assertFalse(dialog.isShowing());
        // The download runs off the main thread, so the test polls for up to 10000 ms until the
        // install screen has been started.
        assertTrue("install started", host.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        UpdateModel row = new UpdateDao(app).queryDownloadInfo("1.2.0");
        // The row is keyed by the version name 1.2.0, and the test expects status 3 once the
        // install has started.
        assertEquals(3, row.getStatus());
        // The package installer gets a content URI through the app's provider authority, with path
        // files/ and the downloaded file's name, rather than a raw file path.
        assertEquals("content://com.aldemex.ibp.sh.provider/files/" + new File(row.getLocalPath()).getName(), install.getDataString());
        assertArrayEquals("the server's file", serverFile("ibp.apk"), Files.readAllBytes(new File(row.getLocalPath()).toPath()));
        // The progress notification is posted under the id R.layout.download_nofitication_item;
        // its remote view is inflated with apply so its text can be read.
        Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.download_nofitication_item);
        assertEquals("100%", ((TextView) progress.contentView.apply(app, null).findViewById(R.id.progress_text)).getText().toString());
    }

    @Test
    public void zipUpdateUnpacksTheBundlesWhichTheNextStartPutsInPlace() throws IOException {
        // "bundles" makes the server offer the zip release, which is a forced one.
        host.server.state().offerRelease("bundles");
        host.openMain(null, null, "1001");
        Dialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        assertEquals("forced", View.GONE, dialog.findViewById(R.id.cancel_download).getVisibility());

        // a forced update keeps the dialog with the progress until the download is done
        dialog.findViewById(R.id.download_new_version).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressLayout).getVisibility());
        assertTrue("downloaded", host.runUntil(() -> !dialog.isShowing(), 10000));
        assertEquals("100%", text(dialog, R.id.progress_text));
        // The zip is unpacked into temp_catalog after the download ends, so the test waits for
        // that separately.
        File temp = new File(app.getFilesDir(), "temp_catalog");
        assertTrue("unzipped", host.runUntil(() -> new File(temp, "dist/views/consult/index.js").isFile(), 5000));
        // The move into js_catalog happens only at a start, so the current run is ended before
        // launch.
        host.endRun();

        host.launch();
        File page = new File(app.getFilesDir(), "js_catalog/dist/views/consult/index.js");
        // temp_catalog is removed once its contents have been moved into js_catalog.
        assertTrue("moved at the next start", host.runUntil(() -> !temp.exists(), 5000));
        assertTrue(Files.readString(page.toPath()).contains("placeholder bundle 1.1.0"));
        assertTrue(Files.readString(new File(app.getFilesDir(), "js_catalog/dist/version.json").toPath()).contains("1.1.0"));
    }

    @Test
    public void noNewerVersionShowsNothing() {
        // "installed" offers the version already installed, so the check runs but nothing follows
        // from it.
        host.server.state().offerRelease("installed");
        host.openMain(null, null, "1001");
        // The request log shows the check did run, so the missing dialog isn't caused by a skipped
        // check.
        assertTrue(host.server.state().requests().contains("/servers.api/appVersionApi/checkVersion"));
        assertTrue(new UpdateDao(app).queryAll().isEmpty());
        assertNull(updateDialog());
    }

    /**
     * Returns the first CheckVersionDialog among all dialogs shown so far, or null if none was
     * shown.
     */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CheckVersionDialog) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private byte[] serverFile(String name) throws IOException {
        try (InputStream in = getClass().getResourceAsStream("/ibp/server/files/" + name)) {
            return in.readAllBytes();
        }
    }
}
