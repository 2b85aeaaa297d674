package com.jh.common.app.application;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 进程内的应用信息: Context, 应用 id, 版本, 以及 assets 下 XML 的读取.
 *
 * assets XML 的格式 (写 assets 的人按这个写):
 * - readXMLListFromAssets(file, tag): 每个名为 tag 的元素, 它的 key 属性 -> 它的文本, 例如 ipfile.xml:
 *     <notes>
 *         <note key="CBCAddress">http://127.0.0.1:8765/cbc/</note>
 *     </notes>
 * - readXMLFromAssets(file, key): 第一个名为 key 的元素的文本, 例如 appId.xml:
 *     <app>
 *         <appId>...</appId>            getAppId()
 *         <appPackageId>...</appPackageId>  getAppPackageId()
 *         <appSource>...</appSource>    getAppSource()
 *         <orgId>...</orgId>
 *     </app>
 * 文件或元素不存在时返回 null (列表为空表).
 */
public class AppSystem {

	private static final AppSystem instance = new AppSystem();

	private Context context;

	private String appId;

	private AppSystem() {
	}

	public static AppSystem getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		// The value is cached once read. A missing file or element leaves it null, so it is read
		// again on the next call.
		if (appId == null) {
			appId = readXMLFromAssets("appId.xml", "appId");
		}
		return appId;
	}

	public String getAppPackageId() {
		return readXMLFromAssets("appId.xml", "appPackageId");
	}

	public String getAppSource() {
		return readXMLFromAssets("appId.xml", "appSource");
	}

	/**
	 * 本应用的 versionCode 文本.
	 */
	public String getVersionCode() {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String readXMLFromAssets(String file, String key) {
		HashMap<String, String> map = parse(file, key, null);
		// With keyAttr null the element name is the map key, so the lookup is by key itself.
		return map.get(key);
	}

	public HashMap<String, String> readXMLListFromAssets(String file, String tag) {
		return parse(file, tag, "key");
	}

	/**
	 * 元素 tag 的文本, 以 keyAttr 属性 (为 null 时以元素名) 为键; 元素名相同时前面的优先.
	 */
	private HashMap<String, String> parse(String file, String tag, String keyAttr) {
		HashMap<String, String> map = new HashMap<String, String>();
		InputStream in = null;
		// context must be set through setContext first. Otherwise the failure is caught below and
		// an empty map is returned.
		try {
			in = context.getAssets().open(file);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && tag.equals(p.getName())) {
					// An element without the key attribute is stored under the null key.
					String k = keyAttr == null ? tag : p.getAttributeValue(null, keyAttr);
					// nextText reads up to the end tag, so the element must hold only text.
					String text = p.nextText().trim();
					if (!map.containsKey(k)) {
						map.put(k, text);
					}
				}
			}
		} catch (Exception e) {
			// A parse error keeps the entries read so far instead of failing.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return map;
	}
}
