/*
 * Checks two actions on the main screen. Stage.logIn first starts the app and submits the login
 * form with "remember password" ticked. The doctor is added once for the class, and each test logs
 * in again.
 */
package com.calvidor.zzq.zygdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.calvidor.zzq.zygdoctor.myself.LoginActivity;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.hyphenate.chat.EMClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends ServersTest {
    @BeforeClass
    public static void addDoctors() {
        Stage.hospital.addDoctor("13700000000", "code77", "赵医生");
    }


    @Test
    public void logOutFromTheMyselfTabGoesBackToLoginWithoutAutoLogin() {
        MainActivity main = Stage.logIn("13700000000", "code77");
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        // The quit button is clicked after switching to the myself tab.
        main.findViewById(R.id.id_button_quit).performClick();

        assertTrue(Stage.waitForNext() instanceof LoginActivity);
        // The default true means this passes only if logging out wrote false to auto_login.
        assertEquals(false, SharedPreferencesUtils.get(main, "auto_login", true));
        // No current chat user means logging out also signed out of chat.
        assertNull(EMClient.getInstance().getCurrentUser());
        // The main screen must finish, so Back from login cannot return to it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheMainScreenAsksThenGoesToTheBackground() {
        MainActivity main = Stage.logIn("13700000000", "code77");
        // The key event goes straight to onKeyDown, so the main screen's own back handling shows
        // the confirm dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_no_show)).setChecked(false);
        dialog.findViewById(R.id.btn_ok).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(Shadows.shadowOf(main).isTaskMovedToBack());
        // Confirming with the box unticked must store false under receive_new_msg_btn. The default
        // true makes the check fail if nothing was written.
        assertEquals(false, SharedPreferencesUtils.get(main, "receive_new_msg_btn", true));
    }
}
