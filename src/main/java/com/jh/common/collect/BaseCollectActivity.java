/*
 * Base activity that applies the user's colour theme and records each screen visit for behaviour
 * collection. A CollectUtil begins its record in onCreate and ends it in onDestroy, where the
 * screen change is also reported to PublicActivityChangeManager. Gaining window focus registers
 * the activity as the application's current one.
 */
package com.jh.common.collect;

import android.os.Bundle;

import com.jh.app.util.BaseActivity;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.application.PublicActivityChangeManager;
import com.jh.common.application.PublicApplication;
import com.jh.common.test.R;

public abstract class BaseCollectActivity extends BaseActivity {
    private String interfaceId;
    private CollectUtil collectUtil;
    private BehaviourOperateDTO behavior;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recording starts before super.onCreate, so the entry time is taken before subclass setup
        // runs.
        collectUtil = CollectUtil.newInstanceFromActivity(this);
        collectUtil.beginRecord();
        // Theme indexes 1 to 4 choose red, green, blue or black; any other value, such as 0, falls
        // back to red. The theme is set before super.onCreate.
        int theme = CommonUtils.getThemeIndex(this);
        switch (theme) {
            case 1:
                setTheme(R.style.ThemeRed);
                break;
            case 2:
                setTheme(R.style.ThemeGreen);
                break;
            case 3:
                setTheme(R.style.ThemeBlue);
                break;
            case 4:
                setTheme(R.style.ThemeBlack);
                break;
            default:
                setTheme(R.style.ThemeRed);
                break;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ((PublicApplication)getApplication()).setCurrentActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
    	if( collectUtil != null ){
    		collectUtil.endRecord();
    	}
    	
        PublicActivityChangeManager.getInstance().activityChanged(this.getLocalClassName());
        super.onDestroy();
    }

}
