/*
 * Presents a bottom-anchored grid dialog of five share targets and sends the current title, body,
 * link or image through ShareSDK to the one the user taps. A single shared instance holds the
 * activity, the share texts and the content type. openShare() must run first to set the activity,
 * start the SDK and build the dialog; changeShareSetting() and the type switches can then adjust
 * the content, and showShareItem() displays it. A tapped grid position goes through
 * sharePlatform() to one per-platform method, which closes the dialog, fills that platform's
 * parameters and reports the outcome as a toast on the UI thread. closeShare() stops the SDK and
 * clears the stored state.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.CommonAdapter;
import com.calvidor.zzq.zygdoctor.adapter.ViewHolder;
import com.calvidor.zzq.zygdoctor.util.CommonTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享对话框封装类
 * 
 * 使用流程：
 * 
 * 1）调用openShare()方法初始化分享菜单	<--必须调用
 * 
 * 2）按需调用changeShareSetting()修改分享内容
 * 3）设置ShareType类型  0 表示url跳转页面	1 表示网络图片
 * 4）调用showShareItem方法		<--必须调用
 * 
 * 
 * 关闭菜单：调用closeShare()方法
 */
public class ShareDialog {
	
	private final String TAG = "ShareUtils";
	
	/**
	 * Set by openShare() and cleared by closeShare(); changeShareSetting() and showShareItem() do
	 * nothing while it is null, and every share callback uses it to post toasts.
	 */
	private Activity mActivity;
	/**
	 * Built by openShare() for the current activity; closeShare() drops this reference without
	 * dismissing the dialog.
	 */
	private SharedDialog sharedDialog;
	
	/**
	 * One instance for the whole process, so its fields keep pointing at the last activity and
	 * texts until closeShare() nulls them.
	 */
	private static ShareDialog mInstance;
	
	private String shareBodyText;		//分享中正文内容

	private String shareTitleText;		//分享中标题内容

	private String shareUrl;			//点击分享跳转的url

	private String shareNetImageUrl;	//分享网络图片的url地址
	
	
	private enum ShareTypeEnum{
		URL(0),
		IMAGE_NET(1);
		
		private Integer type;
		public Integer getType() {
			return type;
		}
		
		ShareTypeEnum(Integer type){
			this.type = type;
		}
	}
	
	/**
	 * Compared with the enum values using == on Integer objects; this matches because 0 and 1 are
	 * boxed through Integer.valueOf, which hands back cached instances for such small values.
	 */
	private Integer shareType = ShareTypeEnum.URL.getType();	//0链接  1网络图片
	
	private ShareDialog(){
	}
	
		/**
		 * Replaces all four share texts at once, but only after openShare() has set an activity
		 * that is not finishing; otherwise the call is silently ignored. Null arguments are stored
		 * as given.
		 */
		public void changeShareSetting(String bodyText,String titleText,String url,String img){
		if(mActivity != null && !mActivity.isFinishing()){
			shareBodyText = bodyText;
			shareTitleText = titleText;
			shareUrl = url;
			shareNetImageUrl = img;
		}
	}
	
	/**
	 * 切换为链接的类型
	 */
	public void changeTypeToUrl(){
		shareType = ShareTypeEnum.URL.getType();
	}
	/**
	 * 切换为网络图片的类型
	 */
	public void changeTypeToNetImage(){
		shareType = ShareTypeEnum.IMAGE_NET.getType();
	}

	
	
	/**
	 * Creates the instance lazily; synchronized so two threads cannot both see null and each
	 * create a separate copy.
	 */
	public static synchronized ShareDialog getInstance(){
		if(mInstance == null){
			mInstance = new ShareDialog();
		}
		return mInstance;
	}
	
