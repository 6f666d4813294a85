/*
 * Collects a feedback text and a suggestion-or-complaint choice and posts them with the first
 * stored user's id and account to the configured Feedback endpoint through SuggestionManager. The
 * commit button validates the text, shows a wait dialog and closes the keyboard before sending.
 * The callback closes the dialog, shows the outcome, and leaves the page only on success.
 */
package com.calvidor.zzq.zygdoctor.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.SuggestionManager;
import com.calvidor.zzq.zygdoctor.util.CommonTools;

import org.litepal.crud.DataSupport;

/**
 * 意见建议
 */

public class SuggestAndComplainActivity extends BaseFragmentNormalActivity {
    private final String TAG = "SuggestAndComplainActivity";

    private TextView id_main_title;
    private ImageView id_title_left;
    private RadioButton rdb_suggest;
    private RadioButton rdb_complain;
    private EditText et_suggest;
    private Button btn_commit;

    private WebApiConfig webApiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_suggestion);
        initSetting();
        initTitle();
        initView();
    }

    private void initSetting() {
        UMengTag = "SuggestAndComplainActivity";
        // With no config row this stays null, and commitEdit then sends nothing once the text
        // check passes.
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
    }

    private void initView() {
        rdb_suggest = (RadioButton) findViewById(R.id.rdb_suggest);
        rdb_complain = (RadioButton) findViewById(R.id.rdb_complain);
        et_suggest = (EditText) findViewById(R.id.et_suggest);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交
                commitEdit();
            }
        });
    }

    private void initTitle(){
        View view = findViewById(R.id.id_title_layout);
        id_main_title = (TextView)view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.more_suggest_head));
        id_title_left = (ImageView)view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void commitEdit() {
        // Trimming first means text made only of spaces counts as empty and shows the prompt
        // instead of being sent.
        String Content = et_suggest.getText().toString().trim();
        if (TextUtils.isEmpty(Content)) {
            CommonTools.DisplayToast(this, getResources().getString(R.string.plz_input_info), false);
        } else {
            if (webApiConfig != null) {
                // The wait dialog is shown only when a request is actually sent, and the callback
                // closes it first on both outcomes.
                CommonTools.showProgressDialog(this, false, getResources().getString(R.string.loading_msg_ing));
                SuggestionManager suggestionManager = new SuggestionManager(this);
                String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Doctor/Feedback";
                UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
                String Account = userInfo.getMemberAccount();
                int UserId = userInfo.getUserId();
                // -1 is sent when neither radio button is checked; 0 marks a suggestion and 1 a
                // complaint.
                int sugType = -1;
                if (rdb_suggest.isChecked()) {
                    sugType = 0;
                } else if (rdb_complain.isChecked()) {
                    sugType = 1;
                }
                CommonTools.CloseinputMethod(this);
                suggestionManager.OnInitSuggest(webApiUrl, UserId, Account, sugType, Content, new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(boolean result, String ErrorMsg) {
                        CommonTools.closeProgressDialog();
                        // On success a non-empty server message is shown in place of the default
                        // success text, and the page closes. On failure the page stays open with
                        // the typed text kept, so it can be submitted again.
                        if (result) {
                            if (!TextUtils.isEmpty(ErrorMsg)) {
                                CommonTools.DisplayToast(SuggestAndComplainActivity.this, ErrorMsg, true);
                            } else {
                                CommonTools.DisplayToast(SuggestAndComplainActivity.this, getResources().getString(R.string.suggestion_success), true);
                            }
                            finish();
                        } else {

                            CommonTools.DisplayToast(SuggestAndComplainActivity.this, getResources().getString(R.string.suggestion_fail), false);
                        }
                    }
                });
            }
        }
    }
}
