/*
 * Fetches news lists from the server on the shared thread pool and hands back the parsed
 * ReturnNewsListDTO through a field the caller reads afterwards. Each query method resets that
 * field, runs its request on a pool thread, stores the parsed result when a response arrives, and
 * then posts the caller's Runnable to the Activity's UI thread. If the pool rejects the task, it
 * sets Result false and posts the Runnable at once. The field is written on the worker thread
 * before the Runnable is posted, so the Runnable is where the result is ready.
 */
package com.jh.news.news.model;

import android.app.Activity;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.util.GsonUtil;

import java.util.concurrent.RejectedExecutionException;

public class NewsListHelper {
	public static final String ERROR_MSG = "error no result";
	public static final String TAG = "NewsList";
	/**
	 * Result is set only to false, when the pool rejects a task; none of the query methods sets it
	 * true.
	 */
	private boolean Result;// Indicate result status
	private ReturnNewsListDTO returnNewsListDTO = new ReturnNewsListDTO();

	public NewsListHelper() {
	}

	public void queryAllPaperList(final Activity context, final Runnable runnable) {
		// Resetting the list here means a failed or null response leaves an empty DTO instead of
		// the previous result. The search methods reset it the same way.
		returnNewsListDTO = new ReturnNewsListDTO();
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
				    JHHttpClient client = ContextDTO.getWebClient();
					// The paper list is requested with an empty body, and only a non-null response
					// replaces the reset DTO.
					String response = client.requestGzip(HttpUtil.URL_QUERY_ALL_PAPERS, "");
					if (response != null) {
						returnNewsListDTO = GsonUtil
								.parseMessage(response, ReturnNewsListDTO.class);
					}
				} catch (ContextDTO.UnInitiateException e) {

					e.printStackTrace();
				} catch (NullPointerException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

				// The callback is posted whether the request succeeded or failed, because
				// exceptions are only printed, so it must check the DTO contents itself.
				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}

		}
	}

	public void querySearchNews(final Activity context, final String key,
			final Runnable runnable) {
		returnNewsListDTO = new ReturnNewsListDTO();
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// The request body is built from the key with the fixed arguments 20 and 1 and
					// serialized to JSON by GsonUtil.
					QuerySearchNewsDTO querySearchDTO = new QuerySearchNewsDTO(key,20,1);
					String response = client.request(HttpUtil.URL_SEARCH_NEWS, GsonUtil.format(querySearchDTO));
					if (response != null) {
						returnNewsListDTO = GsonUtil
								.parseMessage(response, ReturnNewsListDTO.class);
					}
				} catch (ContextDTO.UnInitiateException e) {

					e.printStackTrace();
				} catch (NullPointerException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
	}

	public void querySearchNewsSpecil(final Activity context, final String key,
			final Runnable runnable) {
		returnNewsListDTO = new ReturnNewsListDTO();
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// Differs from querySearchNews only by adding the application's default news
					// id and posting to the special search URL.
					QueryNewsSpecilDTO queryNewsSpecilDTO = new QueryNewsSpecilDTO(key,20,1,
							NewsApplication.getDefaultNewsId());
					String response = client.request(HttpUtil.URL_SEARCH_NEWS_SPECIL, GsonUtil.format(queryNewsSpecilDTO));
					if (response != null) {
						returnNewsListDTO = GsonUtil
								.parseMessage(response, ReturnNewsListDTO.class);
					}
				} catch (ContextDTO.UnInitiateException e) {

					e.printStackTrace();
				} catch (NullPointerException e) {

					e.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();
				}

				if (context != null && runnable != null)
					context.runOnUiThread(runnable);
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public ReturnNewsListDTO getReturnNewsListDTO() {
		return returnNewsListDTO;
	}

	public void setReturnNewsListDTO(ReturnNewsListDTO returnNewsListDTO) {
		this.returnNewsListDTO = returnNewsListDTO;
	}

}
