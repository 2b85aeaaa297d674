/*
 * Turns bracketed keys such as "[OK]" in text into inline drawable images, and builds paged lists
 * for an emoji picker. getFileText fills a sorted key-to-drawable table and hands it to ParseData.
 * ParseData rebuilds emojiMap, the flat emojis list and the pages in emojiLists from that table.
 * getExpressionString then scans text through dealExpression, looking each key up in emojiMap. The
 * single shared instance holds this state, so getFileText must run before getExpressionString, or
 * no key resolves and text comes back without images.
 */
package com.jh.contact.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.jh.contact.R;
import com.jh.contact.domain.ChatEmoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转化辅助类
 * 
 */
public class FaceConversionUtil {

	/**
	 * Created lazily by getInstace; every caller then shares the same table and pages.
	 */
	private static FaceConversionUtil mFaceConversionUtil;

	/**
	 * Emojis per page before the delete button is added.
	 */
	private int pageSize = 23;

	/**
	 * Maps key text, brackets included, to a drawable id; ParseData fills it and dealExpression
	 * reads it with an exact match, so "[ok]" does not find "[OK]".
	 */
	private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

	/**
	 * Holds every entry with a nonzero id, in the table's key order; getData cuts the pages from
	 * it.
	 */
	private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
	
	/**
	 * Holds one list per picker page, each of 24 entries: 23 emojis or blank fillers, then the
	 * delete entry.
	 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		// The pattern matches any bracketed run with no ']'
		// inside, like "[OK]"; only keys found in emojiMap get an image.
		Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		// Any exception stops the scan, but spans already set stay, and the partly converted text
		// is still returned.
		try {
			// 对SpannableString进行正则判断，如果符合要求，则以表情图片替换
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {

		}
		return spannableString;
	}

	/**
	 * 添加表情
	 */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		// Null or empty text gives null rather than an empty spannable.
		if (TextUtils.isEmpty(spannableString)) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
		// Scaled to 35x35 here, which is smaller than the 50x50 images that dealExpression puts
		// into displayed text.
		bitmap = Bitmap.createScaledBitmap(bitmap, 35, 35, true);
		ImageSpan imageSpan = new ImageSpan(context, bitmap);
		SpannableString spannable = new SpannableString(spannableString);
		// The one image span covers the whole given text, so that text shows as a single image.
		spannable.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 
	 * @param context
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @throws Exception
	 */
	private void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start) throws Exception {
		// A fresh matcher scans from the beginning on each call; only the first usable match at or
		// after start is converted here.
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Matches before start lie in text that an outer call has already handled.
			if (matcher.start() < start) {
				continue;
			}
			// Bracketed runs that are not keys are skipped. Because find resumes after each whole
			// match, "[[OK]" matches as one run, is not a key, and the "[OK]" inside it gets no
			// image.
			Integer value = emojiMap.get(key);
			if (value == null || value.intValue() < 0) {
				continue;
			}
			int resId = value;
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
			ImageSpan imageSpan = new ImageSpan(bitmap);
			// Equals matcher.end(): for "[OK]" at index 5, end is 9.
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 通过图片资源id来得到bitmap，用一个ImageSpan来包装
			// Conversion goes on only through this recursive call, one level deeper per converted
			// emoji; the break then stops this loop so the rest is not scanned twice.
			if (end < spannableString.length()) { // 如果整个字符串还未验证完，则继续。。
				dealExpression(context, spannableString, patten, end);
			}
			break;
		}
	}


	/**
	 * 构建表情与图片资源的对应表并解析
	 */
	public void getFileText(Context context) {
		// Because this is a TreeMap, ParseData walks keys in string order, not insertion order:
		// ASCII keys such as "[HI]" come before the Chinese ones, and that order sets the picker's
		// order.
		Map<String, Integer> data = new TreeMap<String, Integer>();
		data.put("[HI]", R.drawable.expression_hi);
		data.put("[厚住]", R.drawable.expression_hold);
		data.put("[NO]", R.drawable.expression_no);
		data.put("[OK]", R.drawable.expression_ok);
		
		data.put("[爱心]", R.drawable.expression_aixin);
		data.put("[拜拜]", R.drawable.expression_baibai);
		data.put("[鄙视]", R.drawable.expression_bishi);
		data.put("[闭嘴]", R.drawable.expression_bizui);
		data.put("[便便]", R.drawable.expression_bianbian);		
		data.put("[擦汗]", R.drawable.expression_cahan);
		data.put("[菜刀]", R.drawable.expression_caidao);
		data.put("[吃饭]", R.drawable.expression_chifan);
		data.put("[捶地]", R.drawable.expression_chuidi);
		
		data.put("[呲牙]", R.drawable.expression_ziya);
		data.put("[大哭]", R.drawable.expression_daku);
		data.put("[担心]", R.drawable.expression_danxin);
		data.put("[淡定]", R.drawable.expression_danding);
		data.put("[蛋糕]", R.drawable.expression_dangao);
		data.put("[到点]", R.drawable.expression_daodian);
		
		data.put("[得意]", R.drawable.expression_deyi);
		data.put("[点头]", R.drawable.expression_diantou);
		data.put("[顶个]", R.drawable.expression_ding);
		data.put("[奋斗]", R.drawable.expression_fendou);
		data.put("[愤怒]", R.drawable.expression_fennu);
		data.put("[尴尬]", R.drawable.expression_ganga);
		data.put("[给力]", R.drawable.expression_geili);
		data.put("[鼓掌]", R.drawable.expression_guzhang);
		data.put("[广播]", R.drawable.expression_guangbo);
		data.put("[鬼脸]", R.drawable.expression_guilian);
		data.put("[害怕]", R.drawable.expression_haipa);
		data.put("[汗颜]", R.drawable.expression_hanyan);
		
		data.put("[哼哼]", R.drawable.expression_hengheng);
		data.put("[坏笑]", R.drawable.expression_huaixiao);
		data.put("[惊讶]", R.drawable.expression_jingya);
		data.put("[纠结]", R.drawable.expression_jiujie);
		data.put("[咖啡]", R.drawable.expression_kafei);
		data.put("[开心]", R.drawable.expression_kaixin);
		
		data.put("[狂喜]", R.drawable.expression_kuangxi);
		data.put("[困啊]", R.drawable.expression_kun);
		data.put("[礼物]", R.drawable.expression_liwu);
		data.put("[路过]", R.drawable.expression_luguo);
		data.put("[玫瑰]", R.drawable.expression_meigui);
		
		data.put("[喷血]", R.drawable.expression_pengxue);
		data.put("[钱啊]", R.drawable.expression_qian);
		data.put("[潜水]", R.drawable.expression_qianshui);
		data.put("[强啊]", R.drawable.expression_qiang);
		
		data.put("[切啊]", R.drawable.expression_qie);
		data.put("[拳击]", R.drawable.expression_quanji);
		data.put("[弱啊]", R.drawable.expression_ruo);
		data.put("[色啊]", R.drawable.expression_se);
		data.put("[闪了]", R.drawable.expression_shan);
		
		data.put("[生病]", R.drawable.expression_shengbing);
		
		data.put("[胜利]", R.drawable.expression_shengli);
		data.put("[失望]", R.drawable.expression_shiwang);
		data.put("[示爱]", R.drawable.expression_shiai);
		
		data.put("[衰啊]", R.drawable.expression_shuai);
		data.put("[思考]", R.drawable.expression_sikao);
		data.put("[调皮]", R.drawable.expression_tiaopi);
		data.put("[音乐]", R.drawable.expression_yinyue);	
		
		data.put("[偷笑]", R.drawable.expression_touxiao);
		data.put("[吐了]", R.drawable.expression_tu);
		data.put("[挖鼻]", R.drawable.expression_wabi);
		data.put("[委屈]", R.drawable.expression_weiqu);
		data.put("[来了]", R.drawable.expression_laile);
		
		data.put("[握手]", R.drawable.expression_woshou);
		data.put("[无聊]", R.drawable.expression_wuliao);		
		data.put("[谢谢]", R.drawable.expression_xiexie);
		data.put("[心碎]", R.drawable.expression_xinsui);
		data.put("[噗嗤]", R.drawable.expression_puzi);
		
		data.put("[夜晚]", R.drawable.expression_yewan);
		data.put("[疑问]", R.drawable.expression_yiwen);		
		data.put("[郁闷]", R.drawable.expression_yumen);
		data.put("[晕啊]", R.drawable.expression_yun);
		data.put("[赞个]", R.drawable.expression_zan);
		
		data.put("[早啊]", R.drawable.expression_zao);
		data.put("[炸弹]", R.drawable.expression_zhadan);
		data.put("[咒骂]", R.drawable.expression_zouma);	
		data.put("[猪头]", R.drawable.expression_zhutou);
		
		data.put("[抓狂]", R.drawable.expression_zhuakuang);
		data.put("[揍人]", R.drawable.expression_zhouren);		
		data.put("[足球]", R.drawable.expression_zuqiu);
		
		// Hands over 81 entries.
		ParseData(data, context);
	}

	private void ParseData(Map<String, Integer> data, Context context) {
		// Clearing all three first makes a repeated getFileText rebuild the tables instead of
		// appending to them.
		emojiLists.clear();
		emojis.clear();
		emojiMap.clear();
		if (data == null) {
			return;
		}
		try {
			for (Iterator<String> it = data.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				Integer value = data.get(key);
				emojiMap.put(key, value);
				int resID = value;
					// A zero id stays in emojiMap but gets no picker entry; dealExpression also
					// skips it.
					if (resID != 0) {
						ChatEmoji emojEentry = new ChatEmoji();
						emojEentry.setId(resID);
						emojEentry.setCharacter(key);
						emojEentry.setFaceName(key);
						emojis.add(emojEentry);
				}
			}
			// emojis.size() / pageSize is integer division, and the ceiling of that plus 0.1 is
			// the quotient plus one: 81 entries give 81 / 23 = 3, and ceil(3.1) = 4 pages.
			int pageCount = (int) Math.ceil(emojis.size() / pageSize +0.1);
			for (int i = 0; i < pageCount; i++) {
				emojiLists.add(getData(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取分页数据
	 */
	private List<ChatEmoji> getData(int page) {
		// Example: for page 3 of 81 entries, start is 69 and end is 92, capped to 81, which yields
		// 12 emojis.
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;
		if (endIndex > emojis.size()) {
			endIndex = emojis.size();
		}
		// 不够一页用空的数据填充，末尾加删除按钮
		List<ChatEmoji> list = new ArrayList<ChatEmoji>();
		list.addAll(emojis.subList(startIndex, endIndex));
		// Blank ChatEmoji objects fill the page to pageSize; the 12 emojis of page 3 get 11
		// blanks.
		if (list.size() < pageSize) {
			for (int i = list.size(); i < pageSize; i++) {
				ChatEmoji object = new ChatEmoji();
				list.add(object);
			}
		}
		// After padding, the list always holds pageSize entries, so every page ends with the
		// delete entry at index 23.
		if (list.size() == pageSize) {
			ChatEmoji object = new ChatEmoji();
			object.setId(R.drawable.expression_delete);
			list.add(object);
		}
		return list;
	}
}
