/*
 * Sends one feedback from FeedBackActivityNew and checks it both as the last entry in the screen's
 * list and as the last item in the server's startup feedbacks array.
 */
package com.jh.common.about.activity;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.jh.news.AppTestBase;
import com.jh.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 意见反馈：发出的反馈存到服务器，并列在界面上。 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityNewTest extends AppTestBase {

	@Test
	public void sentFeedbackShowsOnServerAndInScreen() throws Exception {
		// nanoTime makes the text unique, so an older identical feedback can't match.
		final String text = "t5 反馈：字号太小 " + System.nanoTime();
		FeedBackActivityNew a = Robolectric.setupActivity(FeedBackActivityNew.class);
		((EditText) a.findViewById(R.id.common_feedback_content)).setText(text);
		a.findViewById(R.id.common_feedback_send).performClick();
		final ListView list = (ListView) a.findViewById(R.id.common_feedback_list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter l = list.getAdapter();
				return l.getCount() > 0 && text.equals(l.getItem(l.getCount() - 1));
			}
		}));
		JsonArray kept = server.data("startup").getAsJsonArray("feedbacks");
		assertTrue(kept.get(kept.size() - 1).toString().contains(text));
		// Removes the entry so the shared server data is left as it was found.
		kept.remove(kept.size() - 1);
	}
}
