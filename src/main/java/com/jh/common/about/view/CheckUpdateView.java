/*
 * Renders one row of the about screen whose click checks the server for a newer version and, if
 * one exists, offers to download and install it. onClickListener runs a ClickUpdateTask on the
 * hosting BaseActivity; on success it stores the result in updateinfo and opens
 * showUpdateSelectView, whose confirm button calls downloadApp. downloadApp picks a storage
 * folder, names the APK from the app label, the new version and an MD5 of the URL, opens the
 * progress dialog and queues the download. The download listener tracks progress against
 * appAllSize, checks the finished file's size and signature before installing, and offers a retry
 * on failure.
 */
package com.jh.common.about.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToast;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.app.util.Md5Util;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.download.DownloadException;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.messagecenter.notification.SystemAlertDialog;
import com.jh.common.test.R;
import com.jh.common.update.ClickUpdateTask;
import com.jh.net.NetStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class CheckUpdateView extends CommonView {
	/**
	 * Created fresh by each showUpdateSelectView call; its buttons dismiss this latest instance.
	 */
	AlertDialog updateInfoDialog;
	
	private Context context;
	
	 private ImageView iamgeview_jiantou;
	 private TextView textview_about_name;
	 private AboutService service;
	 /**
	  * Total download size reported by setDownAllSize, used as the divisor for progress
	  * percentages.
	  */
	 private float appAllSize;
	 /**
	  * Server answer from the last successful version check. showUpdateSelectView, downloadApp and
	  * the cancel and retry paths all read it, so it must be set before any of them run.
	  */
	 UpdateReponse updateinfo; 
	 private DownloadService  downloadService;
	 private String localPath;
	 /**
	  * Progress dialog for the current download; createProgressDialog replaces it and the listener
	  * callbacks dismiss it.
	  */
	 ProgressDialog progress = null;
	 ProgressDialog dialog ;
	 /**
	  * Attached to the failure dialog so the user can restart the whole download, including a new
	  * progress dialog.
	  */
	 private DialogInterface.OnClickListener reDownLoadListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            downloadApp();
        }
     };
	
	public CheckUpdateView(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}
	
	public CheckUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView();
	}
	
	@Override
	public void initView() {
		// The context is re-read from CommonView's getContexts, replacing the one the constructor
		// stored.
		context = getContexts();
		this.service = new AboutService();
		LayoutInflater inflate = LayoutInflater.from(context);
		View checkupView = inflate.inflate(R.layout.common_about_layout_child_items, this,true);
		checkupView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		textview_about_name = (TextView) checkupView.findViewById(R.id.textview_about_name);
		iamgeview_jiantou = (ImageView) checkupView.findViewById(R.id.iamgeview_jiantou);
		// One download queue per view, shared by downloadApp and the progress dialog's cancel
		// button.
		downloadService = DownloadService.newDownLoadQueue(2);
	}
	
	public void setResourcesContent() {
		if (this.getDrawIds() != 0) {
			iamgeview_jiantou.setImageResource(this.getDrawIds());
		} 
		
		if (getTitles() !=null) {
			textview_about_name.setText(getTitles());
		}
	}
	
	public void setTextSize(float textsize) {
		textview_about_name.setTextSize(textsize);
	}
	
	public void setTextColor(int selectColor) {
		textview_about_name.setTextColor(selectColor);
	}

	/**
	 * 显示版本更新对话框
	 */
	public void showUpdateSelectView(){
		
		LayoutInflater infalter = LayoutInflater.from(context);
		View updateNotice = infalter.inflate(R.layout.common_checkupdate_alert, null);
		TextView contcentText = (TextView) updateNotice.findViewById(R.id.check_update_content);
		Button checkupConfirm = (Button) updateNotice.findViewById(R.id.chenck_update_confirm);
		Button checkupCancel = (Button) updateNotice.findViewById(R.id.check_update_cancel);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		updateInfoDialog = dialog.create();
		updateInfoDialog.setView(updateNotice, 0, 0, 0, 0);
		// A blank description, or the literal text null from the server, is replaced with the
		// localized no-introduction string.
		if(TextUtils.isEmpty(updateinfo.getDescription())||updateinfo.getDescription().trim().equalsIgnoreCase("null")){
			updateinfo.setDescription(context.getString(R.string.no_function_introduce));
		}
		// The package size arrives in bytes and is shown in megabytes with two decimals, e.g.
		// 15728640 bytes gives 15.00MB.
		contcentText.setText("\n "+context.getString(R.string.new_version_introduce)+" "+ updateinfo.getDescription()+"\n\n "+context.getString(R.string.version_code)+updateinfo.getNewVersion()+"\n\n    "+context.getString(R.string.daxiao)+String.format("%.2fMB",updateinfo.getPackageSize()/(1024*1024d)));
		checkupConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadApp();
				updateInfoDialog.dismiss();
			}
		});
		checkupCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateInfoDialog.dismiss();
			}
		});
		updateInfoDialog.show();
	}
	
	private void downloadApp(){
	    // External storage is used when mounted; otherwise the APK goes under the app's private
	    // files directory, in a jhDownLoad folder either way.
	    String fileDir = "";
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	        fileDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "jhDownLoad";
	    }
	    else
	    {
	        fileDir = context.getFilesDir().getAbsolutePath() + File.separator + "jhDownLoad";
	    }
		File file = new File(fileDir);
		if(!file.exists()){
			file.mkdirs();
		}
		// The name joins the app label, the new version and the MD5 of the download URL. The same
		// URL therefore always maps to the same file path, while a different URL for the same
		// version gets a new one.
		String fileName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()) +updateinfo.getNewVersion()+ Md5Util.getMD5Str(updateinfo.getDownLoadUrl())+".apk";
		File appapkFile = new File(file,fileName);
		if(!appapkFile.exists()){
			try {
				appapkFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		localPath = appapkFile.getAbsolutePath();
		try {
			// The dialog is created before the task is queued because the listener's success and
			// progress callbacks use progress directly.
			createProgressDialog();
			downloadService.executeAdvanceDownloadTask(updateinfo.getDownLoadUrl(), localPath, new DownloadListener() {
				@Override
				public void success(String taskId, String filePath) {
					progress.dismiss();
					String msg = context.getString(R.string.down_fail);
					if(!TextUtils.isEmpty(filePath)){
						final File downloadFile = new File(filePath);
						if (null != downloadFile && downloadFile.exists()) {
							FileInputStream fis = null;
							try {
								fis =new FileInputStream(downloadFile);
								// Installs only when the stream reports more than 5*1024 (5120)
								// available bytes and the APK's signature matches the installed
								// app; a smaller file or a mismatch shows the download-failed
								// toast instead.
								if (fis.available() > 5*1024 && hasMatchingSignature(filePath)) {
									/*
									 * 安装程序
									 */
									AppInstallUtil.installApp(context, filePath);
								}else{
									BaseToast.getInstance(context, msg).show();
								}
							} catch (FileNotFoundException e) {
								BaseToast.getInstance(context, msg).show();
								e.printStackTrace();
							} catch (IOException e) {
								BaseToast.getInstance(context, msg).show();
								e.printStackTrace();
							}finally{
								if (null != fis) {
									try {
										fis.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							
						} else {
							BaseToast.getInstance(context, msg).show();
						}
					} else {
						BaseToast.getInstance(context, msg).show();
					}
				}
				
				@Override
				public void setDownloadedSize(float downAllSize) {
					// Converts bytes received to a percentage, e.g. 500000 of 2000000 gives 25;
					// the dialog closes itself when it reaches 100.
					progress.setProgress(Math.round(downAllSize / appAllSize * 100));
					if (progress.getProgress() == 100) {
						progress.dismiss();
					}
				}
				
				@Override
				public void failed(String taskId, Exception exception) {
					// Stops the task by URL, shows a toast, closes the progress dialog, then shows
					// a system dialog whose button restarts the download through
					// reDownLoadListener.
					DownloadService.getInstance().stopDownload(updateinfo.getDownLoadUrl());
					String msg = AppSystem.getInstance().getContext().getString(R.string.down_fail);
					BaseToast.getInstance(context, msg).show();
					if(progress != null)
						progress.dismiss();
					SystemAlertDialog.showSystemDialog(context, context.getString(R.string.down_fail), context.getString(R.string.sdcard_full_reload), reDownLoadListener);
				}
				
				@Override
				public void setDownAllSize(float downLoadAllSize) {
					appAllSize = downLoadAllSize;
				}
			}, false);
		} catch (DownloadException e) {
			e.printStackTrace();
		}
	
	
  }
	
	/**
	 * Accepts an APK only if it parses, carries signatures and has this app's package name. Its
	 * signature array must also equal the installed package's, compared element by element in
	 * order.
	 */
	private boolean hasMatchingSignature(String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void createProgressDialog(){
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setIndeterminate(false);
		// The dialog ignores the back key; its cancel button stops the queued task for
		// updateinfo's URL and closes the dialog.
		progress.setCancelable(false);
		progress.setMessage(context.getString(R.string.download_holdon));
		// A max of 100 matches the percentage computed in setDownloadedSize.
		progress.setMax(100);
		progress.setButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadService.stopDownload(updateinfo.getDownLoadUrl());
				progress.dismiss();
			}
		});
		progress.show();
	}
	
	public OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// The host activity is the view's own context when that is a BaseActivity, otherwise
			// the object stored in the view's tag.
			final BaseActivity taskActivity;
			if(context instanceof BaseActivity){
				taskActivity = (BaseActivity) context;
			}else {
				taskActivity = (BaseActivity) v.getTag();
			}
			// Without a network the check is skipped and only a toast is shown.
			if(!NetStatus.hasNet(context)){
				BaseToast.getInstance(context, R.string.no_network).show();
				return ;
			}
			ClickUpdateTask checkUpdateTask = new ClickUpdateTask(AppSystem.getInstance().getContext()) {
				@Override
				public void prepareTask(Void... params) {
					super.prepareTask(params);
					taskActivity.showLoading(context.getString(R.string.getting_newst_version_info));
				}
				
				@Override
				public void fail(String message) {
					BaseToast.getInstance(
							taskActivity,
							context.getString(R.string.get_version_fail_try_again)).show();
					taskActivity.hideLoading();
				}

				@Override
				public void success() {
					super.success();
					// updateinfo is stored before showUpdateSelectView, which reads it to fill the
					// dialog and later to download.
					CheckUpdateView.this.updateinfo = this.getUpdateinfo();
						 if (hasUpdate()) {
							 showUpdateSelectView();
						   }else{
							 BaseToast.getInstance(AppSystem.getInstance().getContext(), R.string.current_is_newest).show();
						 }
						taskActivity.hideLoading();
				}
			};
			// The task runs only when a host activity was found, since the loading indicator and
			// the failure toast go through it.
			if(taskActivity != null){
				taskActivity.excuteTask(checkUpdateTask);
			}
		}
	};
}
