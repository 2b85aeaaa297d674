/*
 * Eager singleton that posts "new version" notifications through MessageNotification. It fills the
 * custom notify layout with the app's icon, label, a description line and the current time.
 * notifyUpdate wraps an UpdateMessage in an intent for UpdateReceiver's push action and lets the
 * caller choose the icon, id and sound. notifyUpdateMessage wraps an UpdateReponse in the
 * receiver's active action and fixes both of those numeric arguments to UPDATE_CODE.
 */
package com.jh.common.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.RemoteViews;

import com.jh.common.bean.UpdateReponse;
import com.jh.common.messagecenter.UpdateMessage;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.test.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateNotify {
    /**
     * Passed by notifyUpdateMessage in both the icon and the id positions of
     * notifyMessageToBroadcastReceiver.
     */
    public static final int UPDATE_CODE = 1005;
    private UpdateNotify() {

    }

    private static UpdateNotify notify = new UpdateNotify();

    public static UpdateNotify getInstance() {
        return notify;
    }

    public void notifyUpdate(Context mContext, UpdateMessage updateInfo, int ico, int id,
                             boolean hasSound) {
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String appName = appInfo
                .loadLabel(mContext.getPackageManager()).toString();
        String des = mContext.getString(R.string.find_new_version);

        RemoteViews view = new RemoteViews(mContext.getPackageName(),
                R.layout.notify);
        view.setImageViewResource(R.id.src, appInfo.icon);
        view.setTextViewText(R.id.name, appName);
        view.setTextViewText(R.id.des, des);
        // Formatted with the default locale and time zone, e.g. "14:05" at five past two in the
        // afternoon.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String time = simpleDateFormat.format(new Date());
        view.setTextViewText(R.id.time, time);
        // This overload prefixes the action with AppSystem's package name and restricts the intent
        // to the message's package code.
        Intent intent = UpdateReceiver.getUpdateIntent(updateInfo);
        MessageNotification.getInstance().notifyMessageToBroadcastReceiver(mContext, appName,
                mContext.getApplicationInfo().icon, des, intent, ico, id,view,hasSound);
    }

    public void notifyUpdateMessage(Context mContext, UpdateReponse updateInfo) {
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String appName = appInfo
                .loadLabel(mContext.getPackageManager()).toString();
        // The version text is joined between the two resource strings with no added spacing, so
        // any spacing must come from the resources themselves.
        String des = mContext.getString(R.string.findout_new_version)
                + updateInfo.getNewVersion()
                + mContext.getString(R.string.please_click_to_upgrage);
        RemoteViews view = new RemoteViews(mContext.getPackageName(),
                R.layout.notify);
        view.setImageViewResource(R.id.src, appInfo.icon);
        view.setTextViewText(R.id.name, appName);
        view.setTextViewText(R.id.des, des);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String time = simpleDateFormat.format(new Date());
        view.setTextViewText(R.id.time, time);
        // This overload prefixes the action with the given context's package name, which is what
        // onReceive compares against.
        Intent intent = UpdateReceiver.getUpdateIntent(updateInfo,
                mContext);
        MessageNotification.getInstance().notifyMessageToBroadcastReceiver(mContext, appName,
                mContext.getApplicationInfo().icon, des, intent, UPDATE_CODE, UPDATE_CODE,view);
    }
}
