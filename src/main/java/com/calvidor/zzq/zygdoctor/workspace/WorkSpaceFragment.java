package com.calvidor.zzq.zygdoctor.workspace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.util.ShortCutUtils;
import com.calvidor.zzq.zygdoctor.view.ArticleAndInfoActivity;
import com.calvidor.zzq.zygdoctor.view.WebViewEndAdmActivity;

import org.litepal.crud.DataSupport;

/**
 * 工作台：免费咨询、收费咨询、群聊列表与已结束咨询页面的切换，各列表的未读红点，以及我的文章、帮助链接
 */
public class WorkSpaceFragment extends Fragment implements View.OnClickListener {
    /**
     * These indexes address TAB_IDS and PAGE_IDS, and the first three also address redPoints and
     * unReadCounts, so their order must match.
     */
    private static final int TAB_FREE = 0;
    private static final int TAB_PAY = 1;
    private static final int TAB_GROUP = 2;
    private static final int TAB_END = 3;
    private static final int[] TAB_IDS = {R.id.layout_startzx, R.id.layout_jz_ing, R.id.layout_group_msg, R.id.layout_endjz};
    private static final int[] PAGE_IDS = {R.id.layout_content_free, R.id.layout_content, R.id.layout_content_group, R.id.wv_end};
    private final Button[] tabs = new Button[TAB_IDS.length];
    private final View[] pages = new View[PAGE_IDS.length];
    /**
     * Only the three lists have red points. TAB_END has none, so refreshRedPoint must never
     * receive it.
     */
    private final TextView[] redPoints = new TextView[3];
    private final int[] unReadCounts = new int[3];
    private WebApiConfig webApiConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workspace, container, false);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = (Button) view.findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
            // Shares the tab loop index, so PAGE_IDS must be as long as TAB_IDS.
            pages[i] = view.findViewById(PAGE_IDS[i]);
        }
        int[] redPointIds = {R.id.red_point_free, R.id.red_point_pay, R.id.red_point_group};
        for (int i = 0; i < redPoints.length; i++) {
            redPoints[i] = (TextView) view.findViewById(redPointIds[i]);
        }
        view.findViewById(R.id.tv_workspace_my_article).setOnClickListener(this);
        view.findViewById(R.id.tv_workspace_help).setOnClickListener(this);
        // The cast requires the last page in the layout to be a WebView.
        WebView endPage = (WebView) pages[TAB_END];
        endPage.getSettings().setJavaScriptEnabled(true);
        endPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link in the ended-consult page opens in a new activity; returning true
                // keeps this page on its own URL.
                startActivity(new Intent(getActivity(), WebViewEndAdmActivity.class).putExtra(WebViewEndAdmActivity.KEY_URL, url));
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.layout_content_free, new FreeTreatmentFragment(), "freeTreatmentFragment");
        ft.add(R.id.layout_content, new PayTreatmentFragment(), "payTreatmentFragment");
        ft.add(R.id.layout_content_group, new GroupTreatmentFragment(), "groupTreatmentFragment");
        // Does not throw if state was already saved, but the transaction may then be lost.
        ft.commitAllowingStateLoss();
        // The paid list is shown first.
        selectTab(TAB_PAY);
    }

    private void selectTab(int index) {
        CommonTools.setButttonBackground(tabs, index);
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        // The ended-consult page reloads every time its tab is chosen, and is skipped without a
        // config.
        if (index == TAB_END && webApiConfig != null) {
            ((WebView) pages[TAB_END]).loadUrl(CommonTools.resetUrl(webApiConfig.getTCMDoctorUrl() + CommonConstants.WEBPAGE_END_TREATMENT_URL));
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                selectTab(i);
                return;
            }
        }
        if (webApiConfig != null) {
            // Any view that is not a tab counts as article or help; only those two have this
            // listener.
            String path = v.getId() == R.id.tv_workspace_my_article ? CommonConstants.WEBPAGE_ARTICLE : CommonConstants.WEBPAGE_HELP;
            startActivity(new Intent(getActivity(), ArticleAndInfoActivity.class)
                    .putExtra(ArticleAndInfoActivity.KEY_URL, CommonTools.resetUrl(webApiConfig.getTCMDoctorUrl() + path)));
        }
    }

    public void refreshRedPointFree(boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
        refreshRedPoint(TAB_FREE, isNeedNewMsgVoiceAndNotify, unReadRedPoint);
    }

    public void refreshRedPointPay(boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
        refreshRedPoint(TAB_PAY, isNeedNewMsgVoiceAndNotify, unReadRedPoint);
    }

    public void refreshRedPointGroup(boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
        refreshRedPoint(TAB_GROUP, isNeedNewMsgVoiceAndNotify, unReadRedPoint);
    }

    /**
     * 列表刷新后：显示该列表的未读数，桌面角标为各列表之和；发消息的患者在列表中时提示新消息
     */
    private void refreshRedPoint(int list, boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
        // The badge sums the last count from each list, and a list that hasn't reported counts as
        // 0. For example, free 2, pay 0 and group 3 give "5".
        unReadCounts[list] = unReadRedPoint;
        redPoints[list].setText(String.valueOf(unReadRedPoint));
        redPoints[list].setVisibility(unReadRedPoint > 0 ? View.VISIBLE : View.GONE);
        int total = unReadCounts[TAB_FREE] + unReadCounts[TAB_PAY] + unReadCounts[TAB_GROUP];
        SharedPreferencesUtils.put(getActivity(), "red_point_before_to_chat", total);
        ShortCutUtils.addNumShortCut(getActivity(), MainActivity.class, true, String.valueOf(total));
        if (isNeedNewMsgVoiceAndNotify) {
            CommonTools.newMessgaeReceive(getActivity().getApplicationContext(), true);
        }
    }
}
