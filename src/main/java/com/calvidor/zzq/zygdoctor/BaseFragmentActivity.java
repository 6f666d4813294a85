package com.calvidor.zzq.zygdoctor;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
