/*
 * Tests the chat screen against the stub hospital and chat servers. Most tests go through
 * openChat, which adds a fresh doctor with a paid consult, logs in, lets the patient write first
 * and opens the chat from the paid list. The tests then use the input box, the extend menu and the
 * screens it opens. They check what the patient received, what the hospital server recorded and
 * what the chat header shows. Picture tests reach the prescription page's chooser and pass each
 * finished screen's result back by hand, since nothing routes results between activities
 * automatically.
 */
package com.hyphenate.chatuidemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.db.CommunLangage;
import com.calvidor.zzq.zygdoctor.view.ChooseImageActivityTest;
import com.calvidor.zzq.zygdoctor.view.ChooseImageOnConsultActivity;
import com.calvidor.zzq.zygdoctor.view.WebViewPrescriptionActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowPrescription;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native graphics are needed so that Bitmap.compress writes real JPEG files for the picture tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest extends ServersTest {
    /**
     * Static, so it keeps counting across the class's tests; every test that adds a doctor
     * increments it first, which gives each doctor a phone number not used before.
     */
    private static int count;
    /**
     * Set by openChat for the current test; patientGot reads patient, so it only makes sense after
     * openChat has run.
     */
    private JSONObject doctor;
    private String patient;

    /** a doctor with a paid consultation whose patient wrote first; the chat opened from the list */
    private ChatActivity openChat(double prescriptionFee) {
        count++;
        doctor = Stage.hospital.addDoctor("1280000000" + count, "abc123", "秦医生");
        // The prescription fee decides how prescribing behaves: with 0 the prescription page
        // opens, and with 30 the patient is asked to pay first, as the tests using each value
        // show.
        doctor.put("PrescriptionFee", prescriptionFee);
        patient = "pat_chat" + count;
        Stage.hospital.addConsult(doctor, 2, patient, "许敏", 2, 41, "胃痛");
        Stage.chat.register(patient, "p");
        MainActivity main = Stage.logIn("1280000000" + count, "abc123");
        // The patient's opening message is what makes a row appear in the paid list; the test
        // waits for exactly one row and taps it.
        Stage.chat.send(patient, EMClient.getInstance().getCurrentUser(), "医生您好", null);
        ViewGroup list = (ViewGroup) main.findViewById(R.id.layout_content).findViewById(R.id.admissions_item_list);
        Waits.until(() -> ((ViewGroup) list.getChildAt(0)).getChildCount() == 1);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        return (ChatActivity) Stage.nextStarted();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView messages(Activity chat) {
        return (ListView) chat.findViewById(R.id.message_list);
    }

    private List<JSONObject> patientGot() {
        return Stage.chat.messagesTo(patient);
    }

    /**
     * Finds an extend-menu entry by its visible text and clicks it; a missing entry fails the test
     * with the entry's name instead of a null pointer.
     */
    private static void menu(Activity chat, String name) {
        ViewGroup menu = (ViewGroup) chat.findViewById(R.id.extend_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(name)) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    @Test
    public void theDoctorAndThePatientExchangeMessagesUnderThePatientsHeader() {
        ChatActivity chat = openChat(0);
        // The header is filled asynchronously, so the patient's name and the free-prescription
        // label are waited for before the sex and age are read.
        Waits.until(() -> "许敏".equals(text(chat, R.id.tv_chatName)));
        Waits.until(() -> chat.findViewById(R.id.tv_prescription_is_free).getVisibility() == View.VISIBLE);
        assertEquals("女", text(chat, R.id.tv_sex));
        assertEquals("41", text(chat, R.id.tv_age));
        assertEquals(1, messages(chat).getCount());

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请描述一下症状");
        chat.findViewById(R.id.btn_send).performClick();
        // A sent message has to reach the patient through the chat server and also be recorded by
        // the hospital server with the patient as ToUser.
        Waits.until(() -> patientGot().size() == 1 && Stage.hospital.chatRecords.stream().anyMatch(r -> patient.equals(r.get("ToUser"))));
        assertEquals("请描述一下症状", patientGot().get(0).getString("text"));
        assertEquals("请描述一下症状", Stage.hospital.chatRecords.stream().filter(r -> patient.equals(r.get("ToUser"))).findFirst().get().get("MsgContent"));

        JSONObject answer = Stage.chat.send(patient, EMClient.getInstance().getCurrentUser(), "饭后胃痛", null);
        // Three messages are expected: the opening one, the doctor's and the answer. A readBy list
        // of size 1 shows the open chat acknowledged the answer, which leaves no unread count.
        Waits.until(() -> messages(chat).getCount() == 3 && answer.getJSONArray("readBy").size() == 1);
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(patient).getUnreadMsgCount());
    }

    @Test
    public void aNewConsultationAndAPaidPrescriptionUpdateTheHeader() {
        ChatActivity chat = openChat(30);
        Waits.until(() -> "许敏".equals(text(chat, R.id.tv_chatName)));
        Map<String, Object> start = new HashMap<String, Object>();
        // Marks the start of a new paid consultation with a total of 3 and 1 remaining; from these
        // the header must read 2/3, and the title switches to the paid-consultation title.
        start.put("PayStartMsgStartConsult", "1");
        start.put("CurrentTotalTime", "3");
        start.put("CurrentRemainTimes", "1");
        Stage.chat.send(patient, EMClient.getInstance().getCurrentUser(), "开始咨询", start);
        Waits.until(() -> "2/3".equals(text(chat, R.id.tv_consult_times)));
        assertEquals("付费咨询", text(chat.findViewById(R.id.id_chattitle_layout), R.id.id_main_title));

        Map<String, Object> paid = new HashMap<String, Object>();
        // A paid-prescription message carrying the fee makes the header show its prescription-paid
        // label.
        paid.put("EndPayForPrescrption", "1");
        paid.put("PrescriptionFee", "30");
        Stage.chat.send(patient, EMClient.getInstance().getCurrentUser(), "已支付", paid);
        Waits.until(() -> chat.findViewById(R.id.tv_prescription_pay).getVisibility() == View.VISIBLE);
    }

    /**
     * Overload taking a View, for reading text inside a sub-layout such as the title bar or a list
     * row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aPrescriptionMadeOnItsPageIsSentAndShown() {
        ChatActivity chat = openChat(0);
        Waits.until(() -> "许敏".equals(text(chat, R.id.tv_chatName)));
        menu(chat, "开处方");
        WebViewPrescriptionActivity page = (WebViewPrescriptionActivity) Stage.nextStarted();
        // The prescription page's address ends with the consult's id, read back from the server's
        // consult record by the patient's chat user name.
        assertEquals("/doctor/prescription/prescription/prescriptionedit/" + Stage.hospital.consult("HX_UserName", patient).getString("ConsultId"),
                Stage.hospital.pages.get(Stage.hospital.pages.size() - 1));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Hands the page's client the address the page navigates to once a prescription is made,
        // carrying a success flag, an id, an escaped time and a URL-encoded name; the page must
        // then finish.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Stage.hospital.address()
                + "/doctor/Prescription/Prescription/DoctorAdviceEdit/NULL?isMakePrescriptionSucc=1&prescriptionID=88"
                + "&prescriptionMakeoutTime=%2FDate(1700000000000)%2F&prescriptionName=%E8%83%83%E7%97%9B%E6%96%B9");
        assertTrue(page.isFinishing());

        Waits.until(() -> patientGot().size() == 1);
        assertEquals("胃痛方", patientGot().get(0).getJSONObject("attributes").getString("PrescriptionName"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_prescription_complete).getVisibility());
        // populateItems makes the ListView build its row views, so the second row, after the
        // patient's message, can be checked as a prescription row.
        Shadows.shadowOf(messages(chat)).populateItems();
        assertTrue(messages(chat).getChildAt(1) instanceof EaseChatRowPrescription);
        assertEquals("胃痛方", text(messages(chat).getChildAt(1), R.id.tv_chatcontent));
    }

    @Test
    public void anUnpaidPrescriptionFeeIsAskedForInsteadOfPrescribing() {
        ChatActivity chat = openChat(30);
        Waits.until(() -> "许敏".equals(text(chat, R.id.tv_chatName)));
        menu(chat, "开处方");
        Waits.until(() -> patientGot().size() == 1);
        // With the fee unpaid, prescribing sends the patient a pay notice instead, the server
        // marks the consult as needing payment, and no page opens.
        assertEquals("1", patientGot().get(0).getJSONObject("attributes").getString("SendPayAttention"));
        Waits.until(() -> Stage.hospital.consult("HX_UserName", patient).getIntValue("NeedPayPrescription") == 1);
        assertEquals(null, Stage.nextStarted());
    }

    @Test
    public void endingTheConsultationAndBlockingThePatientTellTheServerAndThePatient() {
        ChatActivity chat = openChat(0);
        Waits.until(() -> "许敏".equals(text(chat, R.id.tv_chatName)));
        // Ending the consultation sends the patient an end marker and sets the consult's state to
        // 0 on the server.
        menu(chat, "结束咨询");
        Waits.until(() -> patientGot().size() == 1);
        assertEquals("1", patientGot().get(0).getJSONObject("attributes").getString("AllEndConsult"));
        assertEquals(0, Stage.hospital.consult("HX_UserName", patient).getIntValue("ConsultState"));

        // Blocking sends a second message and records the doctor and patient pair in the server's
        // black list; unblocking sends a third message and empties that list.
        menu(chat, "屏蔽患者");
        Waits.until(() -> patientGot().size() == 2);
        assertEquals("医生已结束本次咨询", patientGot().get(1).getString("text"));
        assertTrue(Stage.hospital.blackList.contains(EMClient.getInstance().getCurrentUser() + "/" + patient));
        menu(chat, "解除屏蔽");
        Waits.until(() -> patientGot().size() == 3);
        assertTrue(Stage.hospital.blackList.isEmpty());
    }

    @Test
    public void aCommonPhraseIsChosenAndSentAndPhrasesCanBeDeletedThere() {
        // Saved to the local database before the chat opens; the checks by position below expect
        // the picker to list them in this order.
        for (String text : new String[]{"请按时服药", "多喝热水", "注意休息"}) {
            CommunLangage phrase = new CommunLangage();
            phrase.setLangageMsg(text);
            phrase.save();
        }
        ChatActivity chat = openChat(0);
        menu(chat, "常用语");
        Activity picker = Stage.nextStarted();
        ListView phrases = (ListView) picker.findViewById(R.id.lv_choice_communlangage);
        TextView delete = (TextView) picker.findViewById(R.id.in_choice_communlangage_title).findViewById(R.id.id_title_right);
        // The first tap on the title's right button enters delete mode, and the second deletes the
        // ticked third phrase, leaving 2 stored.
        delete.performClick();
        Shadows.shadowOf(phrases).populateItems();
        phrases.getChildAt(2).findViewById(R.id.chk_selects).performClick();
        delete.performClick();
        assertEquals(2, DataSupport.findAll(CommunLangage.class).size());

        // After the deletion, position 1 still holds the second phrase; it is chosen, and the
        // picker's result is handed to the chat, which sends it.
        Shadows.shadowOf(phrases).performItemClick(1);
        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        Shadows.shadowOf(chat).receiveResult(picker.getIntent(), shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        Waits.until(() -> patientGot().size() == 1);
        assertEquals("多喝热水", patientGot().get(0).getString("text"));
    }

    @Test
    public void aPatientMessageInTheBackgroundIsNotifiedAndOpeningTheChatClearsIt() {
        count++;
        JSONObject doctor = Stage.hospital.addDoctor("1280000000" + count, "abc123", "严医生");
        Stage.hospital.addConsult(doctor, 2, "pat_alert", "方芳", 2, 38, "头晕");
        Stage.chat.register("pat_alert", "p");
        MainActivity main = Stage.logIn("1280000000" + count, "abc123");
        // Reporting the app's process with background importance makes an incoming message raise a
        // notification.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), Process.myPid(), null);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        Shadows.shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        Stage.chat.send("pat_alert", EMClient.getInstance().getCurrentUser(), "头晕得厉害", null);
        // The notification is looked up by the id 6378, and the same id is checked after the chat
        // opens.
        Waits.until(() -> Shadows.shadowOf(notifications).getNotification(6378) != null);
        ViewGroup list = (ViewGroup) main.findViewById(R.id.layout_content).findViewById(R.id.admissions_item_list);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Stage.nextStarted();
        assertEquals(null, Shadows.shadowOf(notifications).getNotification(6378));
    }

    @Test
    public void aGroupChatHasNoPatientHeaderAndItsMessagesGoToTheGroup() {
        count++;
        JSONObject doctor = Stage.hospital.addDoctor("1280000000" + count, "abc123", "孔医生");
        Stage.hospital.addGroupConsult(doctor, "grp_chat", "pat_g", "陶然", "ph_g", "康宁药房");
        MainActivity main = Stage.logIn("1280000000" + count, "abc123");
        Stage.chat.sendToGroup("ph_g", "grp_chat", "处方已配好", null);
        ViewGroup list = (ViewGroup) main.findViewById(R.id.layout_content_group).findViewById(R.id.admissions_item_list);
        Waits.until(() -> ((ViewGroup) list.getChildAt(0)).getChildCount() == 1);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        ChatActivity chat = (ChatActivity) Stage.nextStarted();

        // A group chat's title joins the pharmacy and patient names with a comma, and the patient
        // info layout stays hidden.
        assertEquals("康宁药房,陶然", text(chat.findViewById(R.id.id_chattitle_layout), R.id.id_main_title));
        assertEquals(View.GONE, chat.findViewById(R.id.layout_consult_info).getVisibility());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请尽快发药");
        chat.findViewById(R.id.btn_send).performClick();
        // The patient gets two messages, the pharmacy's group message and then the doctor's, and
        // the hospital records the doctor's message under the group id.
        Waits.until(() -> Stage.chat.messagesTo("pat_g").size() == 2
                && Stage.hospital.chatRecords.stream().anyMatch(r -> "grp_chat".equals(r.get("HxGroupId"))));
        assertEquals("请尽快发药", Stage.chat.messagesTo("pat_g").get(1).getString("text"));
    }

    @Test
    public void aPictureFromTheConsultationLibraryIsUploadedForThePrescriptionPage() throws Exception {
        // Writes the picture into the consultation library folder on external storage before the
        // chooser opens.
        writePicture(new File(Environment.getExternalStorageDirectory(), "中医问诊天下医生图库/问诊图片/tongue.jpg"));
        // Uploads are counted from here, so the final check is relative to whatever the server
        // already holds.
        int uploads = Stage.hospital.uploads.size();
        Activity[] pageAndChooser = pictureChooserOfThePrescriptionPage();
        Activity chooser = pageAndChooser[1];
        chooser.findViewById(R.id.tv_tcm_image).performClick();
        Activity gallery = Stage.nextStarted();
        // Tapping the first tile picks the picture; the gallery's result goes to the chooser,
        // which opens a preview whose send button shows once it is ready.
        gallery.findViewById(R.id.iv_item_1_1).performClick();
        deliver(gallery, chooser);
        Activity preview = Stage.nextStarted();
        Waits.until(() -> preview.findViewById(R.id.tv_send).getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.tv_send).performClick();
        Waits.until(preview::isFinishing);
        deliver(preview, chooser);

        assertThePictureReachedThePage(pageAndChooser, uploads);
    }

    @Test
    public void aPictureFromTheDeviceGalleryIsUploadedForThePrescriptionPage() throws Exception {
        Robolectric.setupContentProvider(ChooseImageActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/tongue.jpg");
        writePicture(file);
        // A content address under the external images table, mapped to the written file in the
        // provider's table so that the chooser's query finds the file's path.
        Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        ChooseImageActivityTest.MediaScanner.PICTURES.put(picture, file);
        int uploads = Stage.hospital.uploads.size();
        Activity[] pageAndChooser = pictureChooserOfThePrescriptionPage();
        Activity chooser = pageAndChooser[1];
        chooser.findViewById(R.id.tv_local_image).performClick();
        // Answers whatever the chooser started with RESULT_OK and the content address as data, as
        // a gallery pick would.
        Shadows.shadowOf(chooser).receiveResult(Shadows.shadowOf(chooser).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        Intent preview = Shadows.shadowOf(chooser).getNextStartedActivity();
        // The chooser passes the address to the preview as an image_data string; the preview's
        // response code is then returned straight to the chooser.
        assertEquals(picture.toString(), preview.getStringExtra("image_data"));
        Shadows.shadowOf(chooser).receiveResult(preview, ChooseImageOnConsultActivity.RESPONSE_CODE_LOCAL_IMAGE_UPLOAD, null);

        assertThePictureReachedThePage(pageAndChooser, uploads);
    }

    private static void writePicture(File file) throws IOException {
        // Creates the parent folders first, since the file output stream cannot create missing
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream picture = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        }
    }

    /** a chat's prescription page, whose script asks for a picture, and the picture chooser it opens */
    private Activity[] pictureChooserOfThePrescriptionPage() {
        ChatActivity chat = openChat(0);
        menu(chat, "开处方");
        WebViewPrescriptionActivity page = (WebViewPrescriptionActivity) Stage.nextStarted();
        // Calls the page's script bridge as the page's script would, with its own imgType and
        // data; the chooser it starts is returned with the page.
        page.pickPicture("{\"imgType\":2,\"data\":\"tongue\"}");
        return new Activity[]{page, Stage.nextStarted()};
    }

    /** the chooser closes, one more picture is on the server, and the page is handed its address */
    private static void assertThePictureReachedThePage(Activity[] pageAndChooser, int uploadsBefore) {
        Waits.until(pageAndChooser[1]::isFinishing);
        // The chooser's result reaches the page only after the chooser finishes; the page then
        // loads the uploaded address into its script.
        deliver(pageAndChooser[1], pageAndChooser[0]);
        assertEquals(uploadsBefore + 1, Stage.hospital.uploads.size());
        assertTrue(Shadows.shadowOf((WebView) pageAndChooser[0].findViewById(R.id.webview)).getLastLoadedUrl().startsWith("javascript:imgManager.add(\""));
    }

    /** hands a finished screen's result to the screen that started it */
    private static void deliver(Activity from, Activity to) {
        ShadowActivity shadow = Shadows.shadowOf(from);
        // receiveResult finds the request code by the intent the starter launched, so
        // from.getIntent() must be that same intent.
        Shadows.shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
