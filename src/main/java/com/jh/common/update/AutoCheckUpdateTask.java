/*
 * Automatic update check that narrows ClickUpdateTask's result. It reports an update only between
 * 09:00 and 21:59, only when the server gave a download URL, and at most once per day per version.
 * The once-a-day rule lives in the private "notify" SharedPreferences, under a key made of
 * "versionCode" plus today's date.
 */
package com.jh.common.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class AutoCheckUpdateTask extends ClickUpdateTask {
	public AutoCheckUpdateTask(Context context) {
		super(context);
	}

	@Override
	protected boolean shouldUpdate() {
		// doTask has already fetched the reply by the time this runs, so outside the window an
		// available update is still reported as none.
		if (exceedTime()) {
			return false;
		}
		boolean canUpdate = super.shouldUpdate();
		if (canUpdate) {
			if (updateinfo!=null&&updateinfo.isIsSuccess()&&updateinfo.getNewVersion()!=null&&!TextUtils.isEmpty(updateinfo.getDownLoadUrl())&&!hasNotifyToday(updateinfo.getNewVersion())) {
				// Recording happens inside the check, so a second run on the same day for the same
				// version returns false.
				saveVersionToday(getContext(),updateinfo.getNewVersion());
				return true;
			} else {
                return false;
			}
		}
		return canUpdate;
	}
    public static boolean exceedTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY runs 0–23. At 21:59 the hour is 21 and the check passes; at 22:00 it is 22
        // and fails; at 08:59 it is 8 and fails.
        if (hour < 9 || hour > 21) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasNotifyToday(String versionCode) {
        SharedPreferences sp = context.getSharedPreferences("notify",
                Context.MODE_PRIVATE);
        String savedVersionCode = sp
                .getString("versionCode"
                        + DateUtils.getDateToString("yyyy-MM-dd", new Date()),
                        null);
        if (savedVersionCode != null) {
            // Compared case-insensitively; a key for another date is never read, so a new day
            // resets the check.
            return versionCode.equalsIgnoreCase(savedVersionCode);
        }
        return false;
    }

    public static void saveVersionToday(Context context,String newVersion) {
        SharedPreferences sp = context.getSharedPreferences("notify",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Clearing first leaves only today's key in the file, so entries from earlier days do not
        // pile up.
        edit.clear();
        edit.putString(
                "versionCode"
                        + DateUtils.getDateToString("yyyy-MM-dd", new Date()),
                newVersion);
        edit.commit();
    }
}
