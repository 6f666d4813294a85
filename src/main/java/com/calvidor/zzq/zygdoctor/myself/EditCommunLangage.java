/*
 * Adds a new common phrase, or updates an existing one when the launching intent carries a phrase
 * under intentInfo. onCreate builds the title and input views before initGetData, because that
 * step writes the passed phrase into them. The confirm button trims the text and rejects empty
 * input with a toast. Otherwise it saves or updates through LitePal and hands the outcome to
 * resultOfEdit, which returns RESULT_OK and closes the screen only on success.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.CommunLangage;
import com.calvidor.zzq.zygdoctor.util.CommonTools;

public class EditCommunLangage extends BaseFragmentNormalActivity {

    private final String TAG = "EditCommunLangage";
    private EditText et_communlg;
    private Button btn_sure;

    /**
     * Null means add mode; initGetData sets it from the intent to switch to update mode.
     */
    private CommunLangage updateCommunLangage;
    private TextView id_main_title;
    private ImageView id_title_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editcommunlg);
        initSetting();
        initTitle();
        initView();
        initGetData();
    }

    private void initSetting() {
        UMengTag = "EditCommunLangage";
    }

    private void initView() {
        et_communlg = (EditText) findViewById(R.id.et_communlg);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming first means whitespace-only input counts as empty and is rejected.
                String et_communlgmsg = et_communlg.getText().toString().trim();

                if (TextUtils.isEmpty(et_communlgmsg)) {
                    CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.communlgMessage), false);
                } else {
                    boolean issave = false;
                    if (updateCommunLangage == null) {
                        //添加操作
                        CommunLangage clage = new CommunLangage();
                        clage.setLangageMsg(et_communlgmsg);
                        // save() reports success as a boolean, which is passed straight on.
                        issave = clage.save();
                        resultOfEdit(issave, getResources().getString(R.string.add_langage_sucess), getResources().getString(R.string.add_langage_fail));

                    } else {
                        //修改操作
                        updateCommunLangage.setLangageMsg(et_communlgmsg);
                        // update(id) returns the number of rows changed, and zero counts as
                        // failure.
                        if (updateCommunLangage.update(updateCommunLangage.getId()) > 0) {
                            issave = true;
                        }

                        //提示编辑结果
                        resultOfEdit(issave, getResources().getString(R.string.update_langage_sucess), getResources().getString(R.string.update_langage_fail));
                    }
                }
            }
        });
    }

    //初始化标题栏
    private void initTitle() {
        View view = findViewById(R.id.in_communlg_title);
        id_main_title = (TextView) view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.add_langagemsg));

        //标题栏的后退键
        id_title_left = (ImageView) view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initGetData() {
        Intent intent = getIntent();
        // Without this extra, the screen stays in add mode with an empty field and the add title.
        if (intent.getSerializableExtra("intentInfo") != null) {
            updateCommunLangage = (CommunLangage) intent.getSerializableExtra("intentInfo");
            //设置到编辑文本框
            et_communlg.setText(updateCommunLangage.getLangageMsg());
            //更新各个标题栏的文字显示
            id_main_title.setText(getResources().getString(R.string.update_langagemsg));
        }
    }

    private void resultOfEdit(boolean issave, String success, String fail) {
        if (issave) {
            Logcat.i(TAG, "常用语保存成功");
            CommonTools.DisplayToast(getApplicationContext(), success, true);
            // RESULT_OK is what makes the list screen reload; on failure the screen stays open
            // with the text kept for another try.
            setResult(RESULT_OK);
            finish();
        } else {
            Logcat.i(TAG, "常用语保存失败");
            CommonTools.DisplayToast(getApplicationContext(), fail, false);
        }
    }
}
