/*
 * Shows the text passed in the intent extra named by KEY, keeping the layout's own text when the
 * extra is missing or empty, and closes itself when the close view is tapped.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;

/**
 * 测试页面
 */
public class TestTextActivity extends BaseFragmentNormalActivity {
    private final String TAG = "TestTextActivity";
    private TextView tv_text;
    private TextView tv_close;

    /**
     * Extra name that callers must use to pass the text this screen displays.
     */
    public final static String KEY = "test";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_text);
        UMengTag = "TestTextActivity";

        tv_text = (TextView) findViewById(R.id.tv_text);
        String data = getIntent().getStringExtra(KEY);
        if(!TextUtils.isEmpty(data)){
            tv_text.setText(data);
        }

        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
