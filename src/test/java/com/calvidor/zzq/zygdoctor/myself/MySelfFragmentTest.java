/*
 * Checks the Myself tab of the main screen for three doctors added once for the class: an approved
 * one, one with status message 认证中, and one that a test later marks stopped. The tests cover the
 * profile web page and how its save reloads the doctor's details, and the features refused before
 * approval. They also cover the online popup, the tab's behaviour after the stored doctor is
 * deleted, which deep links the profile page accepts, and the stopped-account logout. Server-side
 * changes are made by editing the stub's doctor records before the app's next request.
 */
package com.calvidor.zzq.zygdoctor.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.DoctorOnlinePopupWindow;
import com.calvidor.zzq.zygdoctor.view.WebViewMyInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class MySelfFragmentTest extends ServersTest {
    /**
     * The stub's records for these doctors, kept so that tests can change their server data
     * directly.
     */
    private static JSONObject approved;
    private static JSONObject stopped;

    @BeforeClass
    public static void addDoctors() {
        approved = Stage.hospital.addDoctor("13200000000", "abc123", "陈医生");
        // This doctor's status is set before any login, and the tests treat it as not yet
        // approved.
        Stage.hospital.addDoctor("13200000001", "abc123", "林医生").put("StatusMsg", "认证中");
        stopped = Stage.hospital.addDoctor("13200000002", "abc123", "黄医生");
    }

    /**
     * Logs in the given account with password abc123, the one every doctor here uses, and switches
     * to the Myself tab.
     */
    private static MainActivity myselfTab(String account) {
        MainActivity main = Stage.logIn(account, "abc123");
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profilePageOpensWithItsTitleAndItsSaveReloadsTheDoctorsInfo() {
        MainActivity main = myselfTab("13200000000");
        Waits.until(() -> "陈医生".equals(text(main, R.id.tv_doctor_name)));
        assertEquals("主任医师", text(main, R.id.tv_doctor_leven));

        main.findViewById(R.id.setting_zj).performClick();
        WebViewMyInfoActivity page = (WebViewMyInfoActivity) Stage.nextStarted();
        // The stub records each page path it serves, so the last one is the page just opened.
        assertEquals("/doctor/MyInfo/MyInfo/DoctorFee", Stage.hospital.pages.get(Stage.hospital.pages.size() - 1));
        // Waits until the page's title bar shows DoctorFee.
        Waits.until(() -> "DoctorFee".equals(text(page.findViewById(R.id.in_webviewtitle), R.id.id_main_title)));

        // The title is changed on the stub first, so the reload after the save returns the new
        // value.
        approved.put("Title", "副主任医师");
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Calls the page's WebViewClient as if the page had navigated to HandlerErptUpload. The
        // test expects this to close the page and reload the doctor's info on the tab.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Stage.hospital.address() + "/doctor/MyInfo/MyInfo/HandlerErptUpload");
        assertTrue(page.isFinishing());
        Waits.until(() -> "副主任医师".equals(text(main, R.id.tv_doctor_leven)));
    }

    /**
     * Same as the Activity overload, but searches inside a given view, such as the page's title
     * bar.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void qrCardAndInvitingNeedAnApprovedDoctor() {
        MainActivity main = myselfTab("13200000001");
        // Waits until the tab has loaded this doctor and shows tv_shmsg_ing.
        Waits.until(() -> main.findViewById(R.id.tv_shmsg_ing).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.setting_two).performClick();
        assertEquals("[通过认证后才有二维码名片]", Stage.toast());
        main.findViewById(R.id.setting_invite).performClick();
        assertEquals("[通过认证后才能邀请医生]", Stage.toast());
        // Neither refused feature starts an activity.
        assertEquals(null, Stage.nextStarted());
        // The head portrait still opens the PersonalInfo page for a doctor who is not yet
        // approved.
        main.findViewById(R.id.layout_myself).findViewById(R.id.id_headPortrait).performClick();
        Stage.nextStarted();
        assertEquals("/doctor/MyInfo/MyInfo/PersonalInfo", Stage.hospital.pages.get(Stage.hospital.pages.size() - 1));

        // The online button shows a DoctorOnlinePopupWindow, and choosing offline stores false
        // under its KEY_ONLINE preference straight away.
        main.findViewById(R.id.iv_set_online).performClick();
        PopupWindow popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof DoctorOnlinePopupWindow);
        popup.getContentView().findViewById(R.id.layout_offline).performClick();
        assertEquals(false, SharedPreferencesUtils.get(main, DoctorOnlinePopupWindow.KEY_ONLINE, true));
    }

    @Test
    public void withoutTheStoredDoctorTheHeadOpensNothingAndInvitingSaysSo() {
        MainActivity main = myselfTab("13200000000");
        Waits.until(() -> "陈医生".equals(text(main, R.id.tv_doctor_name)));
        // Removes the stored doctor only after the tab has loaded it.
        DataSupport.deleteAll(UserInfo.class);
        main.findViewById(R.id.layout_myself).findViewById(R.id.id_headPortrait).performClick();
        main.findViewById(R.id.setting_invite).performClick();
        assertEquals("[获取医生信息失败]", Stage.toast());
        // Neither the head portrait nor inviting starts an activity; inviting shows the failure
        // toast.
        assertEquals(null, Stage.nextStarted());
    }

    @Test
    public void theProfileDeepLinkOpensOnlyTheHospitalsPages() {
        Stage.logIn("13200000000", "abc123");
        String page = Stage.hospital.address() + "/doctor/MyInfo/MyInfo/PersonalInfo";
        WebViewMyInfoActivity own = Robolectric.buildActivity(WebViewMyInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("calvidor://group_chat_url?uid=" + page))).setup().get();
        assertEquals(page, Shadows.shadowOf((WebView) own.findViewById(R.id.webview)).getLastLoadedUrl());

        // An address outside the hospital server makes the page finish during setup.
        WebViewMyInfoActivity other = Robolectric.buildActivity(WebViewMyInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("calvidor://group_chat_url?uid=http://other.example/page"))).setup().get();
        assertTrue(other.isFinishing());
    }

    @Test
    public void aStoppedAccountIsToldSoAndLoggedOut() {
        // Marking the record stopped before the login makes the app show the stopped-account
        // dialog afterwards.
        stopped.put("StatusMsg", "已停用");
        Stage.logIn("13200000002", "abc123");
        // Stage.texts collects the texts under the dialog's window, so the wait ends only once the
        // stopped-account message is showing.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && Stage.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的账号已被停用，请联系客服"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        assertTrue(Stage.nextStarted() instanceof LoginActivity);
        // The logout also leaves the chat client without a current user.
        assertEquals(null, com.hyphenate.chat.EMClient.getInstance().getCurrentUser());
    }
}
