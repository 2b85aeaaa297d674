/*
 * Keeps a few gold settings in one private SharedPreferences file: a bank account number, a cash
 * rate, a reminder flag, a bank-bound flag, a summary and a dynamic-message string. getInstance
 * must be called before any other method, because it opens the preferences object held in a static
 * field. Each setter writes one key and commits it at once.
 */
package com.pelmedor.gold.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SPUtil {

    /**
     * Opened once from the first context passed to getInstance; contexts passed on later calls are
     * ignored.
     */
    private static SharedPreferences sp;
    private static SPUtil spUtil;
    private static String PREFS_NAME = "com.jh.gold.preferences";
    private String ACOUNT_NUM = "acountNum";
    private String IS_REMIND = "isRemind";
    private String IS_BANK = "isBank";
    private String SUMMARY = "summary";
    private String DYNAMIC = "dynamic";
    private String CASH_RATE = "cashRate";

    public static SPUtil getInstance(Context con) {
        if (sp == null) {
            sp = con.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        }
        if (spUtil == null) {
            spUtil = new SPUtil();
        }
        return spUtil;
    }

    /**
     * 用来bank账号
     * 
     * @param num
     */
    public void setAcountNumber(String num) {
        Editor e = sp.edit();
        e.putString(ACOUNT_NUM, num);
        // commit writes synchronously, so the value is stored by the time the setter returns.
        e.commit();
    }

    public String getAcountNum() {
        // Returns null until an account number has been stored.
        return sp.getString(ACOUNT_NUM, null);
    }

    /**
     * 用来存储提现比率
     * 
     * @param rate
     */
    public void setCashRate(String rate) {
        Editor e = sp.edit();
        e.putString(CASH_RATE, rate);
        e.commit();
    }

    public String getCashRate() {
        return sp.getString(CASH_RATE, null);
    }

    /**
     * 是否显示 显示消息提醒
     * 
     * @param is
     */
    public void setRemind(boolean is) {
        Editor e = sp.edit();
        e.putBoolean(IS_REMIND, is);
        e.commit();
    }

    public boolean isRemind() {
        // Reminders count as on until setRemind(false) has been stored.
        return sp.getBoolean(IS_REMIND, true);
    }

    /**
     * 是否绑定 银行卡
     * 
     * @param is
     */
    public void setBank(boolean is) {
        Editor e = sp.edit();
        e.putBoolean(IS_BANK, is);
        e.commit();
    }

    public boolean isBank() {
        // Defaults to false, meaning no card is bound.
        return sp.getBoolean(IS_BANK, false);
    }

    /**
     * 存储摘要信息
     * 
     * @param summary
     */
    public void setSummary(String summary) {
        Editor e = sp.edit();
        e.putString(SUMMARY, summary);
        e.commit();
    }

    public String  getSummary() {
        return sp.getString(SUMMARY, null);
    }

    /**
     * 动态消息列表
     * 
     * @param dynamic
     */
    public void setDynamic(String dynamic) {
        Editor e = sp.edit();
        e.putString(DYNAMIC, dynamic);
        e.commit();
    }

    public String getDynamic() {
        return sp.getString(DYNAMIC, null);
    }
}
