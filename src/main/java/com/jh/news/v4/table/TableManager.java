/*
 * Lazily created singleton that trims a menu list and passes it to the registered layout callback.
 * It picks the callback method by whether any entry has icon type 4.
 */
package com.jh.news.v4.table;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 决定底部菜单的项: 有自定义网页项时最多 5 项, 否则最多 4 项; 结果交给 IUpdateTableLayout 去排.
 */
public class TableManager {
	private static TableManager tableManager;
	private IUpdateTableLayout updateTableLayout;

	public static synchronized TableManager getTableManager() {
		if (tableManager == null) {
			tableManager = new TableManager();
		}
		return tableManager;
	}

	public void setUpdateTableLayout(IUpdateTableLayout updateTableLayout) {
		this.updateTableLayout = updateTableLayout;
	}

	public void setTableOrder(List<CusTomTable> tables, View menuView) {
		boolean hasCustom = false;
		for (CusTomTable table : tables) {
			// Scans the whole list before trimming, so a type 4 entry at any position sets
			// hasCustom.
			hasCustom |= table.getCusTomIconType() == 4;
		}
		int max = hasCustom ? 5 : 4;
		// Keeps the first max entries by list position, not by getOrder: six entries that include
		// a custom one give five.
		List<CusTomTable> order = new ArrayList<CusTomTable>(tables.subList(0, Math.min(max, tables.size())));
		// Without a layout callback, the trimmed list is discarded.
		if (updateTableLayout == null) {
			return;
		}
		if (hasCustom) {
			updateTableLayout.initMenuHasCustomTable(order, menuView);
		} else {
			updateTableLayout.initMenuHasNotCustomTable(order, menuView);
		}
	}

	public interface IUpdateTableLayout {
		void initMenuHasNotCustomTable(List<CusTomTable> order, View view);

		void initMenuHasCustomTable(List<CusTomTable> order, View view);
	}
}
