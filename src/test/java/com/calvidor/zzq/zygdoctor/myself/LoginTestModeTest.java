package com.calvidor.zzq.zygdoctor.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.stub.HospitalServer;
import com.calvidor.zzq.zygdoctor.testchangemod.AccessServerConfig;
import com.calvidor.zzq.zygdoctor.testchangemod.HospitalListActivity;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/** The login screen's developer functions; the test server's name is routed to the stand-in by an HTTP proxy setting. */
public class LoginTestModeTest extends ServersTest {
    private static final String TEST_SERVER = CommonConstants.TEST_SERVER_URL;

    @Before
    public void routeTestServer() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is the text after the last colon of the stub's address; an address ending in
        // :41235 gives 41235.
        System.setProperty("http.proxyPort", Stage.hospital.address().substring(Stage.hospital.address().lastIndexOf(':') + 1));
    }

    @After
    public void stopRouting() {
        // Clearing both properties keeps the proxy from applying to later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void logoTappedSixTimesSwitchesToTheTestServerForTheNextStart() {
        Activity login = Stage.loginScreen();
        for (int i = 0; i < 6; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        // Picks item 2 of the chooser and idles the main looper so the dialog's handlers run
        // before the confirm button is pressed.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The choice is expected to set the test server address, store hospital id 51 and turn
        // auto-login off.
        assertEquals(TEST_SERVER, AccessServerConfig.getInstance(login).getAccessServerAddress());
        assertEquals(51, SharedPreferencesUtils.get(login, "hospitalid", 0));
        assertEquals(false, SharedPreferencesUtils.get(login, "auto_login", true));
        // The next login screen receives the test server address as its mode extra and shows the
        // hospital id.
        Activity next = Stage.loginScreen();
        assertEquals(TEST_SERVER, next.getIntent().getStringExtra("mode"));
        assertEquals("当前医院的ID号是：51", ((TextView) next.findViewById(R.id.tv_test)).getText().toString());
    }

    @Test
    public void onTheTestServerPassword111OpensTheHospitalPicker() {
        // Sets mode 2 directly, without the chooser, before the login screen starts.
        AccessServerConfig.getInstance(RuntimeEnvironment.getApplication()).setMode(2);
        Activity login = Stage.loginScreen();
        ((EditText) login.findViewById(R.id.edt_password)).setText("111");
        login.findViewById(R.id.btn_login).performClick();

        Activity picker = Stage.nextStarted();
        assertTrue(picker instanceof HospitalListActivity);
        ListView list = (ListView) picker.findViewById(R.id.list_change_mod);
        // The picker fills its list asynchronously, and the test waits for two hospitals.
        Waits.until(() -> list.getAdapter().getCount() == 2);
        // Choosing row 1 is expected to store hospital id 51 and close the picker.
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals(51, SharedPreferencesUtils.get(picker, "hospitalid", 0));
        assertTrue(picker.isFinishing());

        // Cleared so that the search below sees only the requests of the next login screen.
        Stage.hospital.requests.clear();
        Stage.loginScreen();
        // Finds the first request whose FunCode parameter is 21004; get throws and fails the test
        // if there is none.
        HospitalServer.Request config = Stage.hospital.requests.stream()
                .filter(r -> "21004".equals(r.params.get("FunCode"))).findFirst().get();
        // Skips the first four bytes of the request body and parses the rest as JSON, whose
        // HospitalId must be the picked 51.
        assertEquals(51, JSONObject.parseObject(new String(config.body, 4, config.body.length - 4, StandardCharsets.UTF_8)).getIntValue("HospitalId"));
    }
}
