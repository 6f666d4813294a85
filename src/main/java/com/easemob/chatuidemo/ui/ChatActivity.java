/*
 * Runs a chat screen for one consultation patient, with a header showing the patient's details and
 * the consultation status in the title. Intent extras feed both fragments, and also the two web
 * API requests whose callbacks fill the header and the title. Two tabs switch between the chat
 * fragment and the online content fragment by hiding one and showing the other in the same
 * container. String events from EventBus switch the screen into an in-progress or ended mode. The
 * subscription is registered in onCreate and released in onDestroy.
 */
package com.easemob.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.easeui.ui.EaseChatFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;
import com.calvidor.zzq.zygdoctor.db.ConsultStatus;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.GetConsultInfoManager;
import com.calvidor.zzq.zygdoctor.manager.GetConsultStatusManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;
import com.hyphenate.chatuidemo.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import org.litepal.crud.DataSupport;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ChatActivity";
	/**
	 * Size of textViews, which holds the two tab labels: index 0 is the online tab and index 1 is
	 * the content tab.
	 */
	private static final int TEXTCOUNT = 2;
	private EaseChatFragment chatFragment;
	private ChatOnlineContentFragment mmChatOnlineContentFragment;
	/**
	 * Chat partner id taken from the "userId" extra; onNewIntent compares against it, and
	 * changeModIng passes it to the blacklist removal.
	 */
	private String HX_UserName;
	private String type;
	private TextView[] textViews = null;
	/* 当前界面在线内容 */
	private View item_ChatOnline;
	private View item_ChatContent;
	private TextView tv_ChatOnline;
	private TextView tv_ChatContent;
	private ImageView iv_ChatOnline;
	private ImageView iv_ChatContent;
	private ImageView iv_chatpic;
	private TextView tv_chatName;
	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_chat_phone;

	private ImageView id_title_left;
	private TextView id_main_title;

	/**
	 * Patient id from the "userIdReal" extra; it goes into both patient URLs and is compared with
	 * the "no_black_list" preference.
	 */
	private int userId;
	/**
	 * Starts from the "consultId" extra, but changeModIng may replace it with the value stored
	 * under "consult_id_xml_key".
	 */
	private int mConsultId;
	private View layout_info_body;
	private LinearLayout green_line;
	private View line_online;
	private View line_content;
	/**
	 * Set only by changeModEnd; the title back arrow reads and clears it so the end-of-consult
	 * finish event is posted once.
	 */
	private boolean isEndConsult = false;
	/**
	 * Becomes true after a matching payment event, so any later changeModIng call does nothing.
	 */
	private boolean isChange = false;
	private String mtitle;
	private View layout_consult_info;
	private WebApiConfig webApiConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration happens before any view exists; onDestroy undoes it.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.em_activity_chat);
		// First stored WebApiConfig row; if none exists, both requests and the patient info link
		// are skipped.
		webApiConfig = DataSupport.findFirst(WebApiConfig.class);

		// 获取传过来的额参数
		type = getIntent().getExtras().getString("workspaceType");
		HX_UserName = getIntent().getExtras().getString("userId");
		mConsultId = getIntent().getExtras().getInt("consultId");
		mtitle = getIntent().getExtras().getString("chatType");
		userId = getIntent().getExtras().getInt("userIdReal");
		int statusType = getIntent().getExtras().getInt("consult_status_type");
		// The title first shows the status passed in the intent, before the network status arrives
		// and may overwrite it.
		initTitle(statusType);
		inintView();
		// In the "pre" workspace the patient info and tab line start hidden; changeModIng makes
		// them visible again.
		if (type.equals("pre")) {
			layout_info_body.setVisibility(View.GONE);
			green_line.setVisibility(View.GONE);
		}
		// 获取点击聊天更新用户状态
		getConsultData(userId);
		// Passing true makes the result replace the locally stored status before it is shown.
		getConsultStatus(mConsultId, true);
		chatFragment = new ChatFragment();
		// pass parameters to chat fragment
		chatFragment.setArguments(getIntent().getExtras());

		mmChatOnlineContentFragment = new ChatOnlineContentFragment();
		mmChatOnlineContentFragment.setArguments(getIntent().getExtras());
		// Starts on the chat tab.
		setDefaultFragment();
	}

	/**
	 * Fetches the consult by id and parses the callback text into a ConsultStatus. With needSave,
	 * every stored ConsultStatus row is deleted before the new one is saved, so findFirst in
	 * setStatusText reads exactly that row. Without needSave, the parsed object is shown directly
	 * and nothing is stored.
	 */
	private void getConsultStatus(int mConsultId, final boolean needSave) {
		if (webApiConfig != null) {
			final String webApiUrl = webApiConfig.getTCMWebAPI() + "/inquiry/Consult/Get?id=" + mConsultId;
			Log.i(TAG, "请求的用户状态URL是：" + webApiUrl);
			GetConsultStatusManager getConsultStatusManager = new GetConsultStatusManager(this);
			getConsultStatusManager.OnInitConsultStatus(webApiUrl, new ImpWebServiceCallBack() {
				@Override
				public void callBack(boolean result, String ErrorMsg) {
					if (result) {
						JSONObject data = JSONObject.parseObject(ErrorMsg);
						ConsultStatus consultStatus = JSONObject.parseObject(data.toString(), ConsultStatus.class);
						if (needSave) {
							DataSupport.deleteAll(ConsultStatus.class);
							consultStatus.save();
							setStatusText(true, consultStatus);
						} else {
							setStatusText(false, consultStatus);
						}
					} else {
						Log.i(TAG,"获取问诊病人的状态信息失败");
					}
				}
			});
		}
	}

	/**
	 * Maps the status type to a title string: 0 is pre, 1 is in progress, 4 is the re string, and
	 * 2 or 5 is ended. For example, type 5 shows consult_status_end. Any other type, or no status
	 * at all, leaves the current title unchanged.
	 */
	private void setStatusText(boolean needFindLocalData, ConsultStatus newConsultStatus) {
		ConsultStatus consultStatus = null;
		if (needFindLocalData) {
			consultStatus = DataSupport.findFirst(ConsultStatus.class);
		} else {
			consultStatus = newConsultStatus;
		}
		if (consultStatus != null) {
			if (consultStatus.getType() == 0) {
				id_main_title.setText(getResources().getString(R.string.consult_status_pre));
			} else if (consultStatus.getType() == 1) {
				id_main_title.setText(getResources().getString(R.string.consult_status_ing));
			} else if (consultStatus.getType() == 4) {
				id_main_title.setText(getResources().getString(R.string.consult_status_re));
			} else if ((consultStatus.getType() == 2) || consultStatus.getType() == 5) {
				id_main_title.setText(getResources().getString(R.string.consult_status_end));
			}
		}
	}

	/**
	 * Loads the patient account and fills the header from the "ReturaData" object in the response.
	 * The picture path is also stored under "consult_image" in preferences.
	 */
	private void getConsultData(int userId) {
		if (webApiConfig != null) {
			final String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Patient/GetAccountInfo?id=" + userId;
			Log.i(TAG, "请求的用户数据URL是：" + webApiUrl);
			GetConsultInfoManager getConsultInfoManager = new GetConsultInfoManager(this);
			getConsultInfoManager.OnInitConsult(webApiUrl, new ImpWebServiceCallBack() {
				@Override
				public void callBack(boolean result, String ErrorMsg) {
					if (result) {
						Log.i(TAG, "获取的会员数据是：" + ErrorMsg);
						JSONObject data = JSONObject.parseObject(ErrorMsg);
						JSONObject ReturaData = data.getJSONObject("ReturaData");
						final String PicturePath = ReturaData.getString("PicturePath");
						final String MemberName = ReturaData.getString("MemberName");
						final int Sex = ReturaData.getInteger("Sex");
						final int Age = ReturaData.getInteger("Age");
						final String MemberAccount = ReturaData.getString("MemberAccount");
						SharedPreferencesUtils.put(ChatActivity.this, "consult_image", PicturePath);
						ImageLoader.getInstance().displayImage(PicturePath, iv_chatpic, ZygMainApplication.options);
						tv_chatName.setText(MemberName);
						String sex = "";
						// 1 maps to male, 2 to female and 3 to unknown; any other value leaves the
						// sex label empty.
						switch (Sex) {
							case 1:
								sex = "(男)";
								break;
							case 2:
								sex = "(女)";
								break;
							case 3:
								sex = "(性别未知)";
								break;
						}
						tv_sex.setText(sex);
						tv_age.setText(String.valueOf(Age));
						tv_chat_phone.setText(MemberAccount);
					} else if (TextUtils.isEmpty(ErrorMsg)) {
						Log.i(TAG,"请求会员数据失败");
					} else if (ErrorMsg.equals("fail")) {
						Log.i(TAG,"请求会员数据失败");
					}
				}
			});
		}
	}

	/**
	 * Uses the same type-to-title mapping as setStatusText, applied to the intent value. It also
	 * wires the back arrow.
	 */
	private void initTitle(int statusType) {
		View view = findViewById(R.id.id_chattitle_layout);
		id_main_title = (TextView) view.findViewById(R.id.id_main_title);
		if (statusType == 0) {
			id_main_title.setText(getResources().getString(R.string.consult_status_pre));
		} else if (statusType == 1) {
			id_main_title.setText(getResources().getString(R.string.consult_status_ing));
		} else if (statusType == 4) {
			id_main_title.setText(getResources().getString(R.string.consult_status_re));
		} else if ((statusType == 2) || statusType == 5) {
			id_main_title.setText(getResources().getString(R.string.consult_status_end));
		}
		id_title_left = (ImageView) view.findViewById(R.id.id_title_left);
		id_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the consult has ended, the first back press clears the flag, greys the
				// arrow and broadcasts the finish event before leaving.
				if (isEndConsult) {
					isEndConsult = false;
					id_title_left.setBackgroundColor(getResources().getColor(R.color.title_left_light_gray_bg));
					EventBus.getDefault().post("eventbus_end_of_consult_finish");
				}
				chatFragment.onBackPressed();
				finish();
			}
		});
	}

	/**
	 * Binds the header and tab views; both tabs and the consult info area send their clicks to
	 * this activity's onClick.
	 */
	private void inintView() {
		textViews = new TextView[TEXTCOUNT];
		iv_chatpic = (ImageView) findViewById(R.id.iv_chatpic);
		tv_chatName = (TextView) findViewById(R.id.tv_chatName);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_chat_phone = (TextView) findViewById(R.id.tv_chat_phone);

		// tab
		item_ChatOnline = findViewById(R.id.item_ChatOnline);
		item_ChatContent = findViewById(R.id.item_ChatContent);
		tv_ChatOnline = (TextView) findViewById(R.id.tv_ChatOnline);
		tv_ChatContent = (TextView) findViewById(R.id.tv_ChatContent);
		iv_ChatOnline = (ImageView) findViewById(R.id.iv_ChatOnline);
		iv_ChatContent = (ImageView) findViewById(R.id.iv_ChatContent);
		green_line = (LinearLayout) findViewById(R.id.green_line);
		line_online = findViewById(R.id.line_online);
		line_content = findViewById(R.id.line_content);

		item_ChatOnline.setOnClickListener(this);
		item_ChatContent.setOnClickListener(this);
		textViews[0] = tv_ChatOnline;
		textViews[1] = tv_ChatContent;
		layout_info_body = findViewById(R.id.layout_info_body);
		layout_consult_info = findViewById(R.id.layout_consult_info);
		layout_consult_info.setOnClickListener(this);
	}

	/**
	 * handle new message
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// The same partner keeps this instance; a different partner closes it and starts a fresh
		// one with the new extras.
		if (HX_UserName.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// Back is left entirely to the chat fragment, and super is not called, so this does not
		// finish the activity by itself.
		chatFragment.onBackPressed();
	}

	public String getToChatUsername() {
		return HX_UserName;
	}

	/**
	 * Adds the chat fragment on the first call and only shows it afterwards. The content fragment
	 * is hidden either way. commitAllowingStateLoss lets the commit go through even after state
	 * has been saved.
	 */
	private void setDefaultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		if (!chatFragment.isAdded()) {
			ft.hide(mmChatOnlineContentFragment).add(R.id.container, chatFragment, "chatFragment").show(chatFragment);
		} else {
			ft.hide(mmChatOnlineContentFragment).show(chatFragment);
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Resets both tabs to grey text and unselected icons first, so only the tab handled below ends
	 * up highlighted. A single transaction is then committed at the end.
	 */
	@Override
	public void onClick(View v) {
		// 设置默认字体颜色
		tv_ChatOnline.setTextColor(getResources().getColor(R.color.grayText));
		tv_ChatContent.setTextColor(getResources().getColor(R.color.grayText));
		// 已设置默认图片
		iv_ChatOnline.setImageResource(R.drawable.gg1);
		iv_ChatContent.setImageResource(R.drawable.ff1);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
		switch (v.getId()) {
			case R.id.layout_consult_info:
				// Opens the patient's health index page in a web view, keyed by the patient id.
				if (webApiConfig != null) {
					final String webUrl = webApiConfig.getTCMMemberUrl() + "/MyInfo/MyInfo/HeathIndex?UPID=" + userId;
					Log.i(TAG,"跳转的病人信息页面的URL是："+webUrl);
					startActivity(new Intent(ChatActivity.this, WebViewActivity.class).putExtra("url", webUrl));
				}
			case R.id.item_ChatOnline:
				// 设置选中字体颜色
				tv_ChatOnline.setTextColor(getResources().getColor(R.color.greenText));
				// 已设置选中图片
				iv_ChatOnline.setImageResource(R.drawable.gg2);
				line_online.setVisibility(View.VISIBLE);
				line_content.setVisibility(View.INVISIBLE);
				// add is used the first time and show afterwards, so the fragment is never added
				// twice under the same tag.
				if (!chatFragment.isAdded()) {
					ft.hide(mmChatOnlineContentFragment).add(R.id.container, chatFragment, "chatFragment").show(chatFragment);
				} else {
					ft.hide(mmChatOnlineContentFragment).show(chatFragment);
				}
				break;

			case R.id.item_ChatContent:
				CommonTools.CloseinputMethod(this);
				// 设置选中字体颜色
				tv_ChatContent.setTextColor(getResources().getColor(R.color.greenText));
				// 已设置选中图片
				iv_ChatContent.setImageResource(R.drawable.ff2);
				line_online.setVisibility(View.INVISIBLE);
				line_content.setVisibility(View.VISIBLE);
				if (!mmChatOnlineContentFragment.isAdded()) {
					ft.hide(chatFragment).add(R.id.container, mmChatOnlineContentFragment, "mmChatOnlineContentFragment").show(mmChatOnlineContentFragment);
				} else {
					ft.hide(chatFragment).show(mmChatOnlineContentFragment);
				}
				break;
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * EventBus calls this on the main thread, so the views can be changed directly; any other
	 * string is ignored.
	 */
	public void onEventMainThread(String event) {
		if (!TextUtils.isEmpty(event) && TextUtils.equals(event, "eventbus_change_consult_mod")) {
			changeModIng();
		} else if (!TextUtils.isEmpty(event) && TextUtils.equals(event, "eventbus_end_of_consult")) {
			changeModEnd();
		} else if (!TextUtils.isEmpty(event) && TextUtils.equals(event, "eventbus_pay_money")) {
			afterBlackListchangeModIng();
		}
	}

	/**
	 * Acts only when the id stored under "no_black_list" equals the current patient id as text.
	 * For example, userId 42 matches the stored value "42".
	 */
	private void afterBlackListchangeModIng() {
		String blackListUserId = (String) SharedPreferencesUtils.get(this, "no_black_list", "");
		String nowUserId = String.valueOf(userId);
		if (TextUtils.equals(blackListUserId, nowUserId)) {
			changeModIng();
			isChange = true;
		}
	}

	/**
	 * Runs only in the "pre" workspace and only before isChange is set. It shows the hidden
	 * header, reloads the consult id (keeping the current one as the default) and refreshes the
	 * status without saving it. That refresh may overwrite the work_zzjz title when it returns. It
	 * then removes the partner from the blacklist and posts the extend-item event.
	 */
	private void changeModIng() {
		if (type.equals("pre") && !isChange) {
			id_main_title.setText(getResources().getString(R.string.work_zzjz));
			// 调用接口状态变成进行中
			layout_info_body.setVisibility(View.VISIBLE);
			green_line.setVisibility(View.VISIBLE);
			mConsultId = (Integer) SharedPreferencesUtils.get(this, "consult_id_xml_key", mConsultId);
			getConsultStatus(mConsultId, false);
			CommonTools.removeMenberInBlacklistChangeMod(HX_UserName);
			EventBus.getDefault().post("eventbus_change_extend_item");
		}
	}

	/**
	 * Only marks the end; the finish event is posted later, by the back arrow.
	 */
	private void changeModEnd() {
		id_main_title.setText(getResources().getString(R.string.work_jzjs));
		isEndConsult = true;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so EventBus stops delivering events to this
		// finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
