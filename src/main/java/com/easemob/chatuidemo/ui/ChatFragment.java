/*
 * A chat screen that tailors the EaseUI base chat fragment to a doctor talking with one patient.
 * The arguments passed in (the chat user name, a numeric user id, a consult id and a workspace
 * type) decide which extend-menu items appear and which id the prescription and consult-status web
 * calls use. The fragment registers with EventBus in onAttach and unregisters in onDetach; in
 * between, string events make it refresh the consult status, swap menu items or lift the
 * blacklist. Every outgoing message is stamped with attributes from the locally stored UserInfo.
 * On the first open for a patient in the "pre" workspace, a greeting is sent and placed at the
 * head of the conversation, and it is removed again in onDestroyView.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.domain.RobotUser;
import com.easemob.chatuidemo.widget.ChatRowVoiceCall;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.R;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.EaseChatExtendMenu;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.calvidor.zzq.zygdoctor.DemoHelper;
import com.calvidor.zzq.zygdoctor.db.ConsultStatus;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.GetConsultStatusManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.WebViewPrescriptionActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 聊天页面fragment
 * 
 */
public class ChatFragment  extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {
	    /**
	     * Request codes are matched only in onActivityResult and item ids only in
	     * onExtendMenuItemClick, so a value shared across the two groups (4 here, 14 below) does
	     * not clash.
	     */
	    private static final int REQUEST_CODE_MSGTXT = 4;
		private static final int ITEM_MSGTXT = 4;
          private static final int REQUEST_CODE_SELECT_VIDEO = 11;
	private static final int REQUEST_CODE_SELECT_FILE = 12;
	private static final int REQUEST_CODE_GROUP_DETAIL = 13;
	private static final int REQUEST_CODE_CONTEXT_MENU = 14;
	/**
	 * Item ids must stay distinct from one another, because onExtendMenuItemClick switches on
	 * them.
	 */
	private static final int ITEM_VIDEO_CALL = 14;
	private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_PRESCRIBE=15;
	private static final int ITEM_BLACKLIST=16;
	private static final int ITEM_FILE = 12;

	/**
	 * Row type values returned by CustomChatRowProvider. They start at 1 because 0 means "not a
	 * custom row", and getCustomChatRowTypeCount must stay equal to how many there are (4).
	 */
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
	private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
	private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;
    /**
     * Set to true once the first-visit greeting has been sent. After that, deleting a message
     * notifies the adapter directly, and onDestroyView removes the head message.
     */
    private boolean isFirst=false;
	// 病人环信名称
	private String HX_UserName;
	private boolean isRobot;

	private int userId;
	/**
	 * A value of 10 means the blacklist toggle is allowed. blackList starts a thread that resets
	 * it to 0 and adds 1 per second, which blocks another toggle for about ten seconds.
	 */
	private int timeSelectCount=10;
	/**
	 * Starts as the consult id from the arguments and can be replaced by the "consult_id_xml_key"
	 * preference when the extend-item event arrives.
	 */
	private int mConsultId;

	private WebApiConfig webApiConfig;    //Web api 上下文
	private GetConsultStatusManager getConsultStatusManager;

	private String login_type;
    /**
     * Becomes true after afterBlackListChangeExtendUi has swapped the menu, so changeExtendUi
     * skips any later calls.
     */
    private boolean isChange=false;

	@Override
	public void onAttach(Activity activity) {
		// Registration stays in place until onDetach, so events can arrive at any point while the
		// fragment is attached, including before its view exists.
		EventBus.getDefault().register(this);
		getConsultStatusManager = new GetConsultStatusManager(getActivity());
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// May be null; toPrescribe and getConsultStatus then do nothing.
		webApiConfig = DataSupport.findFirst(WebApiConfig.class);
		// 从arguments中获取　病人name
		HX_UserName = getArguments().getString("userId");
        userId=getArguments().getInt("userIdReal");
		mConsultId = getArguments().getInt("consultId");
		// Stores the consult id so the "eventbus_change_extend_item" handler can read it back
		// later.
		SharedPreferencesUtils.put(getActivity(),"consult_id_xml_key",mConsultId);
		// Workspace type; "pre" switches on the greeting and the blacklist item instead of video
		// call and prescribe.
		login_type=getArguments().getString("workspaceType");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the base onActivityCreated, because it uses the conversation and messageList
		// fields.
		firstConversation();
		EMMessage.createSendMessage(EMMessage.Type.CMD);
	}
	