	/**
	 * 初始化分享界面
	 * @param mActivity	分享的Activity为当前所在Activity
	 * @param bodyText	分享的正文内容
	 * @param titleText	分享的标题
	 * @param url		分享的跳转链接地址
	 * @param netImg	分享的网络图片地址
	 */
	public void openShare(Activity mActivity,String bodyText,String titleText,String url,String netImg){
		// Compared before the field is overwritten, so a call from a different activity forces a
		// new dialog bound to that activity below.
		boolean isNewActivity = this.mActivity != mActivity;
		this.mActivity = mActivity;
		this.shareBodyText = bodyText;
		this.shareTitleText = titleText;
		this.shareUrl = url;
		this.shareNetImageUrl = netImg;
		// Runs on every call, including repeated calls from the same activity.
		ShareSDK.initSDK(this.mActivity);
		// The dialog is built when none exists or it belongs to another activity, so later
		// openShare() calls from the same activity just replace the texts.
		if (sharedDialog == null || isNewActivity) {
			SharedBuilder sharedDialogBuilder = new SharedBuilder(this.mActivity);
			sharedDialog = sharedDialogBuilder
					.setDatas(sharedBeanDatas)
					.setItemClick(new sharedItemOnClickListener() {
						
						@Override
						public void onSharedItemClick(int positon) {
							sharePlatform(positon);
						}
					}).create();
		}
	}
	/**
	 * 关闭分享界面
	 */
	public void closeShare(){
		// Does nothing unless openShare() has run; afterwards showShareItem() stays inert until
		// openShare() is called again.
		if(mActivity != null){
			ShareSDK.stopSDK(mActivity);
			sharedDialog = null;
			mActivity = null;
			
			shareBodyText = null;
			shareTitleText = null;
			shareUrl = null;
			shareNetImageUrl = null;
		}
	}
	
	public void showShareItem(){
		// Requires a prior openShare() and an activity that is not finishing; otherwise the call
		// returns without showing anything.
		if(mActivity != null && sharedDialog != null && !mActivity.isFinishing()){
			if(sharedDialog != null){
				sharedDialog.show();
			}
		}
	}
	
	/**
	 * Grid items in display order. A tapped position is matched against ShareToWhereEnum values,
	 * so each entry's list index must equal its enum value (QQ friend 0 through Weibo 4); the
	 * index stored in each bean plays no part in routing.
	 */
	private List<SharedBean> sharedBeanDatas; 
	{ // 自定义分享平台
		sharedBeanDatas = new ArrayList<SharedBean>();
		sharedBeanDatas.add(new SharedBean("QQ好友", R.drawable.shared_04,ShareToWhereEnum.SHARE_QQ_FRIEND.getType()));
		sharedBeanDatas.add(new SharedBean("QQ空间", R.drawable.shared_05,ShareToWhereEnum.SHARE_QQ_ZONE.getType()));
		sharedBeanDatas.add(new SharedBean("微信好友", R.drawable.shared_03,ShareToWhereEnum.SHARE_WEIXIN_FRIEND.getType()));
		sharedBeanDatas.add(new SharedBean("微信朋友圈", R.drawable.shared_01,ShareToWhereEnum.SHARE_WEIXIN_CIRCLE.getType()));
		sharedBeanDatas.add(new SharedBean("新浪微博", R.drawable.shared_02,ShareToWhereEnum.SHARE_SINA_WEIBO.getType()));
	}
	
	/**
	 * Values are grid positions. Reordering the list in the initializer above without changing
	 * these values sends taps to the wrong platform.
	 */
	private enum ShareToWhereEnum{
		SHARE_QQ_FRIEND(0),
		SHARE_QQ_ZONE(1),
		SHARE_WEIXIN_FRIEND(2),
		SHARE_WEIXIN_CIRCLE(3),
		SHARE_SINA_WEIBO(4);
		
		private Integer type;
		public Integer getType() {
			return type;
		}
		
