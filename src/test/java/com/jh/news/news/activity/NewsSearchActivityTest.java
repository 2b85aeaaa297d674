/*
 * A single Robolectric test that drives the search screen through its text box and button. It
 * checks that a word from the seeded news gives one matching row, that the adapter can also be
 * filled later with setList, that tapping a row launches the content screen, and that a word with
 * no match shows the empty view and leaves zero rows.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.news.adapter.NewsSearchAdapter;
import com.jh.news.news.model.ReturnNewsDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

/** 搜索：种子新闻里的词列出匹配的新闻，点一条打开正文；没有匹配时列表为空。 */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchActivityTest extends AppTestBase {

	@Test
	public void searchListsMatchesOpensOneAndShowsNothingForNoMatch() throws Exception {
		// The activity and views are final because the polling callables read them.
		final NewsSearchActivity a = Robolectric.setupActivity(NewsSearchActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.search_list);
		final View empty = a.findViewById(R.id.search_empty);
		search(a, "地铁");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one seeded news item contains "地铁".
				return list.getAdapter().getCount() == 1;
			}
		}));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("地铁三号线二期开通试运营", ((TextView) row.findViewById(R.id.news_search_list_title)).getText().toString());
		// 只给 Context 建的适配器，之后 setList 给上结果，一样画得出行
		NewsSearchAdapter later = new NewsSearchAdapter(a);
		// The cast fixes the element type of singletonList to ReturnNewsDTO, as setList needs.
		later.setList(Collections.singletonList((ReturnNewsDTO) list.getAdapter().getItem(0)));
		row = later.getView(0, null, list);
		assertEquals("地铁三号线二期开通试运营", ((TextView) row.findViewById(R.id.news_search_list_title)).getText().toString());
		// The screen does not need to be for-result here; only the launched class name is checked.
		shadowOf(list).performItemClick(0);
		assertEquals(NewsContentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Reuses the same screen, so the old result list must be replaced rather than added to.
		search(a, "没有这样的词");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		}));
		// Checked after the empty view shows, so the count must already be zero by then.
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * The search runs when the button is clicked, not when the text changes, so both steps are
	 * needed.
	 */
	private static void search(NewsSearchActivity a, String word) {
		((EditText) a.findViewById(R.id.search_edit)).setText(word);
		a.findViewById(R.id.search_button).performClick();
	}
}
