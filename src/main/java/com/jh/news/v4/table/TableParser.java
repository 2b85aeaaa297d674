/*
 * Builds the list of custom tabs from the asset file table.xml. getParser creates the single
 * parser and captures the application context from AppSystem. getCusTomTableFromXML then opens the
 * asset, walks it with an XmlPullParser turning each note element into a CusTomTable, and returns
 * the entries sorted by their order value.
 */
package com.jh.news.v4.table;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.jh.common.app.application.AppSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TableParser {

	private static TableParser parser;

	/**
	 * Captured once when the parser is first created, and used by readTableDataFromFile to reach
	 * the assets.
	 */
	private static Context context;

	private TableParser() {

	}

	public static TableParser getParser() {
		if (parser == null) {
			parser = new TableParser();
			context = AppSystem.getInstance().getContext();
		}
		return parser;
	}

	/**
	 * Attributes are read by position, not name: 0 is order, 1 the type text, 2 hrefUrl, 3 the
	 * optional bgOrder, and the element text becomes the name. Any exception stops parsing; the
	 * items read so far are still sorted and returned.
	 */
	public List<CusTomTable> getCusTomTableFromXML() {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		CusTomTable table = null;
		List<CusTomTable> list = new ArrayList<CusTomTable>();
		InputStream inStream = readTableDataFromFile();
		try {
			xmlPullParser.setInput(inStream, "utf-8");

			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					String name = null;
					if ("note".equalsIgnoreCase(xmlPullParser.getName())) {
						table = new CusTomTable();

						int order = Integer.parseInt(xmlPullParser.getAttributeValue(0));
						String text = xmlPullParser.getAttributeValue(1);
						String hrefUrl = xmlPullParser.getAttributeValue(2);
						String bgOrderStr = xmlPullParser.getAttributeValue(3);
						// Stays -1 when the fourth attribute is empty.
						int bgOrder = -1;
						if (!TextUtils.isEmpty(bgOrderStr)) {
							bgOrder = Integer.parseInt(xmlPullParser.getAttributeValue(3));
						}

						name = xmlPullParser.nextText();
						int type = switchType(text);

						table.setBgOrder(bgOrder);
						table.setCusTomIconType(type);
						table.setHrefUrl(hrefUrl);
						table.setName(name);
						table.setOrder(order);
						list.add(table);
					}

					break;

				default:
					break;
				}
				eventType = xmlPullParser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return orderList(list);
	}

	/**
	 * Maps the type text case-insensitively: home 0, revelations 1, gold 2, more 3, custom 4. Any
	 * other text, including null, also yields 0.
	 */
	private int switchType(String text) {
		int type = 0;
		if ("home".equalsIgnoreCase(text)) {
			type = 0;
		} else if ("revelations".equalsIgnoreCase(text)) {
			type = 1;
		} else if ("gold".equalsIgnoreCase(text)) {
			type = 2;
		} else if ("more".equalsIgnoreCase(text)) {
			type = 3;
		} else if ("custom".equalsIgnoreCase(text)) {
			type = 4;
		}
		return type;
	}

	private List<CusTomTable> orderList(List<CusTomTable> list) {
		// 用于将list集合按照数字顺序排序
		Collections.sort(list, new Comparator<CusTomTable>() {

			@Override
			public int compare(CusTomTable lhs, CusTomTable rhs) {
				// Ascending by order, e.g. orders 3, 1, 2 come out as 1, 2, 3.
				return lhs.getOrder() - rhs.getOrder();
			}
		});
		return list;
	}

	/**
	 * Returns null when the asset cannot be opened; getCusTomTableFromXML closes the stream after
	 * parsing.
	 */
	private InputStream readTableDataFromFile() {
		InputStream inStream = null;
		try {
			inStream = context.getAssets().open("table.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inStream;
	}
}
