package com.jh.common.about.view;

/**
 * 取分享文案 (GetAppShareContentInfos) 的请求体; 调用处不设任何字段.
 */
public class ShareReq {
}
