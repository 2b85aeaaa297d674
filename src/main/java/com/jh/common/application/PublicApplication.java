/*
 * Extends the base application setup with process-wide handlers. A crash handler records each
 * uncaught throwable, and a feedback-reply callback is registered with SocketApi. A
 * session-invalid handler for JHHttpClient either logs the user out or redoes anonymous login. It
 * also keeps a root activity and a current activity, set by callers and used to restart or finish
 * screens.
 */
package com.jh.common.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jh.app.util.BaseToastV;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class PublicApplication extends JHApplication {
    
	private static PublicApplication mInstance = null;
	private Activity activity;
	protected Activity currentActivity;
	private boolean dealBack = false;

	public void getUserInfo(IUserInfo callback){
		 
	}
	@Override
	public void onCreate() {
		AppSystem.getInstance().setContext(getApplicationContext());
		// The crash and session handlers are installed before super.onCreate, so they are in place
		// when the inherited setup starts its tasks. The feedback callback is registered with
		// SocketApi only afterwards.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		callback = new IFeedbackCallback() {
			
			@Override
			public void onFeedbackReply(Context mContext, String feedbackMessageDTOId ,String subDate) {
				FeedBackActivityNew.sendNotifcation(mContext, feedbackMessageDTOId,subDate);
			}
		};

		JHHttpClient.setSessionHandler(new JHHttpClient.SessionInvalideHandler(){

			@Override
			public void process() {
				//如果用户登录了，需要执行退出操作
				if (ILoginService.getIntance().isUserLogin()){
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					BaseToastV.getInstance(PublicApplication.this).showToastShort(PublicApplication.this.getString(R.string.your_account_login_somewhere_else));
					SharedPreferencesUtil.getInstance().saveLoginTag(false);
					i.setClass(PublicApplication.this, LoginActivity.class);
					PublicApplication.this.startActivity(i);
					ILoginService.getIntance().clearLoginAccount();
					ILoginService.getIntance().clearLoginPassword();
					ILoginService.getIntance().clearSession();
					try {
						ContextDTO.setContext(null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					ILoginService.getIntance().sendBroadCast(PublicApplication.this, 4);
				}else{
					//如果用户没有登录，属于匿名登录，需要重新匿名登录
					SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount("");
					SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass("");
					ILoginService.getIntance().reAnonymousLogin(PublicApplication.this);
				}
			}
		});
		super.onCreate();
		sendFeedbackCallback(callback);
		
	}
	
	 /**
	  * Assigned in onCreate and passed to SocketApi; each reply is forwarded to
	  * FeedBackActivityNew.sendNotifcation with the message id and date.
	  */
	 IFeedbackCallback callback;
	
	
	public void sendFeedbackCallback(IFeedbackCallback callback){
		SocketApi.getInstance(this).setFeedBackCallBack(callback);
	}

	/**
	 * Writes the same field as setActivity.
	 */
	public void setRootActivity(Activity activity){
		this.activity = activity;
	}
	
	public boolean isDealBack() {
		return dealBack;
	}

	public void setDealBack(boolean dealBack) {
		this.dealBack = dealBack;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	 class CrashHandler implements Thread.UncaughtExceptionHandler {  
	      
	        @Override  
	        public void uncaughtException(Thread thread, Throwable ex) {  
	             ex.printStackTrace();
	             // The stack trace is rendered into a byte buffer so it can be stored as a string
	             // inside the login service's error record.
	             ByteArrayOutputStream baos = new ByteArrayOutputStream();
	             PrintStream ps = new PrintStream(baos);
	             ex.printStackTrace(ps);
	             DBCollectOperation.getInstance(PublicApplication.this.getApplicationContext()).saveLoginInfo(ILoginService.getIntance().getErrorDto(new String(baos.toByteArray())));//保存到数据库
	             // Only an ExitException finishes the root activity and ends the process with
	             // status 0; for any other throwable the handler returns after saving.
	             if (ex instanceof ExitException){
	            	 activity.finish();
	                 System.exit(0);  
	             }
	        }  
	  
	    }  
	
	 class  ExitException extends JHException{

		 Exception exception;
		 
	 } 
	 
	 public void makeExitException(){
		 // With a root activity set, it relaunches that activity's own class with CLEAR_TOP and
		 // finishes the running instance; without one it does nothing.
		 if (activity != null){
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			i.setClass(activity, activity.getClass());
			activity.startActivity(i);
			activity.finish();
		 }
	 }
	 
	 public void notifyActivityCancel(){
		 
	 }

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
