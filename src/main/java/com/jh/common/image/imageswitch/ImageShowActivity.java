/*
 * Shows a list of image paths or URLs as a swipeable full-screen pager with a page counter and a
 * save button. The list and start position arrive either through the static fields that
 * startViewPic sets before launching, or through intent extras that onCreate reads and that
 * replace them. Each page's image is loaded through ImageLoader when the adapter creates that page
 * and again when it is selected. Saving copies the current image to a cache file in a background
 * task. onDestroy releases the bitmap cache, the page views, pending downloads and the loader.
 */
package com.jh.common.image.imageswitch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.SaveToLocalSync;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadService;
import com.jh.common.image.BitmapCache;
import com.jh.common.image.ImageLoader;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.persistence.file.FileUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImageShowActivity extends BaseCollectActivity implements
		View.OnClickListener {
	private BitmapCache cache;
	private ImageLoader mImageLoader;
	private static final int DEGREES = 90;
	private Button include_nav_save_button_save = null;
	private TextView currentTextView;
	private TextView allTextView;
	private HackyViewPager viewPager;
	/**
	 * Static, so it is shared by startViewPic and whatever instance is open; a later startViewPic
	 * or onCreate replaces the list for every open viewer.
	 */
	private static List<String> paths = null;
	private ViewPagerAdapter imageAdapter;
	private String currentUrl = null;
	private String newsTitle;
	/**
	 * Defaults to true; when the "show" extra is false, onCreate hides the counter views.
	 */
	private boolean isShow = true;
	private String columnName = null;
	private TextView line;
	private TextView newsTitleText;
	private ImageView imageback;

	/**
	 * Passes the list and position through static fields, not extras, so the launched intent has
	 * no extras and onCreate's extras branch is skipped, keeping these values.
	 */
	public static void startViewPic(Context context, List<String> paths,
			int postion) {
		Intent i = new Intent();
		i.setClass(context, ImageShowActivity.class);
		ImageShowActivity.paths = paths;
		currentIndex = postion;
		context.startActivity(i);
	}

	/**
	 * Attached to every loaded PhotoView in getImage, so tapping an image closes the viewer.
	 */
	private View.OnClickListener finishActivity = new View.OnClickListener() {
		public void onClick(View v) {
			ImageShowActivity.this.finish();
		}
	};
	private Context context;
	/**
	 * Zero-based page index, shared statically with startViewPic; the counter adds one when
	 * showing it.
	 */
	static int currentIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_switcher);
		context = this;
		currentTextView = (TextView) findViewById(R.id.iv_news_showphoto_title_tv1);
		allTextView = (TextView) findViewById(R.id.iv_news_showphoto_title_tv3);
		line = (TextView) findViewById(R.id.iv_news_showphoto_title_tv2);
		newsTitleText = (TextView) findViewById(R.id.tv_news_showphoto_newstitle);
		include_nav_save_button_save = (Button) findViewById(R.id.include_nav_save_button_save);
		cache = BitmapCache.getInstance();

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			paths = intent.getStringArrayListExtra("paths");
			newsTitle = intent.getStringExtra("news_title");
			currentUrl = intent.getStringExtra("image");
			columnName = intent.getStringExtra("column_name");
			isShow = intent.getBooleanExtra("show", true);
			if (!TextUtils.isEmpty(newsTitle)) {
				newsTitleText.setText(newsTitle);
			}
			// Overrides the index set by startViewPic; if the "image" extra is missing or not in
			// the list, the first image is shown.
			currentIndex = Math.max(0, paths.indexOf(currentUrl));
		}
		// One-based display: index 0 shows "1".
		currentTextView.setText("" + (currentIndex + 1));
		imageback = (ImageView) findViewById(R.id.imageback);
		imageback.setOnClickListener(this);
		allTextView.setText("" + paths.size());
		if (isShow) {
			currentTextView.setVisibility(View.VISIBLE);
			allTextView.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else {
			currentTextView.setVisibility(View.GONE);
			allTextView.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		mImageLoader = new ImageLoader(this);

		viewPager = (HackyViewPager) findViewById(R.id.vp);
		// The page view must exist before getImage can find it by position, so the load starts
		// only after super.instantiateItem has created the page.
		imageAdapter = new ViewPagerAdapter(paths, this,
				R.layout.image_switcher_item) {
			public Object instantiateItem(View container, int position) {
				Object obj = super.instantiateItem(container, position);
				getImage(position);
				return obj;
			}
		};
		viewPager.setAdapter(imageAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		viewPager.setCurrentItem(currentIndex);

		include_nav_save_button_save.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		cache.clearCache();
		// Each recycled view is cast to PhotoView, so the item layout must produce PhotoViews.
		if (imageAdapter != null && imageAdapter.getRecycleViews() != null) {
			for (View view : imageAdapter.getRecycleViews()) {
				((PhotoView) view).destroy();
			}
		}

		// Cancels any download still running for each path, so no transfer outlives the viewer.
		if (paths != null) {
			for (String path : paths) {
				DownloadService.getInstance().stopDownload(path);
			}
		}

		if (mImageLoader != null) {
			mImageLoader.clearLoad();
		}

		super.onDestroy();
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Loads the selected page and updates the counter, turning the zero-based position
			// into a one-based one: position 2 shows "3".
			getImage(position);
			position = position + 1;
			currentTextView.setText("" + position);
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.include_nav_save_button_save) {
			// The pager's current item indexes the same list the adapter was built from.
			String path = paths.get(viewPager.getCurrentItem());
			excuteTask(new ImageSaveTask(path));

		} else if (v == imageback) {
			finish();
		}

	}

	/**
	 * doTask runs the copy and records its status in result, which success then reads to pick the
	 * toast.
	 */
	private class ImageSaveTask extends BaseTask {

		private String urlString;
		private String newPath;
		/**
		 * 1 shows the saved path, 0 shows a failure toast, and 2 shows nothing.
		 */
		int result;

		public ImageSaveTask(String urlString) {
			this.urlString = urlString;
		}

		@Override
		public void doTask() throws JHException {
			FileCache cache = FileCache.getInstance(context);
			 // The copy's destination is the temp-cache file name FileCache derives from the URL.
			 newPath = cache.getLocalFileAbsoluteName(urlString,
					FileCache.FileEnum.TEMP);
			// The file name passed to SaveToLocalSync is the current time with millisecond digits
			// plus ".jpg".
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddhhmmssSSS");
			Date dt = new Date();
			String timeStamp = fmt.format(dt);
			String fileName = timeStamp + ".jpg";
			SaveToLocalSync task = new SaveToLocalSync(urlString, fileName,
					context);
			// The local source file comes from SaveToLocalSync and is copied to newPath;
			// copyFile's return value becomes result.
			String oldPath = task.getFile();
			result = FileUtil.copyFile(oldPath, newPath);
		}

		@Override
		public void fail(String errorMessage) {
			BaseToastV.getInstance(context).showToastShort(
					context.getString(R.string.file_save_fail));

		}

		@Override
		public void success() {
			super.success();
			if (result == 1) {
				BaseToastV.getInstance(context).showToastShort(
						context.getString(R.string.file_save_to) + newPath );
			} else if (result == 0) {
				BaseToastV.getInstance(context).showToastShort(
						context.getString(R.string.file_save_fail));
			} else if (result == 2) {

			}

		}

	}

	/**
	 * 根据位置，得到PhotoView
	 * 
	 * @param position
	 * @return
	 */
	private PhotoView getImageView(int position) {
		// Returns null when the adapter holds no view for that position, meaning the page has not
		// been created yet.
		return imageAdapter.getView(position) == null ? null
				: (PhotoView) imageAdapter.getView(position);
	}

	/**
	 * 加载网络图片数据
	 * 
	 * @param position
	 */
	private void getImage(int position) {
		PhotoView iv = getImageView(position);
		// A missing page is skipped silently; it gets loaded later when instantiateItem creates
		// it.
		if (iv == null) {
			return;
		}
		iv.setOnClickListener(finishActivity);

		String imagePath = paths.get(position);
		Log.i("imagePath", imagePath);
		// default_news_photo is passed to the loader as the fallback drawable for this view.
		mImageLoader.load(iv, imagePath, R.drawable.default_news_photo);
	}

}
