/*
 * Robolectric tests for the paper chooser and for how the home screen follows a choice. choose()
 * opens the chooser, waits for the two papers that the server lists, taps one and waits for the
 * chooser to finish. The test then builds the home screen from the intent the chooser started, so
 * the new title and columns come from that intent. It also checks the subscription records, and
 * restores them afterwards.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jh.common.login.ILoginService;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.v4.HomePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 报纸：列出服务器的报纸；选另一份，首页的标题和栏目随之改变；登录时订阅一次。 */
@RunWith(RobolectricTestRunner.class)
public class PaperActivityTest extends AppTestBase {

	/**
	 * Returns the finished activity so that the caller can read the intent it started.
	 */
	private PaperActivity choose(final int index) throws Exception {
		final PaperActivity a = Robolectric.setupActivity(PaperActivity.class);
		final ListView list = (ListView) a.findViewById(R.id.papers_list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		// Items are paper names; the second one must be "晚报".
		assertEquals("晚报", list.getAdapter().getItem(1));
		shadowOf(list).performItemClick(index);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		return a;
	}

	@Test
	public void choosingAnotherPaperChangesHomeTitleAndColumnsAndSubscribesOnce() throws Exception {
		ILoginService.getIntance().login("alice", "pw");
		// A live view of the server's array, so later changes show in subs without fetching it
		// again.
		JsonArray subs = server.data("newsread").getAsJsonArray("subscriptions");
		int before = subs.size();
		// Index 1 is "晚报", which the home screen's title is expected to show.
		Intent intent = shadowOf(choose(1)).getNextStartedActivity();
		final HomePaperActivity home = Robolectric.buildActivity(HomePaperActivity.class, intent).setup().get();
		assertEquals("晚报", ((TextView) home.findViewById(R.id.defaultpapertitle)).getText().toString());
		// The tabs are the children of the scroll view's first child.
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.horizontalScrollView)).getChildAt(0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The chosen paper has exactly two columns, with "城事" first.
				return tabs.getChildCount() == 2 && "城事".equals(((TextView) tabs.getChildAt(0)).getText().toString());
			}
		}));
		choose(0);
		// Two choices after the login add exactly one subscription record.
		assertEquals(before + 1, subs.size());
		// remove(before) returns the added record for the check and also takes it out, leaving the
		// server's list as it was.
		assertTrue(subs.remove(before).toString().contains("7c2d9e4f-1a3b-4c5d-8e6f-9a0b1c2d3e4f"));
	}

	/** 只知道 id 的报纸，栏目还没取到时是空的 */
	@Test
	public void paperKnownByIdOnlyHasNoPartsYet() {
		// A paper built from an id alone has an empty part list rather than null.
		assertEquals(0, new ReturnPaperDTO("7c2d9e4f-1a3b-4c5d-8e6f-9a0b1c2d3e4f").getPartList().size());
	}
}
