/*
 * Checks what the launch screen does against the hospital, chat and push servers that ServersTest
 * starts. Without saved credentials, it stores the web API, hospital and upgrade settings and
 * opens the login screen. With saved auto-login preferences, it logs in by itself and opens the
 * main screen. One doctor is added per class and shared by both tests. Stage.waitForNext runs the
 * main looper until the app starts its next activity, then builds that activity.
 */
package com.calvidor.zzq.zygdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvidor.zzq.zygdoctor.db.HospitalInfo;
import com.calvidor.zzq.zygdoctor.db.UpgradeConfig;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.myself.LoginActivity;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoadingActivityTest extends ServersTest {
    private static com.alibaba.fastjson.JSONObject doctor;

    @BeforeClass
    public static void addDoctors() {
        // The returned record is kept so the second test can read its UserId and set an ImId on
        // it.
        doctor = Stage.hospital.addDoctor("13900000000", "pass99", "王医生");
    }


    @Test
    public void withoutSavedLoginTheConfigurationIsStoredAndTheLoginScreenOpens() {
        Robolectric.buildActivity(LoadingActivity.class).setup();

        Activity next = Stage.waitForNext();
        assertTrue(next instanceof LoginActivity);
        // The doctor URL must be the hospital server's address plus "/doctor", the address
        // Stage.pointAppAtServers saved before this test.
        assertEquals(Stage.hospital.address() + "/doctor", DataSupport.findFirst(WebApiConfig.class).getTCMDoctorUrl());
        assertEquals(20, DataSupport.findFirst(HospitalInfo.class).getHospitalId());
        assertEquals("http://upgrade.vendor.example:1026", DataSupport.findFirst(UpgradeConfig.class).getUpdateUrl());
        String channelId = (String) SharedPreferencesUtils.get(next, "channelId", "0");
        // The saved channelId must equal the last entry in the push server's channel list. Its
        // default "0" makes the check fail if nothing was saved.
        assertEquals(Stage.push.channels.get(Stage.push.channels.size() - 1), channelId);
        assertEquals(Stage.hospital.address(), next.getIntent().getStringExtra("mode"));
    }

    @Test
    public void savedLoginLogsInByItselfAndOpensTheMainScreen() throws Exception {
        // Registers the chat account the doctor's ImId will name, "doc_" plus the user id, with
        // the MD5 of the user id as its password.
        Stage.chat.register("doc_" + doctor.getString("UserId"), com.calvidor.zzq.zygdoctor.util.CommonTools.MD5(doctor.getString("UserId")));
        doctor.put("ImId", "doc_" + doctor.getString("UserId"));
        // These four preferences hold the account and password the doctor was added with, so
        // startup can log in with nothing typed.
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "auto_login", true);
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "auto_login_account", "13900000000");
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "auto_login_password", "pass99");
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "auto_login_user_id", doctor.getIntValue("UserId"));

        Robolectric.buildActivity(LoadingActivity.class).setup();

        Activity next = Stage.waitForNext();
        assertTrue(next instanceof MainActivity);
        assertEquals("normal", next.getIntent().getStringExtra("status"));
        // The chat client's current user shows that auto-login also signed in to chat under the
        // doctor's ImId.
        assertEquals("doc_" + doctor.getString("UserId"), com.hyphenate.chat.EMClient.getInstance().getCurrentUser());
    }
}
