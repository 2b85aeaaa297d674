/*
 * Drives the gold screens end to end under Robolectric against the stub server. Each test starts
 * signed in as alice on the home screen, reaches the gold screen through its button, and polls
 * until the server's data shows up in views before asserting. The @Before step snapshots the
 * server's gold and ads data and zeroes ad gold; @After writes the snapshot back and clears the
 * paid switch, so tests may edit server data freely. Robolectric starts no activity by itself, so
 * screens that a click would start are built by hand from the recorded intent, and results are fed
 * back with receiveResult.
 */
package com.pelmedor.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.news.AppTestBase;
import com.jh.news.v4.HomePaperActivity;
import com.jh.stub.GoldRoutes;
import com.jh.stub.StubServer;
import com.pelmedor.gold.db.RankDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/** 金币：登录后点首页底部的金币按钮，看余额、排名、今日收入、收益排行；赚金币方式；充值、提现（计费替身，未付款）。 */
@RunWith(RobolectricTestRunner.class)
public class GoldMainActivityTest extends AppTestBase {

	private HomePaperActivity home;
	/**
	 * Deep copies of the server's gold and ads objects, taken before noAdGold and written back key
	 * by key after each test.
	 */
	private JsonObject goldData;
	private JsonObject adsData;

	@Before
	public void signIn() throws Exception {
		// 启动时的匿名登录先完成，再以 alice 登录
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ContextDTO.contextInit();
			}
		}));
		// Signing in before the home screen is built means the screen starts with alice's session
		// rather than the anonymous one.
		ILoginService.getIntance().login("alice", "pw");
		// deepCopy keeps later edits to nested objects (the earners object, each ad) out of the
		// snapshot.
		goldData = server.data("gold").deepCopy();
		adsData = server.data("ads").deepCopy();
		// This runs after the snapshot, so restoreData also brings back the original ad gold
		// values and reports list.
		noAdGold();
		home = Robolectric.buildActivity(HomePaperActivity.class).setup().get();
	}

	/** 放回本测试改过的金币、广告数据 */
	@After
	public void restoreData() {
		GoldRoutes.setPaid(false);
		// Each top-level key of the snapshot replaces the live value; a key that a test added and
		// that was not in the snapshot stays.
		for (String key : goldData.keySet()) {
			server.data("gold").add(key, goldData.get(key));
		}
		for (String key : adsData.keySet()) {
			server.data("ads").add(key, adsData.get(key));
		}
	}

	/** 广告上报赢得的金币计入余额：先前的上报不算，首页的广告也不给金币，数字才确定 */
	private static void noAdGold() {
		server.data("ads").add("reports", new JsonArray());
		for (JsonElement ad : server.data("ads").getAsJsonArray("ads")) {
			ad.getAsJsonObject().addProperty("BrowseGold", 0);
			ad.getAsJsonObject().addProperty("ClickGold", 0);
		}
	}

	/** 首页点金币按钮，打开被启动的金币主界面 */
	private GoldMainActivity openGold() {
		home.findViewById(com.jh.news.R.id.gold_iv).performClick();
		// Robolectric records the started intent instead of starting the activity; popping it
		// checks the target and lets the screen be built with that intent's extras.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GoldMainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GoldMainActivity.class, next).setup().get();
	}

	/** 点 id 视图，建起被启动的界面 */
	private static <T extends Activity> T tapOpen(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static JsonObject last(JsonObject data, String list) {
		JsonArray a = data.getAsJsonArray(list);
		// Returns the newest entry; an empty array makes get(-1) throw, which fails the test.
		return a.get(a.size() - 1).getAsJsonObject();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 排行列表的行数（不算表头） */
	private static int rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_acount);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	private static void waitText(final Activity a, final int id, final String want) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(a, id));
			}
		});
		// Asserting after the wait reports the expected and actual text if the wait ended without
		// a match.
		assertEquals(want, text(a, id));
	}

	private static void waitRows(final Activity a, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) == n;
			}
		});
		assertEquals(n, rows(a));
	}

	private static void swipe(View v, int... ys) {
		for (int i = 0; i < ys.length; i++) {
			// The first y gives DOWN, the last gives UP and any between give MOVE, at x 100 and 10
			// ms apart; for 300, 250, 100, 50 the finger goes DOWN at 300, MOVE 250, MOVE 100, UP
			// 50, an upward pull of 250 px. With a single y only DOWN is sent.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 100, ys[i], 0));
		}
	}

	@Test
	public void goldScreenShowsUserAndRankingAndPullUpLoadsMore() throws Exception {
		GoldMainActivity gold = openGold();
		// The seed balance of 1280 is shown with a grouping comma.
		waitText(gold, R.id.tv_user_golds, "1,280");
		assertEquals("爱丽丝", text(gold, R.id.tv_user_name));
		assertEquals("我的排名   20", text(gold, R.id.tv_user_grade));
		assertEquals("35", text(gold, R.id.tv_todayincome));
		waitRows(gold, 30);
		// 滚到底再上拉：种子数据共 39 人，加载下一页的 9 人
		ListView lv = (ListView) gold.findViewById(R.id.lv_acount);
		// Jump to the last row and drain the main looper so the selection is applied and the list
		// is at its end when the upward swipe is sent.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		swipe(gold.findViewById(R.id.main_pull_refresh_viewa), 300, 250, 100, 50);
		waitRows(gold, 39);
		List<String> asked = server.posted("GetIncomeRank");
		// The last posted body asks for the page after the 30 rows already shown: offset 30, up to
		// 30 rows, of which the seed has 9 left.
		assertEquals("{\"offset\":30,\"count\":30}", asked.get(asked.size() - 1));
	}

	@Test
	public void secondOpeningShowsCacheAndReloadWorksOnceServerIsBack() throws Exception {
		final GoldMainActivity first = openGold();
		waitRows(first, 30);
		// Wait until the first page has reached the RankDao cache, so the next opening has rows to
		// show while the server is down.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new RankDao(first).getListInfo().size() == 30;
			}
		}));
		server.stop();
		GoldMainActivity gold;
		// The finally block restarts the server on the same port even when an assertion fails, so
		// restoreData and later tests reach a server; noAdGold is applied again to the new
		// server's data.
		try {
			gold = openGold();
			final View reload = gold.findViewById(R.id.rl_reload);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return reload.getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(View.VISIBLE, reload.getVisibility());
			// With the server stopped, these 30 rows can only come from the cache.
			assertEquals(30, rows(gold));
		} finally {
			server = StubServer.start(8765);
			noAdGold();
		}
		gold.findViewById(R.id.rl_reload).performClick();
		// The latest dialog right after the click is taken as the reload's progress dialog; it
		// must close once the data has loaded.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitText(gold, R.id.tv_user_golds, "1,280");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		}));
		assertEquals(View.GONE, gold.findViewById(R.id.rl_reload).getVisibility());
	}

	@Test
	public void earnScreenListsServerItems() throws Exception {
		final EarnGoldMethodsActivity earn = tapOpen(openGold(), R.id.tv_obtain_gold, EarnGoldMethodsActivity.class);
		JsonObject earners = server.data("gold").getAsJsonObject("earners");
		waitText(earn, R.id.tv_earn_note, earners.get("m_Item2").getAsString());
		ListView lv = (ListView) earn.findViewById(R.id.lv_earn_items);
		// The seed earners list has three items; each row shows Name and shows Gold as "+N".
		assertEquals(3, lv.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			JsonObject item = earners.getAsJsonArray("m_Item1").get(i).getAsJsonObject();
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(item.get("Name").getAsString(), ((TextView) row.findViewById(R.id.tv_earn_name)).getText().toString());
			assertEquals("+" + item.get("Gold").getAsInt(), ((TextView) row.findViewById(R.id.tv_earn_gold)).getText().toString());
		}
		// The loading dialog must be closed once the list is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rechargeAndCashAreRefusedUnpaid() throws Exception {
		GoldMainActivity gold = openGold();
		waitText(gold, R.id.tv_user_golds, "1,280");
		// The GoldRoutes paid switch is off here (restoreData resets it), so the stub's billing
		// refuses the payment.
		RechargeActivityNew recharge = tapOpen(gold, R.id.bt_chongzhi, RechargeActivityNew.class);
		((EditText) recharge.findViewById(R.id.et_gold_num)).setText("100");
		recharge.findViewById(R.id.bt_gold_submit).performClick();
		waitText(recharge, R.id.tv_gold_result, recharge.getString(R.string.gold_recharge_unpaid));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());

		CashActivity cash = tapOpen(gold, R.id.bt_tixian, CashActivity.class);
		((EditText) cash.findViewById(R.id.et_gold_num)).setText("100");
		((EditText) cash.findViewById(R.id.et_gold_account)).setText("6222000011112222");
		cash.findViewById(R.id.bt_gold_submit).performClick();
		waitText(cash, R.id.tv_gold_result, cash.getString(R.string.gold_cash_unpaid));

		JsonObject g = server.data("gold");
		// Both requests reached the server but were stored unpaid: alice, the first user, keeps a
		// balance of 1280 and has nothing frozen by the cash request.
		assertFalse(last(g, "recharges").get("Paid").getAsBoolean());
		assertFalse(last(g, "cashes").get("Paid").getAsBoolean());
		JsonObject alice = g.getAsJsonArray("users").get(0).getAsJsonObject();
		assertEquals(1280, alice.get("Balance").getAsInt());
		assertEquals(0, alice.get("FreezedCount").getAsInt());
	}

	@Test
	public void paidRechargeRefreshesTheBalance() throws Exception {
		GoldMainActivity gold = openGold();
		waitText(gold, R.id.tv_user_golds, "1,280");
		RechargeActivityNew recharge = tapOpen(gold, R.id.bt_chongzhi, RechargeActivityNew.class);
		// The switch is set after the screen opens and before submit, so this recharge counts as
		// paid.
		GoldRoutes.setPaid(true);
		((EditText) recharge.findViewById(R.id.et_gold_num)).setText("100");
		recharge.findViewById(R.id.bt_gold_submit).performClick();
		waitText(recharge, R.id.tv_gold_result, recharge.getString(R.string.gold_recharge_success));
		// 充值界面以 RESULT_OK 结束，主界面（请求码 1）刷新余额
		assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
		// Robolectric does not deliver results on finish. receiveResult finds the request under
		// which gold started RechargeActivityNew and calls its onActivityResult, and the refreshed
		// balance is 1280 + 100 = 1380.
		shadowOf(gold).receiveResult(new Intent(gold, RechargeActivityNew.class), Activity.RESULT_OK, null);
		waitText(gold, R.id.tv_user_golds, "1,380");
	}

	/** 赚金币说明按自己的行高量：在更高的父视图里也只占它几行字的高度，量时不再要求重新布局 */
	@Test
	public void earnNoteMeasuresItsOwnLines() throws Exception {
		JsonObject earners = server.data("gold").getAsJsonObject("earners");
		String longNote = "";
		// Repeat the seed note until it has at least 300 characters, so that it wraps.
		while (longNote.length() < 300) {
			longNote += earners.get("m_Item2").getAsString();
		}
		earners.addProperty("m_Item2", longNote);
		final EarnGoldMethodsActivity earn = tapOpen(openGold(), R.id.tv_obtain_gold, EarnGoldMethodsActivity.class);
		waitText(earn, R.id.tv_earn_note, longNote);
		TextView note = (TextView) earn.findViewById(R.id.tv_earn_note);
		// The width is fixed to the laid-out width, with a 1000 px ceiling on height, so the
		// measured height must come from the text rather than fill the 1000.
		note.measure(MeasureSpec.makeMeasureSpec(note.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		Paint.FontMetricsInt fmi = note.getPaint().getFontMetricsInt();
		// 两行（测试环境一个字宽 1 像素）：每行 bottom - ascent 加 3 像素间隔，再加 1
		assertEquals(2 * (fmi.bottom - fmi.ascent + 4), note.getMeasuredHeight());
		assertFalse(note.isLayoutRequested());
	}

	/** 没有赚金币方式时列表高度为 0，不成了负数（-1 即 MATCH_PARENT） */
	@Test
	public void earnScreenWithoutItemsHasNoListHeight() throws Exception {
		server.data("gold").getAsJsonObject("earners").add("m_Item1", new JsonArray());
		final EarnGoldMethodsActivity earn = tapOpen(openGold(), R.id.tv_obtain_gold, EarnGoldMethodsActivity.class);
		// Waiting for the note means the earners reply has been applied before the list height is
		// read.
		waitText(earn, R.id.tv_earn_note, server.data("gold").getAsJsonObject("earners").get("m_Item2").getAsString());
		assertEquals(0, earn.findViewById(R.id.lv_earn_items).getLayoutParams().height);
	}
}
