/*
 * Records one screen visit as a BehaviourOperateDTO. beginRecord fills in a fresh GUID interface
 * id, the entry time, the class name and the current session, account and user ids. endRecord adds
 * the exit time and saves the record through DBCollectOperation. Both steps run only while
 * collection is enabled.
 */
package com.jh.common.collect;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.utils.DateUtils;
import com.jh.util.GUID;

public class CollectUtil {

    private BehaviourOperateDTO behavior;
    private String interfaceId;
    private Context context;
    private String className;

    private CollectUtil(Context context, String className) {
        this.context = context;
        this.className = className;
    }

    public static CollectUtil newInstanceFromActivity(Activity context) {
        // Keeps the application context so the record does not hold the Activity. The fragment
        // variant needs an attached fragment because it goes through getActivity.
        return new CollectUtil(context.getApplicationContext(), context.getClass().getName());
    }

    public static CollectUtil newInstanceFromFragment(Fragment context) {
        return new CollectUtil(context.getActivity().getApplicationContext(), context.getClass()
                .getName());
    }

    public void beginRecord() {
        if (CollectConfig.isUserDataCollectionEnabled()) {
            interfaceId = GUID.getGUID();
            behavior = new BehaviourOperateDTO();
            behavior.setAppId(AppSystem.getInstance().getAppId());
            behavior.setInterfaceId(interfaceId);
            behavior.setInterfaceInTime(DateUtils.GetCreenDate(null));
            behavior.setInterfaceName(className);
            behavior.setSessionID(ContextDTO.getCurrentSessionId());
            behavior.setAccountId(ILoginService.getIntance().getAccount());
            behavior.setUserId(ContextDTO.getCurrentUserId());
        }

    }

    public void endRecord() {
        // If collection was off at beginRecord, behavior stays null and nothing is saved. If
        // collection was switched off in between, the started record is dropped.
        if (CollectConfig.isUserDataCollectionEnabled() && behavior != null) {
            behavior.setInterfaceOutTime(DateUtils.GetCreenDate(null));
            DBCollectOperation.getInstance(context).saveOperatorInfo(behavior);
        }
    }

}
