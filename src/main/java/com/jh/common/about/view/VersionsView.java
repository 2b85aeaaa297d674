/*
 * Renders the about screen's header row with the app name and icon. These come either from the
 * installed package via setVersionContent or from CommonView's configured drawable and title via
 * setResourcesContent. initView, run by every constructor, inflates the layout and binds the two
 * widgets the setters write to.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.test.R;

public class VersionsView extends CommonView {

	private TextView layout_about_textview_appname;
	private ImageView layout_about_imageview_appicon;
	
	public VersionsView(Context context) {
		super(context);
		initView();
	}
	
	public VersionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VersionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		
	}
	
	@Override
	public void initView() {
		LayoutInflater inflate = LayoutInflater.from(getContexts());
		View checkupView = inflate.inflate(R.layout.common_about_layout_about_versions, this,true);	
		layout_about_textview_appname = (TextView) checkupView.findViewById(R.id.layout_about_textview_appname);
		layout_about_imageview_appicon = (ImageView) checkupView.findViewById(R.id.layout_about_imageview_appicon);
	}
	
	/**
	 * The three text arguments are not used; the method only shows the package's name and version.
	 */
	public void setVersionContentForAppDisclaimer(Context context,String perContent,String doContent,String ProContent) {
		setVersionContent(context);
	}
	
	/**
	 * 设置版本号的内容
	 */
	public void setVersionContent(Context context){
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo = null;
		String appname = null;
		String versionName = null;
		try {
			pinfo = pm.getPackageInfo(context.getPackageName(), 0);
			appname = (String) pinfo.applicationInfo.loadLabel(context.getPackageManager());
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Label and version are joined with no separator, e.g. label MyApp and version 2.1 show
		// MyApp2.1.
		layout_about_textview_appname.setText(appname+versionName);
		layout_about_imageview_appicon.setImageResource(context.getApplicationInfo().icon);
	}
	
	public void setReadmeClick(OnClickListener clickListener) {
		
	}
	
	public void setResourcesContent() {
		// A drawable id of 0 means none was configured, so the launcher icon is used instead.
		if (this.getDrawIds() != 0) {
			layout_about_imageview_appicon.setImageResource(this.getDrawIds());
		} else {
			layout_about_imageview_appicon.setImageDrawable(getContexts().getResources().getDrawable(R.drawable.ic_launcher));
		}
		
		if (getTitles() != null) {
			layout_about_textview_appname.setText(getTitles());
		} else {
			// Without a configured title, the name comes from the newsName entry of
			// defaultNewsId.xml in the app's assets.
			layout_about_textview_appname.setText(AppSystem.getInstance().readXMLFromAssets("defaultNewsId.xml","newsName"));
		}
	}
	
	public void setTextSize(float textsize) {
		layout_about_textview_appname.setTextSize(textsize);
	}
	
	public void setTextColor(int selectColor) {
		layout_about_textview_appname.setTextColor(selectColor);
	}

	public void setReadmeTextColor(int selectColor) {
		
	}
	
	/**
	 * Clicks are forwarded to shwoVersionDialg, so any click behavior lives in that method.
	 */
	public OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			shwoVersionDialg();
		}
	};
	
	public void shwoVersionDialg() {
	}
	
}
