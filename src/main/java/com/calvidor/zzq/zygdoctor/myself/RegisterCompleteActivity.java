/*
 * Shows a registration-complete message under a title bar whose back arrow is hidden. The start
 * button only closes this screen.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;

public class RegisterCompleteActivity extends BaseFragmentNormalActivity {
    private final String TAG = "RegisterCompleteActivity";
    private TextView tv_success_info;
    private Button btn_start;
    private TextView id_main_title;
    private ImageView id_title_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_complete);
        initSetting();
        initTitle();
        inintView();
    }

    private void initSetting() {
        // Only the inherited UMengTag is set; this screen loads no stored data.
        super.UMengTag = TAG;

    }
    //初始化Titlebar
    private void initTitle(){
        View view = findViewById(R.id.id_register_complete_title);
        id_main_title = (TextView) view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.register_complete_title));
        id_title_left = (ImageView) view.findViewById(R.id.id_title_left);
        // The back arrow is hidden, so the start button is the on-screen way out.
        id_title_left.setVisibility(View.GONE);

    }

    private void inintView() {

        tv_success_info = (TextView) findViewById(R.id.tv_success_info);
        // The leading full-width spaces indent the first line of the message.
        tv_success_info.setText("　　" + getResources().getString(R.string.register_complete_info));
        btn_start = (Button) findViewById(R.id.btn_start);

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start does nothing beyond closing this screen.
                finish();
            }
        });
    }
}
