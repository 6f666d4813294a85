/*
 * Tests registration started from the login screen. Each test opens the register screen with a
 * phone number typed and the agreement ticked, then asks for a code and submits code and password.
 * The full run reads the code the stub server recorded and follows the app through the main
 * screen, the success screen and the profile page to the completion screen. The other runs check
 * the input rules the app applies before sending anything, and the server's refusal of a number
 * already taken.
 */
package com.calvidor.zzq.zygdoctor.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.view.WebViewMyInfoActivity;

import org.junit.Test;
import org.robolectric.Shadows;

public class RegisterMunberActivityTest extends ServersTest {
    private static Activity registerScreen(String phone) {
        Activity login = Stage.loginScreen();
        login.findViewById(R.id.tv_register).performClick();
        Activity register = Stage.nextStarted();
        ((EditText) register.findViewById(R.id.edt_register_phone)).setText(phone);
        ((CheckBox) register.findViewById(R.id.agreeCheckBox)).setChecked(true);
        return register;
    }

    private static void fill(Activity register, String code, String password) {
        ((EditText) register.findViewById(R.id.edt_register_code)).setText(code);
        ((EditText) register.findViewById(R.id.edt_register_password)).setText(password);
        register.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void newDoctorRegistersLogsInAndCompletesTheProfile() {
        Activity register = registerScreen("13500000000");
        register.findViewById(R.id.txt_register_get_code).performClick();
        // The code request is answered asynchronously, so the test polls until the stub server
        // holds a code for this number before reading it back into the form.
        Waits.until(() -> Stage.hospital.smsCodes.containsKey("13500000000"));
        fill(register, Stage.hospital.smsCodes.get("13500000000"), "abc123");

        MainActivity main = (MainActivity) Stage.waitForNext();
        // After registering, the main screen is started with a status extra of register, and the
        // success screen is the next activity to appear.
        assertEquals("register", main.getIntent().getStringExtra("status"));
        Activity success = Stage.waitForNext();
        assertTrue(success instanceof RegisterSuccessActivity);
        success.findViewById(R.id.btn_to_verification).performClick();
        WebViewMyInfoActivity info = (WebViewMyInfoActivity) Stage.nextStarted();
        assertTrue(Stage.hospital.pages.contains("/doctor/MyInfo/MyInfo/PersonalInfo"));
        WebView page = (WebView) info.findViewById(R.id.webview);
        // Hands the page's WebViewClient the save address as if the page had navigated there after
        // saving the profile; the info screen must then finish and start the completion screen.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                Stage.hospital.address() + "/doctor/MyInfo/MyInfo/SaveDoctorBaseInfo");
        assertTrue(info.isFinishing());
        Activity complete = Stage.nextStarted();
        assertTrue(complete instanceof RegisterCompleteActivity);
        complete.findViewById(R.id.btn_start).performClick();
        assertTrue(complete.isFinishing());
        assertEquals("abc123", Stage.hospital.passwords.get("13500000000"));
    }

    @Test
    public void refusedInputShowsTheAppsMessageAndSendsNothing() {
        Activity register = registerScreen("1350000");
        // The request count is taken before any tap, so the last assertion proves that neither the
        // short number nor the all-digit password caused a request to the server.
        int requests = Stage.hospital.requests.size();
        register.findViewById(R.id.txt_register_get_code).performClick();
        assertEquals("[手机号不能少于11位]", Stage.toast());
        ((EditText) register.findViewById(R.id.edt_register_phone)).setText("13500000001");
        // With an eleven-digit number now in place, the next refusal can only come from the
        // password rule against a password made only of digits.
        fill(register, "123456", "123456");
        assertEquals("[密码不能全是数字]", Stage.toast());
        assertEquals(requests, Stage.hospital.requests.size());
    }

    @Test
    public void aNumberAlreadyRegisteredGetsTheServersMessage() {
        Stage.hospital.addDoctor("13500000002", "abc123", "钱医生");
        Activity register = registerScreen("13500000002");
        register.findViewById(R.id.txt_register_get_code).performClick();
        Waits.until(() -> Stage.hospital.smsCodes.containsKey("13500000002"));
        fill(register, Stage.hospital.smsCodes.get("13500000002"), "abc123");

        Waits.until(() -> Stage.toast().contains("该手机号已注册"));
        // No further activity was started after the server's refusal.
        assertEquals(null, Stage.nextStarted());
    }
}
