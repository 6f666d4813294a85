/*
 * Reports each resume and pause of the activity to Umeng analytics as the start and end of a page
 * named by UMengTag, which subclasses may reassign.
 */
package com.calvidor.zzq.zygdoctor;

import com.umeng.analytics.MobclickAgent;

public class BaseFragmentNormalActivity extends BaseFragmentActivity {

    protected String UMengTag = "BaseFragmentNormalActivity";

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UMengTag); // 需要埋点的页面，需要与该页面onPause中的onPageEnd成对出现
    }

    @Override

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UMengTag);
    }

}
