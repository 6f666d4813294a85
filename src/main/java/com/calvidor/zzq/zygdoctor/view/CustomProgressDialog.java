/*
 * A ProgressDialog with its own layout and an optional timeout. setTimeOut, or
 * createProgressDialog with a non-zero time, stores the delay. Each onStart then schedules a
 * one-shot Timer whose task posts to mHandler, and onStop cancels it. The handler calls the
 * listener and dismisses the dialog; with no listener the timeout does nothing. setTextString
 * relies on onCreate having found the text view, which happens when the dialog is first shown.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressDialog extends ProgressDialog {
	public static final String TAG = "CustomProgressDialog";
	public static final long initTimout = 1 * 30 * 1000; // 具体的初始化数字,当前为30秒
	private TextView text;// 显示字符
	private long mTimeOut = 0;
	private OnTimeOutListener mTimeOutListener = null;

	public interface OnTimeOutListener {
		void onTimeOut(CustomProgressDialog dlg);
	}

	/**
	 * A null listener keeps any previously set listener instead of clearing it.
	 */
	public void setTimeOut(long t, OnTimeOutListener timeOutListener) {
		mTimeOut = t;
		if (timeOutListener != null)
			mTimeOutListener = timeOutListener;
	}

	private Timer mTimer = null;

	@Override
	protected void onStop() {
		super.onStop();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void onStart() {
		super.onStart();
		// A timeout of 0 means no timer is scheduled. The TimerTask runs on the Timer's own
		// thread, so it only posts a message and leaves the UI work to the handler.
		if (mTimeOut != 0) {
			mTimer = new Timer();
			TimerTask timerTast = new TimerTask() {
				@Override
				public void run() {
					Message msg = mHandler.obtainMessage();
					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(timerTast, mTimeOut);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mTimeOutListener != null) {
				mTimeOutListener.onTimeOut(CustomProgressDialog.this);
				dismiss();
			}

		}
	};

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建进度对话框
	 * 
	 * @param context
	 * @param theme
	 * @param time
	 *            非0表示超时时长，单位毫秒 ，到时间后若有监听则自动dismiss()
	 * @param listener
	 *            监听 ，如果值不为null 表示超时后进行超时处理
	 * @return
	 */
	public static CustomProgressDialog createProgressDialog(Context context, int theme, long time, OnTimeOutListener listener) {
		CustomProgressDialog progressDialog = new CustomProgressDialog(context, theme);
		if (time != 0) {
			progressDialog.setTimeOut(time, listener);
		}
		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_progressdialog);
		text = (TextView) findViewById(R.id.txt_msg);
	}

	public void show(boolean interrupt) {
		super.show();
		setCancelable(interrupt);// 设置dialog是否允许按back键关闭
	}

	public void show(boolean interrupt, String text) {
		// The text is set after show because the text view is looked up in onCreate, which runs
		// during the first show.
		show(interrupt);
		setTextString(text);
	}

	@Override
	public void dismiss() {
		if (this != null && this.isShowing()) {
			super.dismiss();
		}
	}

	public void setTextString(String txtmsg) {
		text.setText(txtmsg);
	}
}
