/*
 * Result and Error have no setters, so only deserialization fills them.
 */
package com.jh.news.news.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表的回复 (搜索, 收藏); 报纸列表的回复也用它 (PaperInfoDTOs).
 */
public class ReturnNewsListDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean Result;
	private String Error;
	private List<ReturnNewsDTO> NewsInfoDTOs;
	private List<ReturnPaperDTO> PaperInfoDTOs;

	public boolean isResult() {
		return Result;
	}

	public String getError() {
		return Error;
	}

	public List<ReturnNewsDTO> getNewsInfoDTOs() {
		// Both list getters create an empty list on first read, so callers never see null, and
		// each returns the stored list itself.
		if (NewsInfoDTOs == null) {
			NewsInfoDTOs = new ArrayList<ReturnNewsDTO>();
		}
		return NewsInfoDTOs;
	}

	public List<ReturnPaperDTO> getPaperInfoDTOs() {
		if (PaperInfoDTOs == null) {
			PaperInfoDTOs = new ArrayList<ReturnPaperDTO>();
		}
		return PaperInfoDTOs;
	}
}
