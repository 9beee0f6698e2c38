/*
 * Robolectric tests that drive UpdateChecker against the local HTTP server started in setUp,
 * covering four cases: no update offered, an unsigned download deleted, a matching-signature
 * download handed to the installer, and a refused download reported by toast. A test starts
 * checkVersion or showDownloadDialog, waits for the checker's background work, confirms the
 * DownloadDialog where one appears, and then checks the shared apk file, the started activities,
 * the log or the latest toast. The apk path, the dialog lookup and the log search are shared by
 * all tests.
 */
package com.dallavo.remoter.sp.utils;

import static com.dallavo.remoter.sp.VoiceTestSupport.field;
import static com.dallavo.remoter.sp.VoiceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dallavo.remoter.sp.R;
import com.dallavo.remoter.sp.ui.view.DownloadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * Application whose package manager the signature test edits; downloadDialog matches dialogs
     * against it.
     */
    private Application app;
    private UpdateChecker checker;
    /** Where DownloadManager saves the stand-in server's update apk. */
    private File apk;

    @Before
    public void setUp() throws Exception {
        // Called before every test; start returns at once after the first call, so repeating it is
        // cheap.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        checker = new UpdateChecker(app);
        // Must match the file the checker's download writes, because the tests assert that this
        // exact file exists or is gone.
        apk = new File(new File(Environment.getExternalStorageDirectory(), "download").getAbsolutePath(),
                "com.dallavo.remoter.sp.apk");
    }

    @Test
    public void defaultChannelOffersNoUpdate() throws Exception {
        checker.checkVersion("default");
        // Reads the checker's private handler so the test can see the verdict message before the
        // main looper runs it.
        Handler handler = (Handler) field(checker, "handler");
        // the checker thread posts its verdict after about 2 s: 1 = no newer version (the looper stays still until it is there)
        for (int i = 0; i < 200 && !handler.hasMessages(1); i++) {
            Thread.sleep(50);
        }
        // The loop above gives up after 200 polls of 50 ms (about 10 s), so a missing message
        // fails here instead of hanging.
        assertTrue(handler.hasMessages(1));
        // Runs the posted message; any dialog it would show exists only after this.
        shadowOf(Looper.getMainLooper()).idle();
        // Null means message 1 showed no DownloadDialog for this app.
        assertNull(downloadDialog());
    }

    @Test
    public void unsignedUpdateIsDeletedAfterDownload() throws Exception {
        confirmPartnerUpdate();
        // Robolectric finds no signatures in the stand-in's unsigned apk: the check fails
        waitFor(() -> log("Package signature mismatch") && !apk.exists());
        // After the failed check, no install activity may have been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateSignedLikeTheAppIsInstalled() throws Exception {
        // The same array goes to the archive and to the installed package, so their signatures
        // compare equal.
        Signature[] signatures = {new Signature("0102030405")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        // Makes the package manager's archive lookup for the apk path return this PackageInfo.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        // Edits the installed package's info in place so its signatures match the archive's.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;

        confirmPartnerUpdate();
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent must point at the downloaded file by file URI, with the apk MIME
        // type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Unlike the unsigned case, the file is kept for the installer.
        assertTrue(apk.exists());
    }

    @Test
    public void refusedDownloadTellsTheUser() throws Exception {
        // none.apk has no file under the server's files folder, so its download gets a 404.
        checker.showDownloadDialog(0.3f, "http://www.appvendor.example:3000/apk/none.apk", "应用", "应用还没有下载", "");
        downloadDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("下载失败，请稍后再试", waitFor(ShadowToast::getTextOfLatestToast));
    }

    /** Asks the partner channel (newer version), then confirms the new-version dialog. */
    private void confirmPartnerUpdate() throws Exception {
        checker.checkVersion("hkc");
        DownloadDialog dialog = waitFor(this::downloadDialog);
        // Proves the apk appears only through this confirm, so later checks on it are meaningful.
        assertFalse(apk.exists());
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // Confirming must close the dialog before the download runs.
        assertFalse(dialog.isShowing());
    }

    /** The download dialog that this test's checker shows, if any. */
    private DownloadDialog downloadDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the context it was built with, so the base-context check
            // keeps only dialogs built on this test's app.
            if (d instanceof DownloadDialog && ((ContextWrapper) d.getContext()).getBaseContext() == app) {
                return (DownloadDialog) d;
            }
        }
        return null;
    }

    private static boolean log(String text) {
        // Substring match on messages logged under the tag Remoter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Remoter")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
