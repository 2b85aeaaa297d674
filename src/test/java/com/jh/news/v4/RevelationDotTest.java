/*
 * A Robolectric test for the red dot on the home screen's disclosure button. It signs in, builds
 * the home screen, then hands the message client a packet whose content has the code
 * News_Revelation and checks that the button now draws a red circle. The dot stays after a pause
 * and resume and is gone once the disclosure screen has been opened and the home screen resumed.
 * dot() decides by drawing the button onto a bitmap and inspecting the recorded canvas calls.
 */
package com.jh.news.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.news.AppTestBase;
import com.jh.news.R;
import com.jh.news.disclose.activity.NewsDisclosedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.util.concurrent.Callable;

/** 消息中心转来的新爆料消息：首页爆料按钮亮红点，直到打开爆料页。 */
@RunWith(RobolectricTestRunner.class)
public class RevelationDotTest extends AppTestBase {

	@Test
	public void disclosureMessageShowsRedDotUntilScreenOpened() throws Exception {
		// The initial login must finish before the named login, so the wait comes first.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContextDTO.contextInit();
			}
		}));
		ILoginService.getIntance().login("alice", "pw");
		ActivityController<HomePaperActivity> home = Robolectric.buildActivity(HomePaperActivity.class).setup();
		View button = home.get().findViewById(R.id.revelations_iv);
		assertFalse(dot(button));
		MessagePacket packet = new MessagePacket();
		// Only the Code field marks the message as a new disclosure; its content text is not
		// checked.
		packet.getMessages().add(new JHMessage("t6-dot", "{\"Code\":\"News_Revelation\",\"Content\":\"有新爆料\"}"));
		MessageClient.getInstance().notifyMessage(packet);
		assertTrue(dot(button));
		// The dot must survive the screen being paused and resumed.
		home.pause().resume();
		assertTrue(dot(button));
		button.performClick();
		Intent opened = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(NewsDisclosedActivity.class.getName(), opened.getComponent().getClassName());
		// Building the disclosure screen is what clears the dot; the home screen's resume then
		// redraws without it.
		Robolectric.buildActivity(NewsDisclosedActivity.class, opened).setup();
		home.pause().resume();
		assertFalse(dot(button));
	}

	/** 画一遍按钮，看 HomeButtonView 是否画了红点 */
	private static boolean dot(View v) {
		// Runs queued main-thread work so that the button's state is current before it is drawn.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A bitmap of the view's own size, so draw() records what the view paints.
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		ShadowCanvas c = shadowOf(canvas);
		// Only the first recorded circle is checked, and it must be painted red.
		return c.hasDrawnCircle() && c.getDrawnCircle(0).paint.getColor() == Color.RED;
	}
}
