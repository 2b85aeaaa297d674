/*
 * Serializable value object for one bottom-menu entry, filled through setters; it does no type or
 * range checks itself.
 */
package com.jh.news.v4.table;

import java.io.Serializable;

/**
 * 底部菜单的一项 (assets/table.xml 的一个 note): 顺序, 类型 (0 首页 1 爆料 2 金币 3 更多 4 自定义网页),
 * 自定义网页的地址, 背景序号 (1-3, 没有时 -1), 名称.
 */
public class CusTomTable implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable while the fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private int order;
	/**
	 * TableManager compares this with 4 to detect a custom web page entry.
	 */
	private int cusTomIconType;
	private String hrefUrl;
	private int bgOrder;
	private String name;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getCusTomIconType() {
		return cusTomIconType;
	}

	public void setCusTomIconType(int cusTomIconType) {
		this.cusTomIconType = cusTomIconType;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}

	public int getBgOrder() {
		return bgOrder;
	}

	public void setBgOrder(int bgOrder) {
		this.bgOrder = bgOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
