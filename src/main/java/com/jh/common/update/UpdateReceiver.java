/*
 * Broadcast receiver that takes an app update from notice to install. Two app-defined actions,
 * each a fixed string prefixed with the package name, carry the update details as a serializable
 * extra. onReceive stores a download URL and a target file path in fields and shows a single
 * confirmation dialog. Confirming starts DownloadService with downAppListener, whose success path
 * installs the file through finishDownLoad; the system download-complete broadcast is handled
 * separately by querying DownloadManager. registerReceiver must run before broadcasts can arrive,
 * and unregisterReceiver removes every registration it made.
 */
package com.jh.common.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.jh.app.util.BaseToast;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.app.util.Md5Util;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.messagecenter.PacketManagerImp;
import com.jh.common.messagecenter.UpdateMessage;
import com.jh.common.messagecenter.notification.SystemAlertDialog;
import com.jh.common.test.R;
import com.jh.exception.JHException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 更新广播 1.调用getUpdateIntent创建更新意图，展示版本提示，点击一个点击自动升级 2.
 * 直接点击调用getUpdateIntent创建更新意图,调用时,直接发送push更新消息
 */
public class UpdateReceiver extends BroadcastReceiver {

    /**
     * Used only with the package name prepended, e.g. package "com.example.demo" gives
     * "com.example.democom.jh.updateApp.action", with no separator between the parts.
     */
    private static final String UPDATEAPPACTION = "com.jh.updateApp.action";
    private static final String UPDATEACTIVEAPPACTION = "com.jh.updateApp.active.action";
    private static final String UPDATEAPPINFO = "com.jh.updateApp.new";
    /**
     * Set to the application context in onReceive before a dialog is shown; both listeners read it
     * later, so neither may run before a matching broadcast has been received.
     */
    protected Context context;
    /**
     * Static, so every instance shares it; while it is non-null no further dialog is opened, and
     * either button of the update dialog resets it.
     */
    private static SystemAlertDialog updateDialog = null;
    /**
     * Written by onReceive and read when the dialog is confirmed, so a later broadcast arriving
     * while a dialog is open changes what that dialog downloads.
     */
    private String downUrl;
    private String saveFilePath;

    /**
     * 获取文件类型
     */
    protected String getFileType() {
        return ".apk";
    }

    protected UpdateReceiver() {

    }

    public static UpdateReceiver newInstance() {
        return new UpdateReceiver();
    }

    /**
     * 完成下载后执行
     */
    protected void finishDownLoad(String localPath) {
        String filePath = localPath.replace("file:///", "/");

        File file = new File(filePath);
        // A missing or zero-length file is skipped silently, so an empty download never reaches
        // the installer.
        if (file.exists() && file.length() > 0) {
            AppInstallUtil.installApp(context, filePath);
        }
    }

