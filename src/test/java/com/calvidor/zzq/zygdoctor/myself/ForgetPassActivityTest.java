/*
 * Resets a doctor's password through the forgotten-password screen reached from login, using the
 * code that the stub server records when asked to send an SMS. The doctor is added once for the
 * whole class, so a successful reset changes the password the stub holds for the later test. The
 * wrong-code test therefore checks only that its own new password was not applied.
 */
package com.calvidor.zzq.zygdoctor.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public class ForgetPassActivityTest extends ServersTest {
    /**
     * Runs once before the tests, so both tests share this account.
     */
    @BeforeClass
    public static void addDoctor() {
        Stage.hospital.addDoctor("13400000000", "old123", "吴医生");
    }

    private static void reset(Activity forget, String code, String password) {
        ((EditText) forget.findViewById(R.id.edt_password_code)).setText(code);
        ((EditText) forget.findViewById(R.id.edt_password_new)).setText(password);
        forget.findViewById(R.id.btn_usersetpassok).performClick();
    }

    /**
     * Opens the forgotten-password screen from the given login screen, enters the phone number and
     * asks for a code. It returns only after the stub has recorded a code for that number.
     */
    private static Activity forgetScreen(Activity login) {
        login.findViewById(R.id.tv_forgetPass).performClick();
        Activity forget = Stage.nextStarted();
        ((EditText) forget.findViewById(R.id.edt_password_phone)).setText("13400000000");
        forget.findViewById(R.id.txt_password_get_code).performClick();
        Waits.until(() -> Stage.hospital.smsCodes.containsKey("13400000000"));
        return forget;
    }

    @Test
    public void newPasswordWorksOnTheLoginScreenItReturnsTo() {
        Activity login = Stage.loginScreen();
        Activity forget = forgetScreen(login);
        // Uses the exact code the stub recorded for this phone.
        reset(forget, Stage.hospital.smsCodes.get("13400000000"), "new456");
        Waits.until(forget::isFinishing);

        ShadowActivity shadowForget = Shadows.shadowOf(forget);
        // The result handed back to the login screen is expected to fill in the account field with
        // the phone number.
        Shadows.shadowOf(login).receiveResult(forget.getIntent(), shadowForget.getResultCode(), shadowForget.getResultIntent());
        assertEquals("13400000000", ((EditText) login.findViewById(R.id.edt_account)).getText().toString());
        ((EditText) login.findViewById(R.id.edt_password)).setText("new456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Stage.waitForNext() instanceof MainActivity);
    }

    @Test
    public void wrongCodeKeepsThePassword() {
        Activity forget = forgetScreen(Stage.loginScreen());
        // The test expects this code to be refused with the failure toast while the screen stays
        // open.
        reset(forget, "000000", "new789");

        Waits.until(() -> Stage.toast().contains("修改密码失败"));
        assertFalse(forget.isFinishing());
        // The password the stub holds for the account must not be the one just tried.
        assertFalse("new789".equals(Stage.hospital.passwords.get("13400000000")));
    }
}
