/*
 * Hosts the three bottom-tab fragments, all added once and then shown or hidden, so each keeps its
 * state while another tab is visible. On creation it wires the tab views, opens the workspace tab,
 * fills the unread badge and refreshes pushed messages from the server. It also listens on
 * EventBus for string events that switch tabs, freeze the account or close the screen. The TAB_
 * constants index the four parallel arrays, so the arrays and the id lists in onCreate must keep
 * the same order.
 */
package com.calvidor.zzq.zygdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.db.CustomContent;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.GetPushMessageManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.message.MessageFragment;
import com.calvidor.zzq.zygdoctor.myself.MySelfFragment;
import com.calvidor.zzq.zygdoctor.myself.RegisterSuccessActivity;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.PareDateUtil;
import com.calvidor.zzq.zygdoctor.view.DialogBox;
import com.calvidor.zzq.zygdoctor.workspace.WorkSpaceFragment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.myutils.CommonString;

import org.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

/**
 * 主界面：消息、工作台、我的三个底部标签
 */
public class MainActivity extends BaseFragmentNormalActivity implements View.OnClickListener {
    private static final int TAB_MESSAGE = 0;
    private static final int TAB_WORKSPACE = 1;
    private static final int TAB_MYSELF = 2;
    private final Fragment[] fragments = new Fragment[3];
    private final TextView[] tabTexts = new TextView[3];
    private final ImageView[] tabImages = new ImageView[3];
    private final View[] tabs = new View[3];
    private TextView title;
    /**
     * This is the unread badge inside the message tab; it is assigned in onCreate before
     * getMessageUnReadRedPoint first runs.
     */
    private TextView redPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UMengTag = "MainActivity";
        // Registered here and unregistered in onDestroy, so events reach only a live activity.
        EventBus.getDefault().register(this);
        title = (TextView) findViewById(R.id.id_main_title);
        // Both lists follow the TAB_ order: index 0 is message, 1 is workspace, 2 is myself.
        int[] tabIds = {R.id.id_bottom_button_message, R.id.id_bottom_button_workspace, R.id.id_bottom_button_myself};
        int[] names = {R.string.mesage, R.string.work_staion, R.string.myself};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = findViewById(tabIds[i]);
            tabTexts[i] = (TextView) tabs[i].findViewById(R.id.id_item_button);
            tabTexts[i].setText(names[i]);
            tabImages[i] = (ImageView) tabs[i].findViewById(R.id.id_bottom_button_image);
            tabs[i].setOnClickListener(this);
        }
        redPoint = (TextView) tabs[TAB_MESSAGE].findViewById(R.id.id_main_red_point);
        fragments[TAB_MESSAGE] = new MessageFragment();
        fragments[TAB_WORKSPACE] = new WorkSpaceFragment();
        fragments[TAB_MYSELF] = new MySelfFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Tags tab0 to tab2 follow the same index.
            ft.add(R.id.id_content, fragments[i], "tab" + i);
        }
        // commitAllowingStateLoss lets the commit proceed even after state was saved, rather than
        // throwing.
        ft.commitAllowingStateLoss();
        // Workspace is the opening tab, so the other two start hidden.
        selectTab(TAB_WORKSPACE);
        getMessageUnReadRedPoint();
        loadPushMessages();
        // Only a login that reports registration opens the register-success screen on top; any
        // other or missing extra does nothing.
        if (CommonConstants.H5_LOGIN_STATUS_REGISTER.equals(getIntent().getStringExtra(CommonConstants.H5_LOGIN_STATUS))) {
            startActivity(new Intent(this, RegisterSuccessActivity.class));
        }
    }

    /**
     * Shows the chosen fragment and hides the other two in one transaction, then passes the tab
     * views, index and title view to CommonTools.selectTabItem.
     */
    private void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) ft.show(fragments[i]);
            else ft.hide(fragments[i]);
        }
        ft.commitAllowingStateLoss();
        CommonTools.selectTabItem(this, tabTexts, tabImages, index, title);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Matches by identity against the three tab views; a click from any other view changes
            // nothing.
            if (tabs[i] == v) {
                selectTab(i);
            }
        }
    }

    /** 删除三个月前的旧消息，再从服务器取近三个月的消息（保留本地的已读和删除标记） */
    private void loadPushMessages() {
        PareDateUtil.deleteUnReadMsg3MonthBefor(DataSupport.findAll(CustomContent.class));
        WebApiConfig webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
        // Without a saved WebApiConfig or UserInfo row nothing is fetched, though the old-message
        // cleanup above has already run.
        if (webApiConfig != null && userInfo != null) {
            // The callback ignores the result, so a failed fetch shows nothing to the user.
            new GetPushMessageManager(this).getPushList(webApiConfig.getTCMMessageWebAPI() + CommonConstants.WEBAPI_GET_PUSH,
                    userInfo.getUserId(), CommonConstants.PUSHID_CLIENTID_TCM_DOC, null, PareDateUtil.getBeforeMouthTime(3), null,
                    1, Integer.MAX_VALUE, new ImpWebServiceCallBack() {
                        @Override
                        public void callBack(boolean isSuccess, String msg) {
                        }
                    });
        }
    }

    public WorkSpaceFragment getWorkSpaceFragment() {
        // This is null before onCreate; afterwards it is always the WorkSpaceFragment created
        // there.
        return (WorkSpaceFragment) fragments[TAB_WORKSPACE];
    }

    /** 消息标签上的未读消息数 */
    public void getMessageUnReadRedPoint() {
        int count = CommonTools.getMessageUnReadTotal();
        redPoint.setText(String.valueOf(count));
        // A count of 3 shows "3"; zero hides the badge rather than showing 0.
        redPoint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** 账号不能再使用（如已停用）：提示后回到登录界面 */
    public void offLine(String msg) {
        final DialogBox dialogBox = new DialogBox(this, 0);
        dialogBox.setTitle(getString(R.string.prompt));
        dialogBox.setMessage(msg);
        // With buttons 1 and 2 hidden and cancel disabled, the click callback is the only way out
        // of the dialog.
        dialogBox.setBtnVisible(1, View.GONE);
        dialogBox.setBtnVisible(2, View.GONE);
        dialogBox.setCancelable(false);
        dialogBox.getClickedState(new DialogBox.OnStateListener() {
            @Override
            public void OnClick(String clickedButton) {
                dialogBox.Close();
                CommonTools.resetAutoLogin(MainActivity.this);
                CommonTools.exitToLogin(MainActivity.this);
            }
        });
        dialogBox.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed by returning true, so the activity is not finished.
            // CommonTools.exitApplicationFake handles the key instead, and its callback result is
            // ignored.
            CommonTools.exitApplicationFake(this, new ImpWebServiceCallBack() {
                @Override
                public void callBack(boolean isSuccess, String msg) {
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * EventBus calls this on the main thread for each posted String, as the onEventMainThread name
     * requests; unmatched strings are ignored.
     */
    public void onEventMainThread(String event) {
        if (CommonString.EVENTBUS_TO_WORKSPACE.equals(event)) {
            selectTab(TAB_WORKSPACE);
        } else if (CommonConstants.EVENTBUS_FREEZEN_ACCOUNT.equals(event)) {
            // The chat session is logged out before the frozen-account dialog appears.
            EMClient.getInstance().logout(true);
            offLine(getString(R.string.freeze_account));
        } else if ("eventbus_to_login".equals(event)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
