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
 * 工作台：收费咨询列表与已结束咨询页面的切换、各列表的未读红点，以及我的文章、帮助链接
 */
public class WorkSpaceFragment extends Fragment implements View.OnClickListener {
    private static final int TAB_PAY = 0;
    private static final int TAB_END = 1;
    private Button[] tabs;
    private View[] pages;
    private TextView redPointPay;
    private PayTreatmentFragment payTreatmentFragment;
    private WebApiConfig webApiConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workspace, container, false);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        tabs = new Button[]{(Button) view.findViewById(R.id.layout_jz_ing), (Button) view.findViewById(R.id.layout_endjz)};
        pages = new View[]{view.findViewById(R.id.layout_content), view.findViewById(R.id.wv_end)};
        for (Button tab : tabs) {
            tab.setOnClickListener(this);
        }
        redPointPay = (TextView) view.findViewById(R.id.red_point_pay);
        view.findViewById(R.id.tv_workspace_my_article).setOnClickListener(this);
        view.findViewById(R.id.tv_workspace_help).setOnClickListener(this);
        WebView endPage = (WebView) pages[TAB_END];
        endPage.getSettings().setJavaScriptEnabled(true);
        endPage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                startActivity(new Intent(getActivity(), WebViewEndAdmActivity.class).putExtra(WebViewEndAdmActivity.KEY_URL, url));
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        payTreatmentFragment = new PayTreatmentFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.layout_content, payTreatmentFragment, "payTreatmentFragment");
        ft.commitAllowingStateLoss();
        selectTab(TAB_PAY);
    }

    private void selectTab(int index) {
        CommonTools.setButttonBackground(tabs, index);
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        if (index == TAB_END && webApiConfig != null) {
            ((WebView) pages[TAB_END]).loadUrl(CommonTools.resetUrl(webApiConfig.getTCMDoctorUrl() + CommonConstants.WEBPAGE_END_TREATMENT_URL));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_jz_ing) {
            selectTab(TAB_PAY);
        } else if (v.getId() == R.id.layout_endjz) {
            selectTab(TAB_END);
        } else if (webApiConfig != null) {
            String path = v.getId() == R.id.tv_workspace_my_article ? CommonConstants.WEBPAGE_ARTICLE : CommonConstants.WEBPAGE_HELP;
            startActivity(new Intent(getActivity(), ArticleAndInfoActivity.class)
                    .putExtra(ArticleAndInfoActivity.KEY_URL, CommonTools.resetUrl(webApiConfig.getTCMDoctorUrl() + path)));
        }
    }

    /**
     * 收费咨询列表刷新后：显示未读数，更新桌面角标；发消息的患者在列表中时提示新消息
     */
    public void refreshRedPointPay(boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
        redPointPay.setText(String.valueOf(unReadRedPoint));
        redPointPay.setVisibility(unReadRedPoint > 0 ? View.VISIBLE : View.GONE);
        SharedPreferencesUtils.put(getActivity(), "red_point_before_to_chat", unReadRedPoint);
        ShortCutUtils.addNumShortCut(getActivity(), MainActivity.class, true, String.valueOf(unReadRedPoint));
        if (isNeedNewMsgVoiceAndNotify) {
            CommonTools.newMessgaeReceive(getActivity().getApplicationContext(), true);
        }
    }
}
