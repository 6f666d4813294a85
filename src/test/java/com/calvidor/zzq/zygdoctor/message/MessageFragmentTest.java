/*
 * Drives the main screen's message tab through pushes sent by the stub hospital server. It covers
 * unread rows with the tab's red count, reading and opening a message with a tap, deleting with a
 * long press, the stopped-account push, and which stored messages survive a restart. Each test
 * logs in a new doctor through messageTab, so every test starts with its own account. Assertions
 * check the ListView rows and red point on screen as well as the CustomContent rows in the LitePal
 * database.
 */
package com.calvidor.zzq.zygdoctor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.LoadingActivity;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.db.CustomContent;
import com.calvidor.zzq.zygdoctor.myself.LoginActivity;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

public class MessageFragmentTest extends ServersTest {
    /**
     * Counts the doctors made so far in this class; it is static so that each test's account
     * number differs.
     */
    private static int doctors;

    /** a new doctor, logged in, on the message tab */
    private static MainActivity messageTab(JSONObject[] doctor) {
        // The post-increment gives the first call account 13100000000 and name 医生1, and the second
        // call 13100000001 and 医生2. The server record comes back through the one-slot array
        // because the method already returns the activity.
        String account = "1310000000" + doctors++;
        doctor[0] = Stage.hospital.addDoctor(account, "abc123", "医生" + doctors);
        MainActivity main = Stage.logIn(account, "abc123");
        main.findViewById(R.id.id_bottom_button_message).performClick();
        return main;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list_message);
    }

    private static TextView redPoint(MainActivity main) {
        return (TextView) main.findViewById(R.id.id_main_red_point);
    }

    @Test
    public void pushedMessagesShowUnreadWithTheTabCountAndATapReadsAndOpensOne() {
        JSONObject[] doctor = new JSONObject[1];
        MainActivity main = messageTab(doctor);
        String page = Stage.hospital.address() + "/doctor/Message/Detail/1";
        // Two pushes of types 7 and 2 go to the same page; the test then expects one row and a red
        // count of 1.
        Stage.hospital.sendPush(doctor[0], 7, "未知类型", page, System.currentTimeMillis());
        Stage.hospital.sendPush(doctor[0], 2, "您的资料已审核通过", page, System.currentTimeMillis());
        Waits.until(() -> list(main).getCount() == 1);
        assertEquals("1", redPoint(main).getText().toString());
        // Robolectric does not lay out the ListView's rows by itself; populateItems builds them
        // from the adapter so that getChildAt(0) returns a row view.
        Shadows.shadowOf(list(main)).populateItems();
        View row = list(main).getChildAt(0);
        assertEquals("系统消息", ((TextView) row.findViewById(R.id.message_item_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_item_notreadimg).getVisibility());

        // Tapping the row is expected to open a WebViewActivity on the pushed URL with
        // ?IsFromApp=1 appended, hide the red point and clear the stored row's unread flag.
        Shadows.shadowOf(list(main)).performItemClick(0);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page + "?IsFromApp=1", opened.getStringExtra("url"));
        assertEquals(View.GONE, redPoint(main).getVisibility());
        assertFalse(DataSupport.findFirst(CustomContent.class).isUnRead());
    }

    @Test
    public void longPressDeletesAMessageAfterConfirmation() {
        JSONObject[] doctor = new JSONObject[1];
        MainActivity main = messageTab(doctor);
        Stage.hospital.sendPush(doctor[0], 1, "新订单", "", System.currentTimeMillis());
        Waits.until(() -> list(main).getCount() == 1);
        Shadows.shadowOf(list(main)).populateItems();
        // The long-click listener is called directly for position 0, and then the OK button of the
        // dialog it shows is pressed.
        list(main).getOnItemLongClickListener().onItemLongClick(list(main), list(main).getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list(main).getCount());
        // The deleted message's stored row remains, with message status 1, while the list no
        // longer shows it.
        assertEquals(1, (int) DataSupport.findFirst(CustomContent.class).getMessageStatus());
        assertEquals(View.GONE, redPoint(main).getVisibility());
    }

    @Test
    public void theAccountStoppedPushLogsTheDoctorOut() {
        JSONObject[] doctor = new JSONObject[1];
        messageTab(doctor);
        Stage.hospital.sendPush(doctor[0], 1000, "账号已停用", "", System.currentTimeMillis());
        // The stopped-account push is handled asynchronously, so the test waits for a dialog that
        // is showing; its OK button must lead to the login screen.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        assertTrue(Stage.nextStarted() instanceof LoginActivity);
    }

    @Test
    public void theNextStartKeepsReadMarksAndDropsOldReadMessages() {
        JSONObject[] doctor = new JSONObject[1];
        MainActivity main = messageTab(doctor);
        Stage.hospital.sendPush(doctor[0], 3, "患者评价了您", "", System.currentTimeMillis());
        Waits.until(() -> list(main).getCount() == 1);
        // Marks this message read before the restart.
        Shadows.shadowOf(list(main)).performItemClick(0);
        // A second message for the same doctor, already read, is saved straight into the database
        // without any push.
        CustomContent old = new CustomContent();
        old.setUserNameMy(doctor[0].getString("UserId"));
        old.setUnRead(false);
        old.setMessageStatus(0);
        // Dated 100 days back: 100L × 24 × 3600 × 1000 = 8,640,000,000 ms. That is beyond the int
        // range, so the long literal keeps the product from overflowing.
        old.setDataCreateTime(new Date(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
        old.save();

        // Running the loading screen again acts as the next app start, and it is expected to lead
        // to a MainActivity.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        MainActivity again = (MainActivity) Stage.waitForNext();
        // Of the two stored messages only one may remain, and it must still be read, with no red
        // point on the new main screen.
        Waits.until(() -> DataSupport.findAll(CustomContent.class).size() == 1);
        assertFalse(DataSupport.findFirst(CustomContent.class).isUnRead());
        assertEquals(View.GONE, redPoint(again).getVisibility());
    }
}
