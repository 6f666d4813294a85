/*
 * Tests the change-password screen against the stub hospital server. One doctor account is added
 * once for the whole class, so both tests share it. Each test logs in and walks from Myself to
 * More to Password, fills the three fields and presses OK. It then checks what the server stored
 * as well as where the app went.
 */
package com.calvidor.zzq.zygdoctor.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;

import org.junit.BeforeClass;
import org.junit.Test;

public class PassWordActivityTest extends ServersTest {
    @BeforeClass
    public static void addDoctor() {
        Stage.hospital.addDoctor("13300000000", "first1", "郑医生");
    }

    /**
     * Each tap that starts an activity is collected with Stage.nextStarted in order: the More
     * screen first, then the password screen that More opens.
     */
    private static Activity passwordScreen(String account, String password) {
        MainActivity main = Stage.logIn(account, password);
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        main.findViewById(R.id.setting_more).performClick();
        Activity more = Stage.nextStarted();
        more.findViewById(R.id.more_password).performClick();
        return Stage.nextStarted();
    }

    private static void change(Activity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.edt_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.edt_new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edt_new_password_agian)).setText(again);
        screen.findViewById(R.id.btn_usersetpassok).performClick();
    }

    @Test
    public void changedPasswordSendsTheDoctorBackToLoginWhereOnlyTheNewOneWorks() {
        change(passwordScreen("13300000000", "first1"), "first1", "second2", "second2");

        assertTrue(Stage.waitForNext() instanceof LoginActivity);
        assertEquals("second2", Stage.hospital.passwords.get("13300000000"));
        assertTrue(Stage.logIn("13300000000", "second2") instanceof MainActivity);
        // Puts the original password back in the server's map because the account is shared and
        // the other test logs in with first1; without this, test order would decide whether that
        // test passes.
        Stage.hospital.passwords.put("13300000000", "first1");
    }

    @Test
    public void wrongOldPasswordGetsTheServersMessageAndADifferentRepeatTheAppsOwn() {
        Activity screen = passwordScreen("13300000000", "first1");
        // A repeat that differs from the new password is refused on the device, so the same screen
        // stays open and can be filled again for the wrong-old-password attempt.
        change(screen, "first1", "third3", "third4");
        assertEquals("[两次输入的新密码不一致]", Stage.toast());
        change(screen, "nope99", "third3", "third3");
        Waits.until(() -> Stage.toast().contains("原密码错误"));
        assertEquals("first1", Stage.hospital.passwords.get("13300000000"));
    }
}
