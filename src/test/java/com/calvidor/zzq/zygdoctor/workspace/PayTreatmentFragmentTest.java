/*
 * Tests the paid-consultation list on the main screen. Before the class, two doctors with paid
 * consults are added, and their patients are registered on the stub chat server. Each test logs a
 * doctor in, has patients send messages, and waits for rows to appear. The tests then check order,
 * unread badges and the tab's red point, the chat a tap opens, the effect of delete, and a
 * pull-down reload from the server.
 */
package com.calvidor.zzq.zygdoctor.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.db.TreatmentPayInfo;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Shadows;

public class PayTreatmentFragmentTest extends ServersTest {
    @BeforeClass
    public static void addDoctorsAndPatients() {
        JSONObject doctor = Stage.hospital.addDoctor("13600000000", "pay123", "孙医生");
        // Both first patients are consults of the same doctor, so that doctor's list can grow to
        // two rows; the third patient belongs to a second doctor, giving the delete test a list of
        // its own.
        Stage.hospital.addConsult(doctor, 2, "pat_pay1", "张三", 1, 40, "头痛");
        Stage.hospital.addConsult(doctor, 2, "pat_pay2", "李四", 1, 52, "失眠");
        Stage.hospital.addConsult(Stage.hospital.addDoctor("13600000001", "pay123", "周医生"), 2, "pat_pay3", "王五", 1, 33, "咳嗽");
        Stage.chat.register("pat_pay1", "p1");
        Stage.chat.register("pat_pay2", "p2");
        Stage.chat.register("pat_pay3", "p3");
    }

    private static ViewGroup rows(MainActivity main) {
        // Reaches into the paid content layout; the list's first child holds the row views, so
        // rows are counted and indexed there.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.layout_content).findViewById(R.id.admissions_item_list)).getChildAt(0);
    }

    @Test
    public void patientMessagesFillTheListNewestFirstWithUnreadCountsAndATapOpensTheChat() {
        MainActivity main = Stage.logIn("13600000000", "pay123");
        String me = EMClient.getInstance().getCurrentUser();
        Stage.chat.send("pat_pay1", me, "医生你好", null);
        // Waiting for the first row before the second patient writes makes pat_pay2's messages the
        // newer ones, so its row must end up first.
        Waits.until(() -> rows(main).getChildCount() == 1);
        Stage.chat.send("pat_pay2", me, "我睡不着", null);
        Stage.chat.send("pat_pay2", me, "怎么办", null);
        // The badge is part of the wait because the row can appear after the first of the two
        // messages, before its count reaches 2.
        Waits.until(() -> rows(main).getChildCount() == 2
                && "2".equals(((TextView) rows(main).getChildAt(0).findViewById(R.id.item_notreadimg)).getText().toString()));

        View first = rows(main).getChildAt(0);
        assertEquals("李四", ((TextView) first.findViewById(R.id.tv_pername)).getText().toString());
        assertEquals("怎么办", ((TextView) first.findViewById(R.id.tv_itemcontent)).getText().toString());
        TextView redPoint = (TextView) main.findViewById(R.id.red_point_pay);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        // The tab's red point totals the unread messages across rows: 1 from the first patient
        // plus 2 from the second gives 3.
        assertEquals("3", redPoint.getText().toString());

        first.performClick();
        // The started chat intent is read rather than run; it must carry the patient id, the paid
        // chat type and the consult record for that row.
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("pat_pay2", chat.getStringExtra("userId"));
        assertEquals("to_chat_type_pay", chat.getStringExtra("consult_to_chat_witch_type"));
        assertEquals("李四", ((TreatmentPayInfo) chat.getSerializableExtra("consult_bean_data")).getUserName());
    }

    @Test
    public void deleteRemovesTheRowAndItsConversation() {
        MainActivity main = Stage.logIn("13600000001", "pay123");
        Stage.chat.send("pat_pay3", EMClient.getInstance().getCurrentUser(), "还在吗", null);
        Waits.until(() -> rows(main).getChildCount() == 1);

        rows(main).getChildAt(0).findViewById(R.id.tv_delete).performClick();

        // Delete empties the list and removes the chat SDK conversation at once; only the red
        // point is hidden later, so only that is waited for.
        assertEquals(0, rows(main).getChildCount());
        assertEquals(null, EMClient.getInstance().chatManager().getConversation("pat_pay3"));
        Waits.until(() -> main.findViewById(R.id.red_point_pay).getVisibility() == View.GONE);
    }

    @Test
    public void pullingTheListDownReloadsItFromTheServer() {
        JSONObject doctor = Stage.hospital.addDoctor("13600000002", "pay123", "钟医生");
        JSONObject consult = Stage.hospital.addConsult(doctor, 2, "pat_pay4", "白雪", 2, 27, "咽痛");
        Stage.chat.register("pat_pay4", "p4");
        MainActivity main = Stage.logIn("13600000002", "pay123");
        Stage.chat.send("pat_pay4", EMClient.getInstance().getCurrentUser(), "嗓子疼", null);
        Waits.until(() -> rows(main).getChildCount() == 1);

        // Removing the consult from the server while its row is showing means only a fresh load
        // from the server can empty the list.
        Stage.hospital.consults.remove(consult);
        View swipe = main.findViewById(R.id.layout_content).findViewById(R.id.admissions_swipe_layout);
        long now = SystemClock.uptimeMillis();
        // A down, two moves totalling 290 pixels downward, and an up within 150 ms form a pull
        // long enough for the swipe layout to reload.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 300, 0));
        Waits.until(() -> rows(main).getChildCount() == 0);
    }
}
