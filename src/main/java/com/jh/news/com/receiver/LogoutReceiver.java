/*
 * Handles a broadcast whose integer extra "login_content" picks an account action. Value 1 marks
 * the news-content login state and fetches user info, 2 cancels pending uploads and updates the
 * revelation database, 3 reloads user preferences, and 4 redoes anonymous login before reloading
 * them. Each branch catches its own exceptions, so a failure is printed and not thrown out of
 * onReceive.
 */
package com.jh.news.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.common.login.ILoginService;
import com.jh.common.upload.UpLoadService;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.start.preferences.LoadingHelper;
import com.jh.news.usercenter.model.GetUserInfoTask;

public class LogoutReceiver extends BroadcastReceiver {

    private Context context;

    public LogoutReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without this extra reads as 0, which matches no branch and does nothing.
        int num = intent.getIntExtra("login_content", 0);
        // 登录
        if ( num == 1 ) {
            try {
                // 必须修改状态
                NewsContentActivity.loginFromNewsContent = 1;
                // 查询用户信息
                new GetUserInfoTask(context, null).getInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 取消爆料上传任务
        try {
            // The upload service is touched only when it reports at least one task, so an empty
            // queue leaves the database alone.
            if (num == 2 && UpLoadService.getInstance().getTaskSize() > 0) {
                UpLoadService.getInstance().cancelAll();
                // This shares a try block with cancelAll, so if cancelAll throws, this step is
                // skipped.
                RevelationDBHelper.getInstance().stopAndUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 登出
        if (num == 3) {
            try {
                LoadingHelper.getUserPreferences(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 切换账户,重新登录
        if (num == 4) {
            try {
                // If the anonymous login throws, the preference reload below it is skipped too.
                ILoginService.getIntance().reAnonymousLogin(context);
                LoadingHelper.getUserPreferences(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