		ShareToWhereEnum(Integer type){
			this.type = type;
		}
	}
	
	
    /**
     * Maps a grid position to one platform method. A position outside 0 to 4 matches no branch, so
     * nothing happens.
     */
    private void sharePlatform(int positon) {
    	if(positon == ShareToWhereEnum.SHARE_WEIXIN_CIRCLE.getType()){
    		toShareWeixinMoments();
    		
    	}else if(positon == ShareToWhereEnum.SHARE_SINA_WEIBO.getType()){
    		toShareSinaWeibo();
    		
    	}else if(positon == ShareToWhereEnum.SHARE_WEIXIN_FRIEND.getType()){
    		toShareWeixinFriend();
    		
    	}else if(positon == ShareToWhereEnum.SHARE_QQ_FRIEND.getType()){
    		toShareQQFriend();
    		
    	}else if(positon == ShareToWhereEnum.SHARE_QQ_ZONE.getType()){
    		toShareQQZone();
    		
    	}
	}
	
	
	/**
	 * 获取分享图片，必要时从assets复制到SD卡
	 * @return 图片路径，失败时为null
	 */
	private String getShareImagePath(){
		// Needs mounted external storage; otherwise the user is asked to insert an SD card and
		// null is returned, which every caller treats as a reason to abort the share.
		String shareImgPath = null;
		
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.i("TestFile",
					"SD card is not avaiable/writeable right now.");
			CommonTools.DisplayToast(mActivity, "请插入SD卡", false);
			return null;
		} else {
			String dirPath = Environment.getExternalStorageDirectory()
					+ File.separator + "中医问诊天下医生图库/logo图片";
			// The logo is copied only once; later calls reuse the existing file without checking
			// its contents.
			shareImgPath = dirPath + "/loge.png";
			File f = new File(dirPath);
			if (!f.exists()) {
				f.mkdirs();
			}

			File file = new File(shareImgPath);
			// If opening or copying the asset throws an IOException, the user sees an error toast
			// and null is returned, so the share is dropped.
			if (!file.exists()) {
				try {
					InputStream is = mActivity.getAssets().open(
							"logo/logo.png");
					CommonTools.inputstreamToFile(is, file);
				} catch (IOException e) {
					e.printStackTrace();
					CommonTools.DisplayToast(mActivity,"未知错误", false);
					return null;
				}
			}
			
		}
		