	@Override
	protected void setUpView() {
		setChatFragmentListener(this);
		// isRobot is settled before the base setup runs, and onSetMessageAttributes reads it for
		// every outgoing message.
		if(chatType == EaseConstant.CHATTYPE_SINGLE){
			Map<String,RobotUser> robotMap= DemoHelper.getInstance().getRobotList();
			if(robotMap!=null && robotMap.containsKey(toChatUsername)){
				isRobot = true;
			}
		}
		super.setUpView();
	}

	@Override
	protected void registerExtendMenuItem() {
		super.registerExtendMenuItem();
		// 注册自定义扩展栏菜单项
		String type=getArguments().getString("workspaceType");
		// The common-phrase item is registered for every workspace type.
		inputMenu.registerExtendMenuItem(R.string.attach_msg_txt, com.calvidor.zzq.zygdoctor.R.drawable.em_chat_location_selector, ITEM_MSGTXT, extendMenuItemClickListener);
		if (chatType == EaseConstant.CHATTYPE_SINGLE && (!type.equals("pre"))) {
			inputMenu.registerExtendMenuItem(R.string.attach_video_call, com.calvidor.zzq.zygdoctor.R.drawable.em_chat_video_call_selector, ITEM_VIDEO_CALL, extendMenuItemClickListener);
		}
		if (!type.equals("pre")) {
           inputMenu.registerExtendMenuItem(R.string.attach_prescribe, com.calvidor.zzq.zygdoctor.R.drawable.em_chat_prescribe, ITEM_PRESCRIBE, extendMenuItemClickListener);
        }
		//注册黑名单菜单
		if(type.equals("pre")) {
			List<String> blacklist = EMContactManager.getInstance().getBlackListUsernames();
			Log.i("EaseChatFragment","屏蔽的黑名单是:"+blacklist.toString());
			inputMenu.registerExtendMenuItem(R.string.attach_blacklist, com.calvidor.zzq.zygdoctor.R.drawable.em_chat_blacklist, ITEM_BLACKLIST, extendMenuItemClickListener);
			int listSize=inputMenu.getExtendMenu().getExtendMenuList().size();
			if (blacklist.contains(HX_UserName)) {
				((EaseChatExtendMenu.ChatMenuItemModel) inputMenu.getExtendMenu().getExtendMenuList().get(listSize - 1)).setName(getResources().getString(R.string.attach_blacklist_dis));
			} else {
				((EaseChatExtendMenu.ChatMenuItemModel) inputMenu.getExtendMenu().getExtendMenuList().get(listSize - 1)).setName(getResources().getString(R.string.attach_blacklist));
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1 and 2 from ContextMenuActivity mean copy the text and delete the message;
		// both act on contextMenuMessage.
		if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
			switch (resultCode) {
			case 1: // 复制消息
				clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
				break;
			case 2: // 删除消息
				conversation.removeMessage(contextMenuMessage.getMsgId());
				// Once the greeting has been injected, the adapter is only notified, which keeps
				// the rebuilt in-memory order instead of reloading it.
				if(isFirst){
					messageList.getMessageAdapter().notifyDataSetChanged();
				}else {
					messageList.refresh();
				}
				break;
			default:
				break;
			}
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选中的文件
				if (data != null) {
				    Uri uri = data.getData();
				    if (uri != null) {
						sendFileByUri(uri);
				    }
				}
				
			} else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { //发送选中的视频
				if (data != null) {
					int duration = data.getIntExtra("dur", 0);
					String videoPath = data.getStringExtra("path");
					// The thumbnail file is named from the current time in milliseconds and
					// written under the SDK image path as a JPEG at quality 100 before the video
					// message is sent.
					File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
					try {
						FileOutputStream fos = new FileOutputStream(file);
						Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
						ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
            else if (requestCode==REQUEST_CODE_MSGTXT){ //发送常用语
            	// The chosen phrase comes back under the "intentInfo" extra and is sent as plain
            	// text.
            	String msg=data.getStringExtra("intentInfo");
				Log.i("EaseChatFragment","选择的常用语是："+msg);
               sendTextMessage(msg);
            }
		}
	}
	
	@Override
	public void onSetMessageAttributes(EMMessage message) {
		if(isRobot){
			//设置消息extension
			message.setAttribute("em_robot_message", isRobot);
		}
		UserInfo info= DataSupport.findFirst(UserInfo.class);
		if(info!=null){
			String ImgUrl=info.getPicturePath();
			message.setAttribute("PicturePath",ImgUrl);
			String nickName=info.getNickName();
			message.setAttribute("NikeName",nickName);
			// Reads the consult id from the arguments, not from mConsultId, which events can
			// change.
			message.setAttribute("ConsultId", String.valueOf(getArguments().getInt("consultId")));
			// getStringAttribute throws when the attribute is absent, so "0" is set only if no
			// EndConsult value is present. The "1" set in getConsultStatus is kept.
			try{
				message.getStringAttribute("EndConsult");
			}catch(EaseMobException e){
				String EndConsult="0";
				message.setAttribute("EndConsult",EndConsult);
			}
		}
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return new CustomChatRowProvider();
	}

	@Override
	public void onEnterToChatDetails() {
	}
	
	@Override
	public void onAvatarClick(String username) {
		//头像点击事件
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		//消息框点击事件，demo这里不做覆盖，如需覆盖，return true
		return false;
	}
	
	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		// Messages carrying "myAttributeSpecialFirst" or "PayMoney" do not open the menu; it opens
		// only when both lookups throw.
		try {
			message.getStringAttribute("myAttributeSpecialFirst");
		}catch (Exception e){
            try {
                message.getStringAttribute("PayMoney");
            }catch (Exception re) {
				// 长按消息弹出菜单
				startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message), REQUEST_CODE_CONTEXT_MENU);
			}
		}
	}
	
	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		// Always returns false, whatever the item.
		switch (itemId) {
		case ITEM_MSGTXT:
			Intent intentToChoice=new Intent(getActivity(),ChoiceCommunLangageActivity.class);
			startActivityForResult(intentToChoice,REQUEST_CODE_MSGTXT);
			break;
		case ITEM_FILE: //文件
			selectFileFromLocal();
			break;
		case ITEM_VOICE_CALL: //音频通话
			startVoiceCall();
			break;
		case ITEM_VIDEO_CALL: //视频通话
			startVideoCall();
			break;
         case ITEM_PRESCRIBE:  //跳转到开处方界面
			 toPrescribe(mConsultId);
		     break;
		case	ITEM_BLACKLIST:   //拉黑好友
			blackList();
			break;
		}
		return false;
	}
	
	/**
	 * 选择文件
	 */
	protected void selectFileFromLocal() {
		Intent intent = null;
		// Below API 19, a generic openable picker for any MIME type is used; from 19 up, the
		// picker lists external images only.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);

		} else {
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}
	
	
	/**
	 * 拨打语音电话
	 */
	protected void startVoiceCall() {
		// Both call methods show a toast instead of starting the call screen when the chat server
		// is not connected.
		if (!EMChatManager.getInstance().isConnected())
			Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
		else {
			startActivity(new Intent(getActivity(), VoiceCallActivity.class).putExtra("username", toChatUsername)
					.putExtra("isComingCall", false));
			inputMenu.hideExtendMenuContainer();
		}
	}
	
	/**
	 * 拨打视频电话
	 */
	protected void startVideoCall() {
		if (!EMChatManager.getInstance().isConnected())
			Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
		else {
			startActivity(new Intent(getActivity(), VideoCallActivity.class).putExtra("username", toChatUsername)
					.putExtra("isComingCall", false));
			inputMenu.hideExtendMenuContainer();
		}
	}

	/**
	 * 跳转到开处方界面
	 */
	private void toPrescribe(int consultId) {
		if (webApiConfig != null) {
			// For example, consult id 57 gives the doctor base URL followed by
			// "/prescription/prescription/prescriptionedit/57".
			String url = webApiConfig.getTCMDoctorUrl() + "/prescription/prescription/prescriptionedit/" + consultId;
			Log.i("EaseChatFragment","处方界面的URL是:"+url);
			getActivity().startActivity(new Intent(getActivity(), WebViewPrescriptionActivity.class).putExtra("url", url));
		}
	}
	
	/**
	 * Maps call-record text messages to the four custom row types and builds their rows.
	 */
	private final class CustomChatRowProvider implements EaseCustomChatRowProvider{
		@Override
		public int getCustomChatRowTypeCount() {
			//音、视频通话发送、接收共4种
			return 4;
		}

		@Override
		public int getCustomChatRowType(EMMessage message) {
			// For example, a received text message with is_voice_call true returns 2, and a sent
			// one with is_video_call true returns 3.
			if(message.getType() == EMMessage.Type.TXT){
				if (message.getBooleanAttribute("is_voice_call", false)){
					return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
				}else if (message.getBooleanAttribute("is_video_call", false)){
					return message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
				}
			}
			// Other messages return 0 and are left to the default rows.
			return 0;
		}

		@Override
		public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
			if(message.getType() == EMMessage.Type.TXT){
				// 语音通话 or 视频通话
				if (message.getBooleanAttribute("is_voice_call", false) ||
						message.getBooleanAttribute("is_video_call", false)){
					// Voice and video call records share one row class; null is returned for
					// anything else.
					return new ChatRowVoiceCall(getActivity(), message, position, adapter);
				}
			}
			return null;
		}
	}


	/**
	 * 医生向病人第一次发消息
	 */
	private void firstConversation(){
		 	// The key is per patient ("first_consult_login" plus the user name) and is stored with
		 	// an empty value, so the key's presence alone marks that the greeting step has been
		 	// done.
		 	if(!SharedPreferencesUtils.contains(getActivity(),"first_consult_login"+HX_UserName)) {
				SharedPreferencesUtils.put(getActivity(),"first_consult_login"+HX_UserName,"");
				if(TextUtils.equals(login_type,"pre")) {
					UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
					if(userInfo!=null) {
						// Built as a received-type text message tagged "myAttributeSpecialFirst".
						// That tag keeps it out of the long-click menu and lets onDestroyView find
						// it.
						EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
						message.setChatType(EMMessage.ChatType.ChatRoom);
						message.setAttribute("myAttributeSpecialFirst", "first");
						TextMessageBody txtBody = new TextMessageBody(getActivity().getString(com.calvidor.zzq.zygdoctor.R.string.first_pre_consult_login));
						message.addBody(txtBody);
						message.setReceipt(userInfo.getImId());
						try {
							EMChatManager.getInstance().sendMessage(message);
							isFirst = true;

							// Rebuilds the conversation with the greeting first. It copies all the
							// messages, shifts them one place right, clears the conversation and
							// re-adds them. For example, [a, b] becomes [greeting, a, b].
							EMMessage[] messages = conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
							EMMessage[] messagesNew = new EMMessage[messages.length + 1];
							messagesNew[0] = message;
							for (int i = 1; i < messagesNew.length; i++) {
								messagesNew[i] = messages[i - 1];
							}
							conversation.clear();
							for (int i = 0; i < messagesNew.length; i++) {
								conversation.addMessage(messagesNew[i]);
							}
							messageList.getMessageAdapter().notifyDataSetChanged();
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}
			}
	}

	//黑名单
	private void blackList(){
        // Runs only when the ten-second window from the last toggle has ended.
        if(timeSelectCount==10){
			// Created here but started only after a successful toggle. If unblocking fails, it
			// never starts and the toggle is allowed again at once.
			Thread timeThread=new Thread(){
				@Override
				public void run() {
					timeSelectCount=0;
					while(timeSelectCount<10){
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						timeSelectCount++;
					}
				}
			};
			int listSize=inputMenu.getExtendMenu().getExtendMenuList().size();
			List<String> blacklist=EMContactManager.getInstance().getBlackListUsernames();
			// Blocking sends the notice with IsBlockFriend "1" first. The calling thread then
			// pauses 1500 ms, and the background thread waits a further 5 seconds before adding
			// the user to the blacklist.
			if(!blacklist.contains(HX_UserName)){
				//发送加入黑名单的提示语
			 	EMMessage message=EMMessage.createTxtSendMessage(getResources().getString(com.calvidor.zzq.zygdoctor.R.string.black_list_on),toChatUsername);
				message.setAttribute("IsBlockFriend","1");
				UserInfo info=DataSupport.findFirst(UserInfo.class);
				if(info!=null){
					message.setAttribute("HxUserName",info.getImId());
				}
				message.setAttribute("myAttributeSpecialFirst", "");
				sendMessage(message);
				try{
					Thread.sleep(1500);
				}catch (InterruptedException e){
					e.printStackTrace();
				}
				Thread blackListThread=new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							try {
								sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							EMContactManager.getInstance().addUserToBlackList(HX_UserName,true);

						} catch (EaseMobException e) {
							e.printStackTrace();
							// getActivity can be null once the fragment is detached, so the
							// failure toast is posted only when an activity is still present.
							final Activity activity = getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity,activity.getResources().getString(com.calvidor.zzq.zygdoctor.R.string.black_list_on_fail),Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				};
				blackListThread.start();
				timeThread.start();
				inputMenu.hideExtendMenuContainer();
				((EaseChatExtendMenu.ChatMenuItemModel) inputMenu.getExtendMenu().getExtendMenuList().get(listSize - 1)).setName(getResources().getString(R.string.attach_blacklist_dis));
				inputMenu.getExtendMenu().refreshAdapter();
			}else{
				try {
					// Unblocking happens first, then a 500 ms pause, then the notice with
					// IsBlockFriend "0". If unblocking throws, no notice is sent and a failure
					// toast appears.
					EMContactManager.getInstance().deleteUserFromBlackList(HX_UserName);
					//发送退出黑名单的提示语
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					EMMessage message= EMMessage.createTxtSendMessage(getResources().getString(com.calvidor.zzq.zygdoctor.R.string.black_list_off),toChatUsername);
					message.setAttribute("IsBlockFriend","0");
					UserInfo info=DataSupport.findFirst(UserInfo.class);
					if(info!=null) {
						message.setAttribute("HxUserName", info.getImId());
					}
					message.setAttribute("myAttributeSpecialFirst","");
					sendMessage(message);
					timeThread.start();
					inputMenu.hideExtendMenuContainer();
					((EaseChatExtendMenu.ChatMenuItemModel) inputMenu.getExtendMenu().getExtendMenuList().get(listSize - 1)).setName(getResources().getString(R.string.attach_blacklist));
					inputMenu.getExtendMenu().refreshAdapter();
				} catch (EaseMobException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),getResources().getString(com.calvidor.zzq.zygdoctor.R.string.black_list_off_fail),Toast.LENGTH_SHORT).show();
				}
			}
		 }else {
            // Pressed again within the ten-second window; the menu closes and no toggle happens.
            CommonTools.DisplayToast(getActivity(), getResources().getString(com.calvidor.zzq.zygdoctor.R.string.black_list_too_quike), false);
			inputMenu.hideExtendMenuContainer();
		 }
   	}

	//eventBus事件处理
		public void onEventMainThread(String event) {
			if (!TextUtils.isEmpty(event)) {
				//刷新问诊服务按钮
				if (TextUtils.equals(event, "eventbus_refresh_consult_status")) {
					getConsultStatus(mConsultId);
				}else if(TextUtils.equals(event, "eventbus_change_extend_item")){            //医生端改变extend相应项目
					// Uses the stored consult id, falling back to the current value when the key
					// is absent.
					mConsultId=(int)SharedPreferencesUtils.get(getActivity(),"consult_id_xml_key",mConsultId);
					changeExtendUi();
				}else if(TextUtils.equals(event, "eventbus_pay_money")){
					afterBlackListChangeExtendUi();
				}
			}
		}

	/**
	 * 医生端改变extend相应项目
	 */
	private void changeExtendUi(){
		// Removes the last extend item (the blacklist item, in the "pre" layout) and adds the
		// video call and prescribe items in its place.
		if(!isChange){
			inputMenu.hideExtendMenuContainer();
			inputMenu.getExtendMenu().getExtendMenuList().remove(inputMenu.getExtendMenu().getExtendMenuList().size() - 1);
			inputMenu.registerExtendMenuItem(R.string.attach_video_call, com.calvidor.zzq.zygdoctor.R.drawable.em_chat_video_call_selector, ITEM_VIDEO_CALL, extendMenuItemClickListener);
			inputMenu.registerExtendMenuItem(R.string.attach_prescribe, com.calvidor.zzq.zygdoctor.R.drawable.em_chat_prescribe, ITEM_PRESCRIBE, extendMenuItemClickListener);
			if(isFirst){
			    messageList.getMessageAdapter().notifyDataSetChanged();
			}
			inputMenu.getExtendMenu().refreshAdapter();
		}
	}

	/**
	 * 解除黑名单之后改变UI效果
	 */
	private void afterBlackListChangeExtendUi(){
		// "no_black_list" holds a user id as text, compared with this patient's numeric id; for
		// example, "123" matches userId 123.
		String blackListUserId=(String)SharedPreferencesUtils.get(getActivity(),"no_black_list","");
		String nowUserId=String.valueOf(userId);
		if(TextUtils.equals(blackListUserId,nowUserId)){
			//移除黑名单
			try {
				EMContactManager.getInstance().deleteUserFromBlackList(HX_UserName);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			// changeExtendUi runs before isChange is set, so the swap happens once and later calls
			// skip it.
			changeExtendUi();
			isChange=true;
		}
	}

	/**
	 *获取服务状态
	 *
	 * @param mConsultId
	 */
	private void getConsultStatus(int mConsultId) {
		if (webApiConfig != null) {
			// For example, id 57 gives the web API base URL followed by
			// "/inquiry/Consult/Get?id=57".
			String webApiUrl = webApiConfig.getTCMWebAPI() + "/inquiry/Consult/Get?id=" + mConsultId;
			Log.i("EaseChatFragment","请求的用户状态URL是："+webApiUrl);
			getConsultStatusManager.OnInitConsultStatus(webApiUrl, new ImpWebServiceCallBack() {
				@Override
				public void callBack(boolean result, String ErrorMsg) {
					if (result) {
						// On success, the second callback argument holds the JSON response text
						// despite its name.
						JSONObject data = JSONObject.parseObject(ErrorMsg);
						ConsultStatus consultStatusNow = JSONObject.parseObject(data.toString(), ConsultStatus.class);
						//问诊服务中   -->    问诊结束
						ConsultStatus consultStatusBefore = DataSupport.findFirst(ConsultStatus.class);
						if (consultStatusBefore != null) {
						   // Only the transitions 1→2, 0→2, 4→5 and 0→5 from the stored status
						   // send the end-of-consult message. No stored status means nothing is
						   // sent.
						   if((consultStatusNow.getType() == 2 && consultStatusBefore.getType() == 1)||(consultStatusNow.getType() == 2 && consultStatusBefore.getType() == 0)
							   ||(consultStatusNow.getType() == 5 && consultStatusBefore.getType() == 4)||(consultStatusNow.getType() == 5&&consultStatusBefore.getType()==0)){
								EMMessage message = EMMessage.createTxtSendMessage(getActivity().getResources().getString(com.calvidor.zzq.zygdoctor.R.string.end_of_consult_send), toChatUsername);
								UserInfo info=DataSupport.findFirst(UserInfo.class);
								if(info!=null){
									String ImgUrl=info.getPicturePath();
									message.setAttribute("PicturePath",ImgUrl);
									String nickName=info.getNickName();
									message.setAttribute("NikeName",nickName);
									String EndConsult="1";
									message.setAttribute("EndConsult",EndConsult);
									message.setAttribute("myAttributeSpecialFirst", "");
									message.setAttribute("myAttributeSpecialEnd", "");

									// The input menu is hidden before the end message with
									// EndConsult "1" is sent. "eventbus_end_of_consult" is then
									// posted to the other subscribers.
									inputMenu.hideExtendMenuContainer();//收起打开的extendUi
									inputMenu.setVisibility(View.GONE);//隐藏整个extendUi

								    sendMessage(message);
									EventBus.getDefault().post("eventbus_end_of_consult");      //问诊结束
								}
						    }
						}
						// The stored status is always replaced with the latest one, so the next
						// comparison starts from it.
						DataSupport.deleteAll(ConsultStatus.class);
						consultStatusNow.save();
					} else {
						Log.i("EaseChatFragment","获取问诊病人的状态信息失败");
					}
				}
			});
		}
	}

@Override
public void onDestroyView() {
	// Only when the greeting was injected in this session: the head message is checked for the
	// greeting tag. getStringAttribute throws when the tag is absent, that exception is swallowed,
	// and only a tagged message is removed.
	if(isFirst){
        contextMenuMessage=conversation.getMessage(0);  //拿到第一条消息
		try{
			contextMenuMessage.getStringAttribute("myAttributeSpecialFirst");
			if(contextMenuMessage!=null){
				conversation.removeMessage(contextMenuMessage.getMsgId());
				messageList.getMessageAdapter().notifyDataSetChanged();
			}
		}catch(Exception e){
		}
	}
	super.onDestroyView();
}

	@Override
	public void onDetach() {
		// Mirrors the registration in onAttach.
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}
}
