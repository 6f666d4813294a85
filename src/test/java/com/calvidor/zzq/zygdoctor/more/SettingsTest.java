/*
 * Walks from the Myself tab into the More screen and through what it opens: the version text, the
 * agreement and about pages, feedback sent to the stub server, and the sound settings with the
 * ringtone choice. moreScreen creates and logs in a new doctor on each call and keeps that
 * doctor's server record in the doctor field. Later assertions compare that record with what the
 * server received. Activities started by a click are fetched with Stage.nextStarted, and results
 * are passed between them by hand with receiveResult.
 */
package com.calvidor.zzq.zygdoctor.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;
import com.hyphenate.easeui.myutils.SoundAndVibratorUtils;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** The More screen and the settings it leads to. */
public class SettingsTest extends ServersTest {
    /**
     * Numbers the accounts that moreScreen creates: 12700000000, then 12700000001 and so on.
     */
    private static int count;
    /**
     * The stub server's record for the doctor made by the latest moreScreen call; the sound test
     * waits for the ring setting to appear in it.
     */
    private JSONObject doctor;

    private Activity moreScreen() {
        String account = "1270000000" + count++;
        doctor = Stage.hospital.addDoctor(account, "abc123", "何医生");
        MainActivity main = Stage.logIn(account, "abc123");
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        main.findViewById(R.id.setting_more).performClick();
        return Stage.nextStarted();
    }

    /**
     * Reads the text of child id within the row view row, so a child id is looked up inside that
     * one row only.
     */
    private static String text(Activity activity, int row, int id) {
        return ((TextView) activity.findViewById(row).findViewById(id)).getText().toString();
    }

    @Test
    public void moreShowsTheVersionAndOpensTheAgreementAndAboutPages() {
        Activity more = moreScreen();
        assertEquals("检测新版本 v1.3.0.5", text(more, R.id.more_version, R.id.id_item_text_title));
        assertEquals("已是最新版本", text(more, R.id.more_version, R.id.tv_version));
        more.findViewById(R.id.more_service).performClick();
        Intent agreement = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement page is the hospital address plus its path, with ?IsFromApp=1 appended.
        assertEquals(Stage.hospital.address() + "/doctor/home/agreement?IsFromApp=1", agreement.getStringExtra("url"));
        more.findViewById(R.id.more_above).performClick();
        assertTrue(Shadows.shadowOf(more).getNextStartedActivity().getStringExtra("url").contains("/doctor/home/about"));
    }

    @Test
    public void feedbackGoesToTheServerAndAnEmptyTextIsRefused() {
        Activity more = moreScreen();
        more.findViewById(R.id.more_suggend).performClick();
        Activity feedback = Stage.nextStarted();
        // Submitting with an empty text only shows the please-enter toast; the second submit below
        // is the one that reaches the server.
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals("[请输入内容]", Stage.toast());
        ((android.widget.RadioButton) feedback.findViewById(R.id.rdb_complain)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.et_suggest)).setText("接诊提醒太晚");
        feedback.findViewById(R.id.btn_commit).performClick();

        // Waits both for the server to record the feedback and for the feedback screen to finish
        // after sending.
        Waits.until(() -> !Stage.hospital.feedback.isEmpty() && feedback.isFinishing());
        // Takes the last recorded entry, since earlier tests may already have added some.
        Map<String, String> sent = Stage.hospital.feedback.get(Stage.hospital.feedback.size() - 1);
        assertEquals("接诊提醒太晚", sent.get("Content"));
        // With the complain button checked, the sent sugType is "1".
        assertEquals("1", sent.get("sugType"));
        assertEquals(doctor.getString("UserId"), sent.get("UserId"));
        assertEquals(doctor.getString("MemberAccount"), sent.get("Account"));
    }

    @Test
    public void soundSettingsAreKeptSentOnLeavingAndTheChosenRingtoneIsUsed() {
        Activity more = moreScreen();
        more.findViewById(R.id.more_sound).performClick();
        Activity sound = Stage.nextStarted();
        sound.findViewById(R.id.item_set_sound).performClick();
        Activity choose = Stage.nextStarted();
        ListView sounds = (ListView) choose.findViewById(R.id.lv_choose_sound);
        // The chooser is expected to list four tones.
        assertEquals(4, sounds.getCount());
        Shadows.shadowOf(sounds).performItemClick(2);
        // The choice of row 2 is stored asynchronously, so the test waits until the stored
        // position reads 2.
        Waits.until(() -> SoundAndVibratorUtils.getInstance().getCurrentSoundPosition(choose) == 2);
        choose.findViewById(R.id.id_title_layout).findViewById(R.id.id_title_right).performClick();
        ShadowActivity shadowChoose = Shadows.shadowOf(choose);
        // The title's right button sets result code 1. That result is then handed to the sound
        // screen, which shows the chosen tone's name.
        assertEquals(1, shadowChoose.getResultCode());
        Shadows.shadowOf(sound).receiveResult(choose.getIntent(), shadowChoose.getResultCode(), shadowChoose.getResultIntent());
        assertEquals("提示音二", ((TextView) sound.findViewById(R.id.tv_sound_sound_setsound)).getText().toString());

        sound.findViewById(R.id.iv_sound_receive_new_msg).performClick();
        // The new-message toggle stores false under receive_new_msg_btn right away.
        assertEquals(false, SharedPreferencesUtils.get(sound, "receive_new_msg_btn", true));
        // Pressing back is expected to send the settings, which the stub writes into the doctor's
        // record, and then to close the screen. The test waits for IsRingOn to appear there and
        // expects it to be 0 after the toggle above.
        sound.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Waits.until(() -> doctor.containsKey("IsRingOn"));
        assertEquals(0, doctor.getIntValue("IsRingOn"));
        assertTrue(sound.isFinishing());
    }
}