    /**
     * 开始更新
     */
    public DialogInterface.OnClickListener downLoadListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Cleared first so another update dialog can appear later, even if the download
                // fails to start.
                updateDialog = null;
                DownloadService.getInstance().downNotifyTask(context, downUrl,
                        saveFilePath, downAppListener);

            } catch (JHException e) {
                BaseToastV
                        .getInstance(context)
                        .showToastLong(
                                context.getString(R.string.down_fail));
            }
        }

    };

    public DownloadListener downAppListener = new DownloadListener() {
        @Override
        public void setDownAllSize(float downLoadAllSize) {

        }

        @Override
        public void setDownloadedSize(float downloadedSize) {

        }

        @Override
        public void success(String url, String filePath) {
            finishDownLoad(filePath);

        }

        @Override
        public void failed(String url, Exception e) {
            // The failure dialog offers the same listener, so confirming it retries with the
            // current downUrl and saveFilePath.
            SystemAlertDialog.showSystemDialog(context, context.getString(R.string.down_fail),
                    context.getString(R.string.sdcard_full_reload), downLoadListener);
        }

    };

    /*
     * 显示对话框
     */
    private void showUpdateDialog(String info) {
        // Locking on the shared AppSystem instance makes the check and set of the static dialog
        // happen on one thread at a time across all receiver instances.
        synchronized (AppSystem.getInstance()) {
            if (updateDialog == null) {

                updateDialog = SystemAlertDialog.showSystemDialog(context,
                        context.getString(R.string.upgrage), info, downLoadListener, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateDialog = null;
                            }
                        });

            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The action is compared case-insensitively against this context's package name plus the
        // push action.
        if (action.equalsIgnoreCase(context.getPackageName() + UPDATEAPPACTION)) {
            UpdateMessage updateInfo = (UpdateMessage) intent
                    .getSerializableExtra(UPDATEAPPINFO);
            if (updateInfo != null) {
                this.context = context.getApplicationContext();

                // versionCode must be a decimal integer string, since Integer.parseInt reads it
                // before the installed version is compared.
                boolean inNewest = PacketManagerImp.getInstance(context).isNewest(
                        updateInfo.getPackageCode(), Integer.parseInt(updateInfo.getVersionCode()));
                if (inNewest) {
                    BaseToast.getInstance(context, R.string.currentversionishighest)
                            .show();

                } else {
                    // Example: package name "demo", version code "12" and a URL whose MD5 is H
                    // give "<external storage>//JHDownLoad//demov12-H.apk"; hashing the URL keeps
                    // downloads from different URLs apart.
                    saveFilePath = Environment.getExternalStorageDirectory()
                            + "//" + "JHDownLoad" + "//" + updateInfo.getPackageName() + "v"
                            + updateInfo.getVersionCode() + "-"
                            + Md5Util.getMD5Str(updateInfo.getUrl()) + getFileType();
                    downUrl = updateInfo.getUrl();
                    if (TextUtils.isEmpty(downUrl)) {
                        BaseToast
                                .getInstance(context,
                                        R.string.update_fail_please_update_hand)
                                .show();
                    } else {
                        showUpdateDialog(context.getString(R.string.upgrageornot));
                    }

                }
            } else {
                BaseToast.getInstance(context,
                        R.string.update_fail_please_update_hand).show();
            }
        } else if (action
                .equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            completeSystemDownload(context, intent);

        } else if (action.equalsIgnoreCase(context.getPackageName() + UPDATEACTIVEAPPACTION)) {
            UpdateReponse updateInfo = (UpdateReponse) intent
                    .getSerializableExtra(UPDATEAPPINFO);
            if (updateInfo != null) {
                this.context = context.getApplicationContext();
                // Unlike the push path, the name uses the app's label and the new version with no
                // "v", and the URL is not checked for emptiness before the dialog is shown.
                saveFilePath = Environment.getExternalStorageDirectory()
                        + "//"
                        + "JHDownLoad"
                        + "//"
                        + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                        + updateInfo.getNewVersion()
                        + "-"
                        + Md5Util.getMD5Str(updateInfo.getDownLoadUrl()) + getFileType();
                downUrl = updateInfo.getDownLoadUrl();
                showUpdateDialog(updateInfo.getDescription());
            }


        }

    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void completeSystemDownload(final Context context, Intent intent) {
        // Defaults to 0 when the extra is missing, and the query then filters by that id.
        long downloadedId = intent.getLongExtra(
                DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        DownloadManager mDownloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadedId);
        Cursor c = mDownloadManager.query(query);
        // An empty result leaves nothing to do; the cursor is still closed below.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                String downUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!TextUtils.isEmpty(filePath)) {
                    try {
                        // Local URIs can be percent-encoded, e.g. "%20" decodes to a space, so the
                        // path is decoded before the file check; if UTF-8 is reported unsupported,
                        // the raw string is used instead.
                        String decodeFilePath = URLDecoder.decode(filePath, "utf-8");
                        finishDownLoad(decodeFilePath);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        finishDownLoad(filePath);
                    }
                }

            } else {
                BaseToast.getInstance(context, R.string.down_fail).show();
            }
        }
        c.close();
    }

    /**
     * No target package is set, so delivery depends on which receivers registered this action.
     */
    public static Intent getUpdateIntent(UpdateReponse updateInfo,
                                         Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + UPDATEACTIVEAPPACTION);
        intent.putExtra(UPDATEAPPINFO, updateInfo);
        return intent;

    }

    public static Intent getUpdateIntent(UpdateMessage updateInfo) {
        Intent intent = new Intent();
        intent.setAction(AppSystem.getInstance().getPackageName() + UPDATEAPPACTION);
        intent.setPackage(updateInfo.getPackageCode());
        intent.putExtra(UPDATEAPPINFO, updateInfo);
        return intent;
    }

    public void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppSystem.getInstance().getPackageName()
                + UPDATEAPPACTION);
        intentFilter.addAction(AppSystem.getInstance().getPackageName() + UPDATEACTIVEAPPACTION);
        // 更新广播只收本应用发的；下载完成由系统下载程序发出
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the receiver is registered twice, once per filter, each with its
            // own export flag.
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            // Below API 33, one filter carries all three actions.
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(this, intentFilter);
        }
    }

    public void unregisterReceiver(Context context) {
        // Removes the receiver from every filter it was registered with, including both
        // registrations made on API 33 and above.
        context.unregisterReceiver(this);
    }
}
