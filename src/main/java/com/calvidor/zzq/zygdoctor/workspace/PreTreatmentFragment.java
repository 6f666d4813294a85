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
import com.calvidor.zzq.zygdoctor.db.ConsultSummary;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.DoctorConsultManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.PareDateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Pre-treatment consult list. It shares the admissions layout pattern, but rows are removed while
 * they are drawn when the last message is marked "first".
 */
public class PreTreatmentFragment extends Fragment implements AdapterView.OnItemClickListener{
	private final String TAG="PreTreatmentActivity";
    private ListView item_list;
    private List<ConsultSummary> mdatas=new ArrayList<ConsultSummary>();
    /**
     * Rebuilt from mdatas after each reload and passed to the blacklist handling, which takes
     * account names rather than summaries.
     */
    private List<String> HX_userName_list=new ArrayList<String>();
    private CommonAdapter<ConsultSummary> MsgSummaryAdapter;
    
    /*****消息管理器*****/
    private DoctorConsultManager consult=null;
    
    private WebApiConfig webApiConfig;
    
    /*****刷新加载*****/
    private SwipeRefreshLayout swipeRefreshLayout;
    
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
    	// Pairs with the unregister in onDetach, so string events reach onEventMainThread for as
    	// long as the fragment is attached.
    	EventBus.getDefault().register(this);
    	/*****初始化消息管理*****/
        consult=new DoctorConsultManager(getActivity());
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	/*****布局文件*****/
        return inflater.inflate(R.layout.fragment_pretreatment, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	/*****获取数据库配置文件*****/
        webApiConfig=DataSupport.findFirst(WebApiConfig.class);
        
        /*****初始化布局*****/
        initView(view);
        // Shows the locally stored consults before the server replies; initView must run first
        // because this sets the adapter on item_list.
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
				refreshlistener.onRefresh();
			}
		}, 1000);
    	super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onResume() {
    	/*****请求数据*****/
    	GetDataFromServer();
    	super.onResume();
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
    	mdatas.clear();
    	List<ConsultSummary> listData=DataSupport.findAll(ConsultSummary.class);
    	mdatas.addAll(CommonTools.descByLastMsgTimeCon(listData));
        MsgSummaryAdapter=new CommonAdapter<ConsultSummary>(getActivity(),mdatas,R.layout.fragment_listitem) {
        	@Override
        	public void setView(ViewHolder holder, ConsultSummary item,final int position) {
        		//环信账号
        		String HX_UserName=item.getHX_UserName();
        		//查询消息列表
        		EMConversation conversation=EMChatManager.getInstance().getConversation(HX_UserName);
        		/*****获取用户名*****/
        		String username=item.getUserName();
        		holder.setText(R.id.tv_pername,username);
        		// Every row uses the same fixed title string rather than a per-item title.
        		holder.setText(R.id.tv_msgtitle,getActivity().getResources().getString(R.string.pre_no_dis));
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
        			// Counts of 100 or more are displayed as 99.
        			if(conversation.getUnreadMsgCount()>=100){
        				holder.setText(R.id.item_notreadimg,String.valueOf(99));
        			}else{
        				holder.setText(R.id.item_notreadimg,String.valueOf(conversation.getUnreadMsgCount()));
        			}
        		}else{
        			holder.getView(R.id.item_notreadimg).setVisibility(View.INVISIBLE);
        		}
        		// This repeats the type-4 badge check above.
        		if(item.getType()==4){
        			/*****显示复诊的角标*****/
        			holder.getView(R.id.tv_revisit).setVisibility(View.VISIBLE);
        		}
        		/*****设置获取消息内容*****/
        		if(conversation.getMsgCount()!=0){
        			//获取最后一条消息内容
        			EMMessage lastMessage=conversation.getLastMessage();
        			//将需要显示的内容经过表情处理
        			Spannable lastmsg=EaseSmileUtils.getSmiledText(getActivity(), EaseCommonUtils.getMessageDigest(lastMessage, getActivity()));
        			TextView itemcontent=(TextView)holder.getView(R.id.tv_itemcontent);
        			itemcontent.setText(lastmsg, TextView.BufferType.SPANNABLE);
        			/*****设置获取消息时间*****/
        			holder.setText(R.id.tv_item_time,PareDateUtil.getWorkspaceDate(new Date(lastMessage.getMsgTime())));
        			//设置状态
        			if(lastMessage.direct==EMMessage.Direct.SEND&&lastMessage.status==EMMessage.Status.FAIL){
        				holder.getView(R.id.tv_msg_state).setVisibility(View.VISIBLE);
        			}else{
        				holder.getView(R.id.tv_msg_state).setVisibility(View.GONE);
        			}
        			/*****最后一条消息带有"first"标记时,从列表中移除本条*****/
        			try{
        				// Messages without this attribute throw, and the empty catch makes that
        				// case a plain no-op.
        				if(lastMessage.getStringAttribute("myAttributeSpecialFirst").equals("first")){
        					// Removes this item from the adapter's backing list once the row
        					// binding is over, then asks for a redraw.
        					final ConsultSummary firstItem=item;
        					item_list.post(new Runnable() {
        						@Override
        						public void run() {
        							mdatas.remove(firstItem);
        							MsgSummaryAdapter.notifyDataSetChanged();
        						}
        					});
        				}
        			}catch(Exception e){
        				
        			}
        		}else{
        			holder.setText(R.id.tv_itemcontent, "");
        			holder.setText(R.id.tv_item_time, "");
        			holder.getView(R.id.tv_msg_state).setVisibility(View.GONE);
        		}
        	}
		};
		item_list.setAdapter(MsgSummaryAdapter);
    }
    
    /**
     * 从服务器获取数据
     */
    private void GetDataFromServer() {
    	/*****判断是否获取到配置文件的API*****/
    	if(webApiConfig!=null){
    		String webApiUrl=webApiConfig.getTCMIMAPI()+"/inquiry/DoctorConsult/Get";
    		Logcat.i(TAG,"webApiUrl: "+webApiUrl);
    		/********获取医生用户Id********/
    		final UserInfo userinfo=DataSupport.findFirst(UserInfo.class);
    		/*****接口返回*****/
    		consult.OnInitDoctorConsult(webApiUrl,userinfo.getUserId(),1,Integer.MAX_VALUE,"0",new ImpWebServiceCallBack() {
				@Override
				public void callBack(boolean result, String ErrorMsg) {
					// On failure nothing on screen changes and ErrorMsg is not shown.
					if(result){
						/*****刷新界面*****/
						List<ConsultSummary> ConsultSummaryList=DataSupport.findAll(ConsultSummary.class);
						refreshUIWithMessage(ConsultSummaryList);
					}
				}
    		});
    	}
    }
    
    /**
     * 更新UI
     * @param ConsultSummaryList
     */
    private void refreshUIWithMessage(List<ConsultSummary> ConsultSummaryList) {
    	mdatas.clear();
    	mdatas.addAll(CommonTools.descByLastMsgTimeCon(ConsultSummaryList));
		MsgSummaryAdapter.notifyDataSetChanged();
		// Scrolls back to the top after each reload so the newest conversation is in view.
		item_list.setSelectionAfterHeaderView();
		//传入环信用户名,处理列表中黑名单内的用户
		HX_userName_list.clear();
		for(ConsultSummary Summary:mdatas){
			HX_userName_list.add(Summary.getHX_UserName());
		}
    	// The blacklist handling receives only the name list, not mdatas itself.
    	CommonTools.removeMenberInBlacklistCon(HX_userName_list);
	}
    /**
     * EventBus传过来的消息
     * @param event
     */
    public void onEventMainThread(String event) {
    	// Both "new_message" and "eventbus_pay_money" cause the same reload; any other string is
    	// ignored.
    	if(!TextUtils.isEmpty(event)&&TextUtils.equals(event, "new_message")){
    		GetDataFromServer();//请求接口更新数据
    	}else if(!TextUtils.isEmpty(event)&&TextUtils.equals(event, "eventbus_pay_money")){
    		GetDataFromServer();//请求接口更新数据
    	}
    }

    private void initView(View view) {
    	/*****列表控件*****/
    	item_list=(ListView)view.findViewById(R.id.pre_item_list);
    	item_list.setOnItemClickListener(this);
    	
    	/*****初始化下拉刷新布局*****/
		swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.pre_swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(refreshlistener);
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//获取当前item对应的咨询信息
    	ConsultSummary consult=(ConsultSummary)parent.getAdapter().getItem(position);
    	if(consult!=null){
        	Intent intent=new Intent(getActivity(),ChatActivity.class);
    		//传入工作空间类型
    		intent.putExtra("workspaceType","pre");
    		//环信用户名
    		String  HX_UserName=consult.getHX_UserName();
    		// "userId" carries the chat account name; the numeric user id goes in "userIdReal".
    		intent.putExtra("userId",HX_UserName);
    		//传入咨询类型
    		final String mtitle=getActivity().getResources().getString(R.string.work_zqzx);
    		intent.putExtra("chatType",mtitle);
    		//咨询id
    		int mConsultId=consult.getConsultId();
    		intent.putExtra("consultId", mConsultId);
    		//用户id
    		final int userId=consult.getUserId();
    		intent.putExtra("userIdReal", userId);
    		//咨询状态
    		int type=consult.getType();
    		intent.putExtra("consult_status_type",type);
    		startActivity(intent);
    	}else{
    		// A null item shows a toast instead of opening the chat.
    		CommonTools.DisplayToast(getActivity(), "获取不到该诊前回话信息！", false);
    	}
	}
    
    @Override
    public void onDetach() {
    	/*****取消eventBus注册*****/
		EventBus.getDefault().unregister(this);
    	super.onDetach();
    }
}
