/*
 * Screen for editing the doctor's title, with a title bar and two labelled text fields built from
 * one item layout included twice. onCreate sets the layout, then initTitle wires the bar, where
 * the left icon closes the screen, and inintView labels both fields and keeps references to their
 * EditTexts.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentActivity;
import com.calvidor.zzq.zygdoctor.R;

/**
 * 个人设置职衔页修改个人信息界面
 */
public class SettingZjActivity extends BaseFragmentActivity {
    private final String TAG = "SettingZjActivity";
    private TextView id_main_title;
    private ImageView id_title_left;
    private TextView id_title_right;
    /**
     * et_setzj comes from the first include and et_resetzj from the second, although both views
     * carry the id et_setzj.
     */
    private EditText et_setzj, et_resetzj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods, which look up views inside it and would
        // otherwise get null.
        setContentView(R.layout.setting_zj);
        initTitle();
        inintView();
    }
    private void initTitle(){
        // Title views are searched inside the included bar, so their ids only have to be unique
        // within that bar.
        View view = findViewById(R.id.in_settingzj_title);
        id_main_title = (TextView)view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.myself_zj));
        id_title_left = (ImageView)view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingZjActivity.this.finish();
            }
        });
        id_title_right = (TextView)view.findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.VISIBLE);
        id_title_right.setText("编辑");
        id_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    private void inintView(){
        // Each include is found by its own id and searched separately, because both contain
        // et_setzj and tv_setzj_title; a lookup from the activity root would reach only one of
        // them.
        View id_setting_zj = findViewById(R.id.in_setting_zj);
        et_setzj = (EditText)id_setting_zj.findViewById(R.id.et_setzj);
        TextView itemMyself_zj_title = (TextView)id_setting_zj.findViewById(R.id.tv_setzj_title);
        itemMyself_zj_title.setText(getResources().getString(R.string.myself_zj));

        // Same item layout again, relabelled with my_rezj to serve as the second field.
        View id_setting_refuz = findViewById(R.id.in_setting_refuz);
        TextView itemMy_rezj_title = (TextView)id_setting_refuz.findViewById(R.id.tv_setzj_title);
        itemMy_rezj_title.setText(getResources().getString(R.string.my_rezj));
        et_resetzj = (EditText)id_setting_refuz.findViewById(R.id.et_setzj);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
