/*
 * Loads the ways to earn gold with GetEarnItemsTask and shows Item2 as the note text and Item1 as
 * list rows. On failure, only the note changes, to an error text.
 */
package com.pelmedor.gold;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.pelmedor.gold.controller.IGetEarnItemsCallBack;
import com.pelmedor.gold.dto.GoldTuple;
import com.pelmedor.gold.task.GetEarnItemsTask;
import com.pelmedor.gold.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 赚金币的方式
 */
public class EarnGoldMethodsActivity extends BaseActivity {
	private ListView lv_earn_items;
	private TextView tv_earn_note;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_earn_activity);
		lv_earn_items = (ListView) findViewById(R.id.lv_earn_items);
		tv_earn_note = (TextView) findViewById(R.id.tv_earn_note);
		GetEarnItemsTask task = new GetEarnItemsTask(this);
		task.setCallBack(new IGetEarnItemsCallBack() {
			@Override
			public void initItemsData(GoldTuple tuple) {
				// CZText 测量时把自己的高度定死，文字后到时先放开
				tv_earn_note.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv_earn_note.setText(tuple.getM_Item2());
				List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				// A null item list still sets an empty adapter, which clears the list.
				if (tuple.getM_Item1() != null) {
					for (GoldTuple.EarnItem item : tuple.getM_Item1()) {
						HashMap<String, Object> row = new HashMap<String, Object>();
						row.put("name", item.getName());
						// Shown with a plus sign, so gold 5 becomes "+5".
						row.put("gold", "+" + item.getGold());
						row.put("desc", item.getDescription());
						rows.add(row);
					}
				}
				// Keys and view ids pair up by position: name, gold, desc.
				lv_earn_items.setAdapter(new SimpleAdapter(EarnGoldMethodsActivity.this, rows,
						R.layout.earn_item_view, new String[] { "name", "gold", "desc" },
						new int[] { R.id.tv_earn_name, R.id.tv_earn_gold, R.id.tv_earn_desc }));
				// 列表在 ScrollView 里，按行撑开高度
				ViewUtil.setListViewHeight(lv_earn_items);
			}

			@Override
			public void getItemsFail() {
				// The list is left untouched.
				tv_earn_note.setText(R.string.gold_earn_fail);
			}
		});
		excuteTask(task);
	}
}
