/*
 * Builds one JSON body shape, posts it for the three home-page queries, and parses every reply as
 * PartListDTO. The public methods differ only in the URL, whether a column id is sent, and the
 * lastTime cursor.
 */
package com.jh.news.v4;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.util.GsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 首页的网络请求. 请求体 {"PaperId","PartId","Count","LastTime"(毫秒, 0 为最新)}, 回复都是 PartListDTO.
 */
public class HttpRequestUtil {
	public static final int PAGE_COUNT = 10;

	/** 第一页: 报纸的栏目, 第一个栏目带新闻和轮播热点 */
	public static PartListDTO getPartListDTO(String paperId) throws ContextDTO.UnInitiateException {
		return request(HttpUtil.URL_QUERY_NEWS, paperId, null, 0);
	}

	/** 栏目最新的一页新闻和轮播热点, 连同报纸现在的栏目列表 */
	public static PartListDTO getNewPart(String paperId, String partId) throws ContextDTO.UnInitiateException {
		return request(HttpUtil.URL_SYNC_NEWS, paperId, partId, 0);
	}

	/** 栏目里早于 lastTime 的一页新闻 */
	public static PartListDTO getMoreNews(String paperId, String partId, long lastTime)
			throws ContextDTO.UnInitiateException {
		return request(HttpUtil.URL_QUERY_NEWS, paperId, partId, lastTime);
	}

	private static PartListDTO request(String url, String paperId, String partId, long lastTime)
			throws ContextDTO.UnInitiateException {
		// LinkedHashMap keeps the body's keys in the order they are put.
		Map<String, Object> req = new LinkedHashMap<String, Object>();
		req.put("PaperId", paperId);
		req.put("PartId", partId);
		// Every request asks for PAGE_COUNT items, that is 10.
		req.put("Count", PAGE_COUNT);
		req.put("LastTime", lastTime);
		// 读新闻不必登录: 还没有会话时不带会话头
		JHHttpClient client = ContextDTO.contextInit() ? ContextDTO.getWebClient() : new JHHttpClient();
		// The parsed reply is returned unchecked; LoadMoreNewsTask.findPart treats a null reply as
		// failure.
		return GsonUtil.parseMessage(client.request(url, GsonUtil.format(req)), PartListDTO.class);
	}
}
