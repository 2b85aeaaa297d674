/*
 * Builds a map of share texts keyed by integer codes from a page URL, title, content, optional
 * message and app name. Each text is a fixed prefix, the app name between '#' marks, then title,
 * body and URL. The body is shareContent unless a real message is given, in which case the message
 * is used, shortened to a length limit.
 */
package com.pelmedor.gold.util;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 分享游戏自己定义的share内容
 */
public class GameShareContentManager {
    /**
     * 获取新闻分享设置
     * @param shareWebPageUrl 分享网页url
     * @param shareTitle 分享标题
     * @param shareContent 分享内容
     * @param shareAppName 	分享App名称
     */
    public static HashMap<Integer, String> getShareContentForNews(final String shareWebPageUrl, String shareTitle, String shareContent, final String shareMessage, String shareAppName  ) {
        HashMap<Integer, String> contentMap = new HashMap<Integer, String>();
        contentMap.put(2004, shareContent);
        String SinaWB = "\u5feb\u6765\u73a9 #" + shareAppName + "#" + shareTitle + shareContent + shareWebPageUrl;
        String DefaultShareContent = "\u5feb\u6765\u73a9 #" + shareAppName + "#" + shareTitle + shareContent + shareWebPageUrl;
        String WXQQ_hasAppId;
        String WXQQ_noAppId;
        // An empty message or the literal marker "shareApp" means there is no custom message, so
        // the content text is used instead.
        if(TextUtils.isEmpty(shareMessage) || shareMessage.equals("shareApp")) {
            WXQQ_noAppId = "\u5feb\u6765\u73a9 #" + shareAppName + "#" + shareTitle + shareContent + shareWebPageUrl; // 微信与QQ上除appId字段不一致外
            WXQQ_hasAppId = shareContent;
        } else {
            // Messages are capped at 100 characters; for example a 130-character message keeps
            // only its first 100.
            if (shareMessage.length()<=100) {
                WXQQ_hasAppId = shareMessage;
                WXQQ_noAppId = "\u5feb\u6765\u73a9 #" + shareAppName + "#" + shareTitle + shareMessage + shareWebPageUrl;// 除appId字段不一致外
            } else {
                WXQQ_hasAppId = shareMessage.substring(0, 100);
                WXQQ_noAppId = "\u5feb\u6765\u73a9 #" + shareAppName + "#" + shareTitle + shareMessage.substring(0, 100) + shareWebPageUrl;// 除appId字段不一致外
            }
        }
        if(!TextUtils.isEmpty(shareMessage)) {
            if(shareMessage.equals("shareApp")) {
                // For the "shareApp" marker this text leaves out the title.
                SinaWB =  "\u5feb\u6765\u73a9 #" + shareAppName + "#"+shareContent + shareWebPageUrl;
            } else {
                // The room for the message is 140 minus the length of the default text built
                // above, floored at zero; e.g. a 120-character default text leaves 20, so a
                // 50-character message is cut to its first 20.
                int maxLength = Math.max(0, 140 - SinaWB.length());
                String shareM = shareMessage.length() > maxLength ? shareMessage.substring(0,maxLength):shareMessage ;
                SinaWB = "\u5feb\u6765\u73a9 #" + shareAppName + "#" + shareTitle + shareM + shareWebPageUrl;
            }
        }
        contentMap.put(2000, WXQQ_noAppId);
        contentMap.put(2001, WXQQ_hasAppId);
        contentMap.put(2002, SinaWB);
        contentMap.put(2003, DefaultShareContent);
        contentMap.put(2002, SinaWB);
        return contentMap;
    }
}
