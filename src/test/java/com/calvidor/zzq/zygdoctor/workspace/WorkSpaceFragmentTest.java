/*
 * Tests the workspace on the main screen beyond the paid list. It covers the free and group lists
 * with their red points and the group chat a row opens. It also covers the ended-consultation and
 * help web pages, with their links, picture requests and downloads, and custom-scheme links that
 * open each web screen. Each test adds its own doctor and reads the stub server's page log to see
 * which page was loaded.
 */
package com.calvidor.zzq.zygdoctor.workspace;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.Waits;
import com.calvidor.zzq.zygdoctor.view.ArticleAndInfoActivity;
import com.calvidor.zzq.zygdoctor.view.ChooseImageActivity;
import com.calvidor.zzq.zygdoctor.view.WebViewArticleAndInfoNextActivity;
import com.calvidor.zzq.zygdoctor.view.WebViewEndAdmActivity;
import com.calvidor.zzq.zygdoctor.view.WebViewPrescriptionActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.Arrays;

public class WorkSpaceFragmentTest extends ServersTest {
    private static ViewGroup rows(MainActivity main, int page) {
        // The page id selects the free, group or paid content layout; rows live under the first
        // child of that layout's list.
        return (ViewGroup) ((ViewGroup) main.findViewById(page).findViewById(R.id.admissions_item_list)).getChildAt(0);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void freeAndGroupListsShowTheirConversationsWithRedPoints() {
        JSONObject doctor = Stage.hospital.addDoctor("12900000000", "abc123", "蒋医生");
        Stage.hospital.addConsult(doctor, 1, "pat_free1", "韩梅", 2, 30, "咨询");
        Stage.chat.register("pat_free1", "p");
        Stage.hospital.addGroupConsult(doctor, "grp_1", "pat_grp1", "刘洋", "ph_1", "仁心药房");
        MainActivity main = Stage.logIn("12900000000", "abc123");
        String me = EMClient.getInstance().getCurrentUser();

        Stage.chat.send("pat_free1", me, "免费问一下", null);
        // The group message comes from the pharmacy member rather than the patient; it must raise
        // only the group list's point, and the paid point stays hidden.
        Stage.chat.sendToGroup("ph_1", "grp_1", "处方已审核", null);
        Waits.until(() -> rows(main, R.id.layout_content_free).getChildCount() == 1 && rows(main, R.id.layout_content_group).getChildCount() == 1);
        Waits.until(() -> "1".equals(text(main, R.id.red_point_free)) && "1".equals(text(main, R.id.red_point_group)));
        assertEquals(View.GONE, main.findViewById(R.id.red_point_pay).getVisibility());
        View group = rows(main, R.id.layout_content_group).getChildAt(0);
        assertEquals("仁心药房", ((TextView) group.findViewById(R.id.tv_msgtitle)).getText().toString());

        // Switching to the group tab shows its content; the row view fetched earlier is still the
        // one tapped.
        main.findViewById(R.id.layout_group_msg).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_content_group).getVisibility());
        group.performClick();
        Intent chat = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("grp_1", chat.getStringExtra("userId"));
        // The group chat is marked by chatType 2; reading it with a default of 0 would expose a
        // missing extra.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals("to_chat_type_group", chat.getStringExtra("consult_to_chat_witch_type"));
    }

    @Test
    public void endedConsultationsArticlesAndHelpOpenTheirPages() {
        Stage.hospital.addDoctor("12900000001", "abc123", "沈医生");
        MainActivity main = Stage.logIn("12900000001", "abc123");
        main.findViewById(R.id.layout_endjz).performClick();
        // The page log's last entry is the page just requested; ended consultations load in the
        // workspace's own web view.
        assertEquals("/doctor/Consult/OverConsult/list", Stage.hospital.pages.get(Stage.hospital.pages.size() - 1));
        WebView ended = (WebView) main.findViewById(R.id.wv_end);
        // A detail address passed to the web view's client opens a separate detail activity
        // instead of loading in place.
        Shadows.shadowOf(ended).getWebViewClient().shouldOverrideUrlLoading(ended, Stage.hospital.address() + "/doctor/Consult/OverConsult/Detail/5001");
        Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewEndAdmActivity.class.getName(), detail.getComponent().getClassName());

        main.findViewById(R.id.tv_workspace_help).performClick();
        ArticleAndInfoActivity help = (ArticleAndInfoActivity) Stage.nextStarted();
        assertEquals("/doctor/News/Announcement/list", Stage.hospital.pages.get(Stage.hospital.pages.size() - 1));
        WebView page = (WebView) help.findViewById(R.id.webview);
        ((ArticleAndInfoActivity) Shadows.shadowOf(page).getJavascriptInterface("android")).pickPicture("{\"imgType\":1,\"data\":\"article\"}");
        assertEquals(ChooseImageActivity.class.getName(), Shadows.shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        // A download started in the page, here a PDF, is handed to another app as a VIEW intent.
        Shadows.shadowOf(page).getDownloadListener().onDownloadStart(Stage.hospital.address() + "/doctor/News/guide.pdf", "", "", "application/pdf", 10);
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(help).getNextStartedActivity().getAction());
        // A target=_blank link opens a new screen, and the page log shows the loaded address
        // without that query.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Stage.hospital.address() + "/doctor/News/Announcement/Detail/3?target=_blank");
        Stage.nextStarted();
        assertEquals("/doctor/News/Announcement/Detail/3", Stage.hospital.pages.get(Stage.hospital.pages.size() - 1));
    }

    @Test
    public void deepLinksToThePagesKeepASecureAddress() {
        // The secure address travels in the uid query of a custom-scheme link; each listed web
        // screen must load it unchanged.
        String page = "https://127.0.0.1/doctor/News/Announcement/list";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calvidor://group_chat_url?uid=" + page));
        for (Class<? extends Activity> screen : Arrays.asList(ArticleAndInfoActivity.class, WebViewArticleAndInfoNextActivity.class,
                WebViewEndAdmActivity.class, WebViewPrescriptionActivity.class)) {
            Activity opened = Robolectric.buildActivity(screen, link).setup().get();
            assertEquals(page, Shadows.shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
