package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvidor.zzq.zygdoctor.R;

/**
 * 长按消息的菜单：复制消息返回1，删除消息返回2
 */
public class ContextMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_context_menu_for_text);
    }

    /**
     * Public and takes a View so the layout's onClick can call it. Result 1 means copy.
     */
    public void copy(View view) {
        setResult(1);
        finish();
    }

    /**
     * Result 2 means delete.
     */
    public void delete(View view) {
        setResult(2);
        finish();
    }
}
