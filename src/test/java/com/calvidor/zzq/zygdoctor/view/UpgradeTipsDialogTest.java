/*
 * Tests the upgrade check that runs when the loading screen starts. Before each test a separate
 * upgrade server is started, and the stub hospital server is pointed at its check and download
 * addresses; after each test that server is stopped. A typical test offers a version, starts the
 * loading screen, waits for the dialog and presses one of its buttons. The test then checks
 * whether the app went on to login, quit, or asked Android to install the downloaded package.
 */
package com.calvidor.zzq.zygdoctor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.LoadingActivity;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.myself.LoginActivity;
import com.calvidor.zzq.zygdoctor.stub.UpgradeServer;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Random;

public class UpgradeTipsDialogTest extends ServersTest {
    private UpgradeServer upgrade;

    @Before
    public void startUpgradeServers() throws Exception {
        upgrade = new UpgradeServer().start();
        Stage.hospital.updateUrl = upgrade.checkAddress();
        Stage.hospital.downloadUrl = upgrade.downloadAddress();
        // Clears Robolectric's record of killed processes so that the forced-version test sees
        // only the kill it caused.
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void stopUpgradeServers() throws Exception {
        upgrade.stop();
        Stage.hospital.updateUrl = null;
    }

    private UpgradeServer.Version offer(boolean forced) {
        // A seeded Random fills the 700,000-byte package with the same bytes on every run, so the
        // served file is identical across runs.
        byte[] apk = new byte[700000];
        new Random(7).nextBytes(apk);
        UpgradeServer.Version version = new UpgradeServer.Version("1.3.1.0", forced, "修复已知问题", apk);
        upgrade.versions.add(version);
        return version;
    }

    /** starts the app and waits for the upgrade dialog */
    private static Dialog upgradeDialog(Activity[] loading) {
        // The one-element array lets a caller get the loading activity back while the method
        // itself returns the dialog.
        loading[0] = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The dialog appears only after the upgrade server has replied, so the test polls until a
        // dialog exists and is showing instead of asserting right after setup.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void noNewerVersionGoesOnToLogin() {
        upgrade.versions.add(new UpgradeServer.Version("1.3.0.5", false, "当前版本", new byte[10]));
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertTrue(Stage.waitForNext() instanceof LoginActivity);
        // A null latest dialog means no dialog was shown at all during the test, not merely that
        // one was dismissed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerVersionIsOfferedAndLaterGoesOn() {
        offer(false);
        Dialog dialog = upgradeDialog(new Activity[1]);
        assertEquals("发现新版本，是否立即升级？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The offered version is already stored under newVersion in shared preferences before any
        // button is pressed.
        assertEquals("1.3.1.0", SharedPreferencesUtils.get(dialog.getContext(), "newVersion", ""));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Stage.waitForNext() instanceof LoginActivity);
    }

    @Test
    public void laterOnAForcedVersionQuitsTheApp() {
        offer(true);
        Activity[] loading = new Activity[1];
        upgradeDialog(loading).findViewById(R.id.btn_cancel).performClick();
        assertTrue(loading[0].isFinishing());
        // On a forced version, later finishes the loading screen and kills the app's own process
        // instead of going on to login.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void upgradeDownloadsChecksTheFileAndAsksAndroidToInstallIt() {
        offer(false);
        Activity[] loading = new Activity[1];
        Dialog offer = upgradeDialog(loading);
        offer.findViewById(R.id.btn_ok).performClick();
        assertFalse(offer.isShowing());
        // Upgrade hides the offer and starts the download; a second dialog follows, and checking
        // its message keeps the hidden offer dialog from satisfying the wait.
        Waits.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && "新版本已下载完成，是否安装？".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Intent install = Shadows.shadowOf(loading[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("zygdoctor-1.3.1.0.apk"));
    }

    @Test
    public void aFileWhoseMd5DoesNotMatchIsNotInstalled() {
        // Overrides the version's md5 field so that the advertised digest differs from the
        // downloaded file's, and the app must skip the install and go on to login.
        offer(false).md5 = "00000000000000000000000000000000";
        Activity[] loading = new Activity[1];
        upgradeDialog(loading).findViewById(R.id.btn_ok).performClick();

        // Login is started through the application here, so the application's shadow is polled
        // rather than the loading activity's.
        Waits.until(() -> Shadows.shadowOf(loading[0].getApplication()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(loading[0].getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Idling the main looper runs any pending dismissals before the loop checks that no shown
        // dialog is still open.
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void repliesWhoseHeaderArrivesInPiecesAreRead() {
        offer(false);
        // Makes the upgrade server send its reply header in pieces, so the dialog appears only if
        // the app keeps reading until the whole header has arrived.
        upgrade.headerInPieces = true;
        Dialog dialog = upgradeDialog(new Activity[1]);
        assertEquals("发现新版本，是否立即升级？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aRefusedHandshakeMeansNoUpdate() {
        offer(false);
        // With a response key the app does not accept, the check counts as failed, and the app
        // goes on to login as if no update existed.
        upgrade.responseKey = "ANOTHER_KEY";
        Robolectric.buildActivity(LoadingActivity.class).setup();
        assertTrue(Stage.waitForNext() instanceof LoginActivity);
    }

    @Test
    public void moreShowsTheNewVersionAndStartsTheUpgrade() {
        Stage.hospital.addDoctor("12500000000", "abc123", "许医生");
        offer(false);
        upgradeDialog(new Activity[1]).findViewById(R.id.btn_cancel).performClick();
        Activity login = Stage.waitForNext();
        ((android.widget.EditText) login.findViewById(R.id.edt_account)).setText("12500000000");
        ((android.widget.EditText) login.findViewById(R.id.edt_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = (MainActivity) Stage.waitForNext();
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        main.findViewById(R.id.setting_more).performClick();
        Activity more = Stage.nextStarted();
        assertEquals("有新版本", ((TextView) more.findViewById(R.id.more_version).findViewById(R.id.tv_version)).getText().toString());
        // Forgets the earlier offer dialog, so the wait below can only be satisfied by the dialog
        // that the version entry opens.
        ShadowDialog.reset();
        more.findViewById(R.id.more_version).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("版本升级", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }
}
