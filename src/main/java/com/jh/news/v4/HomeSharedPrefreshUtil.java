/*
 * Singleton over the private "home" preferences, holding the app entry time, the modify time and a
 * refresh time per column. It also keeps an in-memory map of which columns already had carousel
 * ads placed. That map is never persisted, so it empties whenever the singleton is rebuilt.
 */
package com.jh.news.v4;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.app.application.AppSystem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页的配置 ("home" 配置文件): 进入/更新时间, 各栏目的刷新时间; 以及本次运行中各栏目是否已排入轮播广告.
 */
public class HomeSharedPrefreshUtil {
	private static HomeSharedPrefreshUtil instance;
	private SharedPreferences sp;
	private Map<String, Boolean> partTurnADs = new HashMap<String, Boolean>();

	private Context context;

	private HomeSharedPrefreshUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("home", Context.MODE_PRIVATE);
	}

	/** 应用的 Context 换了 (测试里每次新建应用) 时重建 */
	public static synchronized HomeSharedPrefreshUtil getInstance() {
		Context context = AppSystem.getInstance().getContext();
		// Rebuilding on a changed context also discards partTurnADs.
		if (instance == null || instance.context != context) {
			instance = new HomeSharedPrefreshUtil(context);
		}
		return instance;
	}

	public boolean getPartHasTurnADs(String partId) {
		Boolean has = partTurnADs.get(partId);
		// Unknown columns count as false.
		return has != null && has;
	}

	public void setPartHasTurnADs(String partId, boolean has) {
		partTurnADs.put(partId, has);
	}

	public void resetTurnAD() {
		partTurnADs.clear();
	}

	public long getLastIntoAppTime() {
		return sp.getLong("lastIntoApp", 0);
	}

	public void setLastIntoAppTime(long time) {
		sp.edit().putLong("lastIntoApp", time).commit();
	}

	public void setLastModifyTime(long time) {
		sp.edit().putLong("lastModify", time).commit();
	}

	/** 栏目上次刷新的时间, 没刷新过时为现在 */
	public Date getColumnRefreshTime(String partId) {
		// With no stored time the current time is returned, so a column that was never refreshed
		// looks just refreshed.
		return new Date(sp.getLong("refresh_" + partId, System.currentTimeMillis()));
	}

	public void setColumnRefreshTime(Date date, String partId) {
		sp.edit().putLong("refresh_" + partId, date.getTime()).commit();
	}
}
