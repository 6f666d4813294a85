/*
 * Covers the invite screen reached from the Myself tab: sharing the doctor's card through the
 * share dialog, saving it as a picture in external storage, and opening the invite log page.
 * Shares are checked through the entries in ShareSDK.SHARED. The second test replaces the stub's
 * account-info route with one that deletes the stored UserInfo and answers with an error. It
 * restores the previous route in a finally block, so later tests get the usual handler.
 */
package com.calvidor.zzq.zygdoctor.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.stub.HospitalServer;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

/**
 * Robolectric's native graphics mode, so drawing and saving the card produce real image data.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteDoctorActivityTest extends ServersTest {
    @Test
    public void theCardIsSharedAsAnInviteLinkSavedAsAPictureAndTheLogOpens() {
        JSONObject doctor = Stage.hospital.addDoctor("13000000000", "abc123", "冯医生");
        MainActivity main = Stage.logIn("13000000000", "abc123");
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        main.findViewById(R.id.setting_invite).performClick();
        Activity invite = Stage.nextStarted();
        // Waits until the card shows the doctor's name before any button is used.
        Waits.until(() -> "冯医生".equals(((TextView) invite.findViewById(R.id.tv_body_name)).getText().toString()));

        invite.findViewById(R.id.id_invite_doc).performClick();
        GridView platforms = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_shared_item);
        // Item 4 of the platform grid is expected to share to SinaWeibo, with text holding the
        // invite link for this doctor's UserId.
        Shadows.shadowOf(platforms).performItemClick(4);
        Waits.until(() -> !ShareSDK.SHARED.isEmpty());
        // Takes the latest share, since earlier entries may remain in the list.
        Map<String, Object> shared = ShareSDK.SHARED.get(ShareSDK.SHARED.size() - 1);
        assertEquals("SinaWeibo", shared.get("platform"));
        assertTrue(String.valueOf(shared.get("text")).contains("/doctor/Myinfo/Myinfo/Invite?InviteId=" + doctor.getString("UserId")));

        invite.findViewById(R.id.id_save).performClick();
        assertEquals("[二维码名片已保存到相册]", Stage.toast());
        // The picture is expected in this folder under external storage, with a file name starting
        // with the doctor's name.
        File saved = new File(Environment.getExternalStorageDirectory(), "中医问诊天下医生图库/二维码图片");
        assertTrue(saved.list()[0].startsWith("冯医生"));

        // The title's right button opens the invite log in a WebViewActivity.
        invite.findViewById(R.id.invite_title).findViewById(R.id.id_title_right).performClick();
        Intent log = Shadows.shadowOf(invite).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), log.getComponent().getClassName());
        assertTrue(log.getStringExtra("url").contains("/doctor/myinfo/myinfo/InviteLog?Inviter="));
    }

    @Test
    public void withoutTheDoctorStoredAfterTheRequestOnlyAToastIsShown() {
        Stage.hospital.addDoctor("13000000001", "abc123", "韩医生");
        MainActivity main = Stage.logIn("13000000001", "abc123");
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        Waits.until(() -> "韩医生".equals(((TextView) main.findViewById(R.id.tv_doctor_name)).getText().toString()));
        // route returns the handler it replaces, which is kept in info so that it can be restored.
        HospitalServer.Route info = Stage.hospital.route("/user/Doctor/GetAccountInfo", r -> {
            // Deleting the stored doctor inside the handler means the doctor is missing locally by
            // the time the app handles the answer.
            DataSupport.deleteAll(UserInfo.class);
            return HospitalServer.envelope(1, "医生不存在");
        });
        try {
            main.findViewById(R.id.setting_invite).performClick();
            Stage.nextStarted();
            // The invite screen still opens; the test expects only the failure toast.
            Waits.until(() -> "[获取医生信息失败]".equals(Stage.toast()));
        } finally {
            Stage.hospital.route("/user/Doctor/GetAccountInfo", info);
        }
    }
}