		return shareImgPath;
	}
	
	/**
	 * 分享微信朋友圈
	 */
	private void toShareWeixinMoments(){
		// The menu is closed before any check, so an abort below (no SD card, failed logo copy)
		// leaves no dialog on screen. Every platform method follows this order.
		if(sharedDialog != null){
			sharedDialog.cancel();
		}
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		// Link shares carry the title, the body, the link and the local logo as the picture;
		// network-image shares send the title, the body and the image URL.
		if(shareType == ShareTypeEnum.URL.getType()){
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(shareTitleText);
			sp.setText(shareBodyText);
			// Aborts before the platform is touched if no local image is available.
			String shareImgPath = getShareImagePath();
			if(TextUtils.isEmpty(shareImgPath)){
				return ;
			}
			sp.setImagePath(shareImgPath);
			sp.setUrl(shareUrl);
			
		}else if(shareType == ShareTypeEnum.IMAGE_NET.getType()){
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setTitle(shareTitleText);
			sp.setText(shareBodyText);
			sp.setImageUrl(shareNetImageUrl);
			
		}
		
		Platform weChat = ShareSDK.getPlatform(WechatMoments.NAME);
		weChat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, final Throwable e) {
				// Each callback posts its toast through runOnUiThread, so the toast appears on the
				// UI thread whichever thread the SDK calls back on. The same pattern repeats for
				// every platform.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// Every error is reported as WeChat not being installed; the actual cause
						// only reaches the log.
						CommonTools.DisplayToast(mActivity, "未安装微信", false);
						if (e != null) {
							Log.i(TAG, e.toString());
						}
					}
				});
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "分享微信朋友圈成功", true);
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "已取消分享微信朋友圈", false);
					}
				});
			}
		});

		weChat.share(sp);
		
	}
	
	/**
	 * 分享到新浪微博
	 */
	private void toShareSinaWeibo(){
		if(sharedDialog != null){
			sharedDialog.cancel();
		}
		
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		if(shareType == ShareTypeEnum.URL.getType()){
			// For Weibo, link shares put a fixed prefix plus the link into the text and ignore the
			// title and body.
			sp.setText("【中医问诊天下】 " + shareUrl);

			String shareImgPath = getShareImagePath();
			if(TextUtils.isEmpty(shareImgPath)){
				return ;
			}
			sp.setImagePath(shareImgPath);
			
		}else if(shareType == ShareTypeEnum.IMAGE_NET.getType()){
			
			sp.setText(shareBodyText);
			sp.setImageUrl(shareNetImageUrl);

		}
		
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// Removes the stored Weibo account before each share, as is also done for QQ friends
		// below.
		weibo.removeAccount();
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, final Throwable error) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "分享新浪微博出错", false);
						if (error != null) {
							Log.i(TAG, error.toString());
						}
					}
				});
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "分享新浪微博成功", true);
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "已取消分享新浪微博", false);
					}
				});
			}
		});
		weibo.share(sp);
	}
	
	/**
	 * 分享到微信好友
	 */
	private void toShareWeixinFriend(){
		if(sharedDialog != null){
			sharedDialog.cancel();
		}
		
		Wechat.ShareParams sp = new Wechat.ShareParams();
		if(shareType == ShareTypeEnum.URL.getType()){
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(shareTitleText);
			sp.setText(shareBodyText);
			String shareImgPath = getShareImagePath();
			if(TextUtils.isEmpty(shareImgPath)){
				return ;
			}
			sp.setImagePath(shareImgPath);
			sp.setUrl(shareUrl);
			
		}else if(shareType == ShareTypeEnum.IMAGE_NET.getType()){
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setTitle(shareTitleText);
			sp.setText(shareBodyText);
			sp.setImageUrl(shareNetImageUrl);
		}
		
		Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
		weChat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, final Throwable e) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "微信未安装或者版本过低", false);
						if (e != null) {
							Log.i(TAG, e.toString());
						}
					}
				});
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "分享微信好友成功", true);
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "已取消分享微信好友", false);
					}
				});
			}
		});

		weChat.share(sp);
	}
	
	/**
	 * 分享到QQ好友
	 */
	private void toShareQQFriend(){
		if(sharedDialog != null){
			sharedDialog.cancel();
		}
		
		// Checked before any parameters are built, so a missing or outdated QQ client ends with a
		// toast and no share attempt.
		if(!ShareSDK.getPlatform(QQ.NAME).isClientValid()){
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					CommonTools.DisplayToast(mActivity, "QQ未安装或者版本过低", false);
				}
			});
			return ;
		}
		
        QQ.ShareParams sp = new QQ.ShareParams();
		// For QQ friends the link type fills the title, link, body and site fields, while the
		// network-image type sends only the image URL.
		if(shareType == ShareTypeEnum.URL.getType()){
			
			sp.setTitle(shareTitleText);
			sp.setTitleUrl(shareUrl);
			sp.setText(shareBodyText);
			sp.setSite(shareTitleText);
			sp.setSiteUrl(shareUrl);
			
			String shareImgPath = getShareImagePath();
			if(TextUtils.isEmpty(shareImgPath)){
				return ;
			}else{
				sp.setImagePath(shareImgPath);
			}
			
		}else if(shareType == ShareTypeEnum.IMAGE_NET.getType()){

			sp.setImageUrl(shareNetImageUrl);

		}
		
		Platform QQplat = ShareSDK.getPlatform(QQ.NAME);
		QQplat.removeAccount();
        QQplat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, final Throwable error) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "QQ未安装或者版本过低", false);
						if (error != null) {
							Log.i(TAG, error.toString());
						}
					}
				});
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "分享QQ好友成功", true);
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "已取消分享QQ好友", false);
					}
				});
			}
		});

		QQplat.share(sp);
	}
	
	/**
	 * 分享到QQ空间
	 */
	private void toShareQQZone(){
		if(sharedDialog != null){
			sharedDialog.cancel();
		}
		
		Platform plat = ShareSDK.getPlatform(QZone.NAME);
		if(!plat.isClientValid()){
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					CommonTools.DisplayToast(mActivity, "QQ空间未安装或者版本过低", false);
				}
			});
			return ;
		}
		
		// Unlike QQ friends, QZone fills the title, body and site fields for both content types;
		// only the image source depends on the type.
		QZone.ShareParams sp = new QZone.ShareParams(); 
		sp.setTitle(shareTitleText);
		sp.setTitleUrl(shareUrl);
		sp.setText(shareBodyText);
		sp.setSite(shareTitleText);
		sp.setSiteUrl(shareUrl);
		
		if(shareType == ShareTypeEnum.URL.getType()){
			String shareImgPath = getShareImagePath();
			if(TextUtils.isEmpty(shareImgPath)){
				return ;
			}else{
				sp.setImagePath(shareImgPath);
			}
			
		}else if(shareType == ShareTypeEnum.IMAGE_NET.getType()){

			sp.setImageUrl(shareNetImageUrl);

		}
	
		// Looks up the same platform as plat above.
		Platform qzone = ShareSDK.getPlatform (QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, final Throwable error) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "未安装QQ", false);
						if (error != null) {
							Log.i(TAG, error.toString());
						}
					}
				});
			}

			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "分享QQ空间成功", true);
					}
				});
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						CommonTools.DisplayToast(mActivity, "已取消分享QQ空间", false);
					}
				});
			}
		});
		qzone.share(sp);
	}

	/**
	 * Gives the menu its own Dialog type; it adds no behaviour beyond the two constructors.
	 */
	private class SharedDialog extends Dialog {

		public SharedDialog(Context context) {
			super(context);
		}

		public SharedDialog(Context context, int theme) {
			super(context, theme);
		}
	}

	/**
	 * Fluent builder: each setter returns the builder itself through mBuilder. The click listener
	 * is read at tap time and the item list when the adapter draws, so both should be set before
	 * create().
	 */
	private class SharedBuilder {

		private SharedBuilder mBuilder;
		private Activity activity;
		private CommonAdapter<SharedBean> mAdapter;
		private List<SharedBean> mDatas;
		private sharedItemOnClickListener clickListener;

		public SharedBuilder(Activity activity) {
			this.activity = activity;
			this.mBuilder = this;
			this.mDatas = new ArrayList<SharedBean>();
			// The adapter is bound to this builder's own list, so setDatas() fills that list in
			// place instead of replacing it.
			this.mAdapter = new CommonAdapter<SharedBean>(activity, mDatas,
					R.layout.dialog_shared_item) {
				@Override
				public void setView(ViewHolder holder, SharedBean item,
						int position) {
					holder.setImageResource(R.id.iv_item_image,
							mDatas.get(position).getImageId());
					holder.setText(R.id.tv_item_name,
							mDatas.get(position).getTitle());
				}
			};
		}

		/**
		 * Copies the given items into the adapter's list; the caller's list is not kept.
		 */
		public SharedBuilder setDatas(List<SharedBean> mDatas) {
			this.mDatas.clear();
			this.mDatas.addAll(mDatas);
			return mBuilder;
		}

		public SharedBuilder setItemClick(sharedItemOnClickListener clickListener) {
			this.clickListener = clickListener;
			return mBuilder;
		}

		public SharedDialog create() {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final SharedDialog dialog = new SharedDialog(activity,
					R.style.shared_dialog_style);// 创建Dialog并设置样式主题
			View layout = inflater.inflate(R.layout.dialog_shared, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 调整dialog背景大小

			WindowManager m = activity.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			// A factor of 1 gives the dialog the full display width; the height is left to the
			// layout's wrap_content.
			p.width = (int) (d.getWidth() * 1); // 宽度设置为全屏
			dialog.getWindow().setAttributes(p); // 设置生效

			Window window = dialog.getWindow();
			// Anchors the menu at the bottom of the screen and applies the style's window
			// animation.
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.shared_window_style);
			GridView datasGridView = (GridView) layout
					.findViewById(R.id.gv_shared_item);

			datasGridView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			datasGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Passes the raw grid position, which sharePlatform() treats as the platform
					// code.
					if (clickListener != null) {
						clickListener.onSharedItemClick(position);
					}
				}
			});
			TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only dismisses the dialog; the singleton still holds it, so the next
					// showShareItem() can show it again.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

				}
			});

			dialog.setContentView(layout);
			return dialog;
		}

	}

	private interface sharedItemOnClickListener {
		public void onSharedItemClick(int position);
	}

	/**
	 * Data for one grid cell; the adapter reads only the title and image, and index appears only
	 * in toString().
	 */
	private class SharedBean {

		private String title;
		private int imageId;
		private int index;

		public SharedBean(String title, int imageId,int index) {
			this.title = title;
			this.imageId = imageId;
			this.index = index;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getImageId() {
			return imageId;
		}

		public void setImageId(int imageId) {
			this.imageId = imageId;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public String toString() {
			return "SharedBean [index=" + index + ", title=" + title
					+ ", imageId=" + imageId + "]";
		}

	}
}
