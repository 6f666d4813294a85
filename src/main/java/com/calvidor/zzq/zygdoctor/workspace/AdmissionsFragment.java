package com.calvidor.zzq.zygdoctor.workspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.szxys.common.log.Logcat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;
import com.calvidor.zzq.zygdoctor.adapter.CommonAdapter;
import com.calvidor.zzq.zygdoctor.adapter.ViewHolder;
import com.calvidor.zzq.zygdoctor.db.AdmissionsConsultSummary;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.AdmissionsConsultManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.PareDateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * List of admission consults shown in the workspace; it reloads from the local LitePal table
 * whenever the server request reports success.
 */
public class AdmissionsFragment extends Fragment implements AdapterView.OnItemClickListener{
	private final String TAG="AdmissionsActivity";
    private ListView admissions_item_list;
    private List<AdmissionsConsultSummary> mdatas=new ArrayList<AdmissionsConsultSummary>();
    
    private WebApiConfig webApiConfig;
    
    /*****刷新加载*****/
    private SwipeRefreshLayout swipeRefreshLayout;
    
    private CommonAdapter<AdmissionsConsultSummary> MsgSummaryAdapter;
    
    /*****消息管理器*****/
    private AdmissionsConsultManager consult=null;
    
    /*****下拉刷新回调*****/
    SwipeRefreshLayout.OnRefreshListener refreshlistener=new SwipeRefreshLayout.OnRefreshListener(){

		@Override
		public void onRefresh() {
			//执行下拉刷新的操作.
			swipeRefreshLayout.post(new Runnable() {
				
				@Override
				public void run() {
					/*****请求数据*****/
					GetDataFromServer();
					/*****设置不再刷新*****/
					swipeRefreshLayout.setRefreshing(false);
				}
			});
		}
    	
    };
    
    
    /*****重写方法*****/
    @Override
    public void onAttach(Activity activity) {
        // Registering here pairs with the unregister in onDetach, so string events reach
        // onEventMainThread for as long as the fragment is attached.
        EventBus.getDefault().register(this);
        /*****初始化消息管理*****/
        consult=new AdmissionsConsultManager(getActivity());
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	/*****布局文件*****/
        return inflater.inflate(R.layout.fragment_admissions, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	/*****获取数据库配置文件*****/
        webApiConfig=DataSupport.findFirst(WebApiConfig.class);
        
        /*****初始化布局*****/
        initView(view);
        // Fills the list from rows already stored locally, so it shows content before any server
        // reply arrives; initView must run first because this sets the adapter on the list.
        initData();
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		/*****延迟触发首次下拉刷新*****/
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The spinner is switched on by hand because calling onRefresh directly does not
				// show the indicator the way a user swipe does.
				swipeRefreshLayout.setRefreshing(true);
				// Runs one second after the activity is created, so together with onResume the
				// first appearance can send two server requests.
				refreshlistener.onRefresh();
			}
		}, 1000);
    	// The delayed task holds swipeRefreshLayout, which initView assigned in onViewCreated;
    	// this method must not run before that.
    	super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
    	/*****请求数据*****/
    	GetDataFromServer();
    	// Every return to the foreground requests the list again, so each visit costs a network
    	// call.
    	super.onResume();
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
    	mdatas.clear();
    	// LitePal's findAll returns every stored summary; the list shows newest conversation first
    	// after the sort.
    	List<AdmissionsConsultSummary> listData=DataSupport.findAll(AdmissionsConsultSummary.class);
    	mdatas.addAll(CommonTools.descByLastMsgTimeAdm(listData));
        MsgSummaryAdapter=new CommonAdapter<AdmissionsConsultSummary>(getActivity(),mdatas,R.layout.fragment_listitem) {
        	@Override
        	public void setView(ViewHolder holder, AdmissionsConsultSummary item,int position) {
        		//环信账号
        		String HX_UserName=item.getHX_UserName();
        		//查询消息列表
        		EMConversation conversation=EMChatManager.getInstance().getConversation(HX_UserName);
        		/*****获取用户名*****/
        		String username=item.getUserName();
        		holder.setText(R.id.tv_pername,username);
				holder.setText(R.id.tv_msgtitle,item.getTitle());
				if(item.getType()==4){
					/*****显示复诊的角标*****/
					holder.getView(R.id.tv_revisit).setVisibility(View.VISIBLE);
				}else{
					holder.getView(R.id.tv_revisit).setVisibility(View.GONE);
				}
        		//获取头像
        		String url=item.getUserHeaderUrl();
        		holder.setImageViewWithDisplayImageOptionsByStringURL(R.id.iv_headpic,url,ZygMainApplication.options);
        		/*****设置消息未读条数*****/
        		if(conversation.getUnreadMsgCount()>0){
        			/*****显示消息未读数*****/
        			holder.getView(R.id.item_notreadimg).setVisibility(View.VISIBLE);
        			// Counts of 100 or more are displayed as 99, so the badge stays at most two
        			// digits.
        			if(conversation.getUnreadMsgCount()>=100){
        				holder.setText(R.id.item_notreadimg,String.valueOf(99));
        			}else{
        				holder.setText(R.id.item_notreadimg,String.valueOf(conversation.getUnreadMsgCount()));
        			}
        		}else{
        			holder.getView(R.id.item_notreadimg).setVisibility(View.INVISIBLE);
        		}
        		/*****设置获取消息内容*****/
        		if(conversation.getMsgCount()!=0){
        			//获取最后一条消息内容
        			EMMessage lastMessage=conversation.getLastMessage();
        			//将需要显示的内容经过表情处理
        			Spannable lastmsg=EaseSmileUtils.getSmiledText(getActivity(), EaseCommonUtils.getMessageDigest(lastMessage, getActivity()));
        			TextView itemcontent=(TextView)holder.getView(R.id.tv_itemcontent);
        			/*****判断是否是余额支付消息*****/
    				try{
    					/*****有余额支付消息*****/
    					if(lastMessage.getStringAttribute("PayMoney").equals("1")){
    						// A last message whose PayMoney attribute is "1" shows a fixed status
    						// string in place of its text.
    						itemcontent.setText(getActivity().getResources().getString(R.string.change_status_pre_to_med),TextView.BufferType.SPANNABLE);	
    					}else{
    						itemcontent.setText(lastmsg, TextView.BufferType.SPANNABLE);
    					}
    				}catch(Exception e){
    					//当前没有余额支付消息
    					itemcontent.setText(lastmsg, TextView.BufferType.SPANNABLE);
    				}
        			
        			/*****设置获取消息时间*****/
        			holder.setText(R.id.tv_item_time,PareDateUtil.getWorkspaceDate(new Date(lastMessage.getMsgTime())));
        			//设置状态
        			if(lastMessage.direct==EMMessage.Direct.SEND&&lastMessage.status==EMMessage.Status.FAIL){
        				// The failure marker appears only for messages this side sent that ended
        				// in FAIL; received messages never show it.
        				holder.getView(R.id.tv_msg_state).setVisibility(View.VISIBLE);
        			}else{
        				holder.getView(R.id.tv_msg_state).setVisibility(View.GONE);
        			}
        		}else{
        			// With no messages, content, time and state are cleared, so a recycled row
        			// does not keep another conversation's values.
        			holder.setText(R.id.tv_itemcontent, "");
        			holder.setText(R.id.tv_item_time, "");
        			holder.getView(R.id.tv_msg_state).setVisibility(View.GONE);
        		}
        	}
		};
		admissions_item_list.setAdapter(MsgSummaryAdapter);
    }

    private void initView(View view) {
    	/*****列表控件*****/
    	admissions_item_list=(ListView)view.findViewById(R.id.admissions_item_list);
    	admissions_item_list.setOnItemClickListener(this);
    	
    	/*****初始化下拉刷新布局*****/
		swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.admissions_swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(refreshlistener);
    }
    
    /**
     * 从服务器获取数据
     */
    private void GetDataFromServer() {
    	/*****判断是否获取到配置文件的API*****/
    	if(webApiConfig!=null){
    		// The endpoint is built from the configured base address; if no WebApiConfig row
    		// exists, no request is sent at all.
    		String webApiUrl=webApiConfig.getTCMIMAPI()+"/inquiry/DoctorConsult/Get";
    		Logcat.i(TAG,"webApiUrl: "+webApiUrl);
    		/********获取医生用户Id********/
    		final UserInfo userinfo=DataSupport.findFirst(UserInfo.class);
    		/*****接口返回*****/
    		consult.OnInitAdmissionsConsult(webApiUrl,userinfo.getUserId(),1,Integer.MAX_VALUE,"1,4",new ImpWebServiceCallBack() {
				@Override
				public void callBack(boolean result, String ErrorMsg) {
					// On failure the list is left as it was and ErrorMsg is not shown.
					if(result){
						/*****刷新界面*****/
						List<AdmissionsConsultSummary> AdmissionsConsultSummaryList=DataSupport.findAll(AdmissionsConsultSummary.class);
						refreshUIWithMessage(AdmissionsConsultSummaryList);
					}
				}
    		});
    	}
    }
    
    /**
     * 更新UI
     * @param mAdmissionsConsultSummary
     */
    private void refreshUIWithMessage(
			List<AdmissionsConsultSummary> mAdmissionsConsultSummary) {
    	// The same list instance given to the adapter is refilled, so notifyDataSetChanged sees
    	// the new rows without creating a new adapter.
    	mdatas.clear();
    	mdatas.addAll(CommonTools.descByLastMsgTimeAdm(mAdmissionsConsultSummary));
    	/*****处理列表中黑名单内的用户*****/
    	CommonTools.removeMenberInBlacklistAdm(mdatas);
    	MsgSummaryAdapter.notifyDataSetChanged();
    	// Scrolls back to the top after each reload so the newest conversation is in view.
    	admissions_item_list.setSelectionAfterHeaderView();
	}
    /**
     * EventBus传过来的消息
     * @param event
     */
    public void onEventMainThread(String event ) {
    	// Both "new_message" and "eventbus_pay_money" cause the same reload; any other string is
    	// ignored.
    	if(!TextUtils.isEmpty(event)&&TextUtils.equals(event, "new_message")){
    		GetDataFromServer();//请求接口更新数据
    	}else if(!TextUtils.isEmpty(event)&&TextUtils.equals(event, "eventbus_pay_money")){
    		GetDataFromServer();//请求接口更新数据
    	}
    }
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//获取当前item对应的接诊信息
    	AdmissionsConsultSummary mAdmissionsConsultSummary=(AdmissionsConsultSummary)parent.getAdapter().getItem(position);
    	if(mAdmissionsConsultSummary!=null){
        	Intent intent=new Intent(getActivity(),ChatActivity.class);
    		//传入工作空间类型
    		intent.putExtra("workspaceType","online");
    		//环信用户名
    		String  HX_UserName=mAdmissionsConsultSummary.getHX_UserName();
    		// "userId" carries the chat account name; the numeric user id goes in "userIdReal".
    		intent.putExtra("userId",HX_UserName);
    		//传入聊天页面类型
    		final String mtitle=getActivity().getResources().getString(R.string.work_zzjz);
    		intent.putExtra("chatType",mtitle);
    		//咨询id
    		int mConsultId=mAdmissionsConsultSummary.getConsultId();
    		intent.putExtra("consultId", mConsultId);
    		//用户id
    		int userId=mAdmissionsConsultSummary.getUserId();
    		intent.putExtra("userIdReal", userId);
    		//咨询状态
    		int type=mAdmissionsConsultSummary.getType();
    		intent.putExtra("consult_status_type",type);
    		startActivity(intent);
    	}else{
    		// A null item shows a toast instead of opening the chat.
    		CommonTools.DisplayToast(getActivity(), "获取不到该接诊回话信息！", false);
    	}
	}
    
    @Override
    public void onDetach() {
    	/*****取消eventBus注册*****/
		EventBus.getDefault().unregister(this);
    	// Unregistering before super keeps events from arriving once the fragment has left its
    	// activity.
    	super.onDetach();
    }

}
