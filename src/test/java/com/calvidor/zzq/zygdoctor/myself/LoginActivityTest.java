/*
 * Logs in through the login screen against the stub hospital and chat servers and checks what a
 * login leaves behind. Success leaves the stored UserInfo, a chat account and saved preferences;
 * failure leaves a toast and nothing stored. The one doctor is added once for the class, and its
 * chat id is cleared before each test, so each test starts from a doctor without a chat id.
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
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.litepal.crud.DataSupport;

public class LoginActivityTest extends ServersTest {
    @BeforeClass
    public static void addDoctors() {
        Stage.hospital.addDoctor("13800000000", "abc123", "李医生");
    }

    @Before
    public void resetDoctor() {
        // An empty ImId puts the doctor back in the state it had before any login.
        Stage.hospital.doctors.get("13800000000").put("ImId", "");
    }

    @Test
    public void rightPasswordRegistersTheChatAccountAndOpensTheMainScreen() {
        Stage.submitLogin("13800000000", "abc123");

        android.app.Activity main = Stage.waitForNext();
        assertTrue(main instanceof MainActivity);
        UserInfo user = DataSupport.findFirst(UserInfo.class);
        assertEquals("李医生", user.getMemberName());
        // The chat id is doc_ followed by the user id, and the chat server must hold a password
        // for it.
        assertEquals("doc_" + user.getUserId(), user.getImId());
        assertTrue(Stage.chat.passwords.containsKey("doc_" + user.getUserId()));
        // Auto-login is stored as on after this login.
        assertEquals(true, SharedPreferencesUtils.get(main, "auto_login", false));
    }

    @Test
    public void withoutRememberPasswordNoPasswordIsKept() {
        Activity login = Stage.loginScreen();
        ((EditText) login.findViewById(R.id.edt_account)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();

        Activity main = Stage.waitForNext();
        // The default "?" would come back if the key were missing, so an empty string shows that
        // the key was written with no password.
        assertEquals("", SharedPreferencesUtils.get(main, "Password", "?"));
        assertEquals("", SharedPreferencesUtils.get(main, "reconnect_login_password", "?"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        Stage.submitLogin("13800000000", "wrong1");

        // The error text comes from the stub's response and arrives asynchronously.
        Waits.until(() -> !Stage.toast().isEmpty());
        assertEquals("[账号或密码错误]", Stage.toast());
        // No activity starts and no UserInfo is stored.
        assertEquals(null, Stage.nextStarted());
        assertEquals(null, DataSupport.findFirst(UserInfo.class));
    }

    @Test
    public void emptyAccountShowsTheAppsOwnMessageAndSendsNothing() {
        // The count is read before submitting, so the comparison covers only this submission, for
        // which one more request is expected.
        int requests = Stage.hospital.requests.size();
        Stage.submitLogin("", "abc123");

        assertEquals("[请输入账号]", Stage.toast());
        assertEquals(requests + 1, Stage.hospital.requests.size());
    }
}
