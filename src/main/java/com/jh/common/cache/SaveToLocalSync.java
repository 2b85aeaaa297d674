/*
 * Turns a URL into a local file path. For an http or https URL it looks up the database mapping
 * and, when there is no usable copy, downloads the file synchronously into the file cache; any
 * other value is returned unchanged.
 */
package com.jh.common.cache;

import android.content.Context;
import android.text.TextUtils;

import com.jh.common.download.DownloadService;

import java.io.File;

public class SaveToLocalSync {
	
	private String url;
	private Context mContext;
	private String fileName;
	public SaveToLocalSync(String url,String fileName,Context context){
		this.url = url;
		this.mContext=context;
		this.fileName = fileName;
	}
	public String getFile(){
		FileCache fileCache=FileCache.getInstance(mContext);
		String path=url;
		if(url.startsWith("http://")||url.startsWith("https://")){
			path= FileCacheDB.getInstance(mContext).getLocalpicPath(mContext,url);
			// A download happens when no path is recorded or the recorded file is gone. If the
			// download fails, the stale or empty database value is returned.
			if(TextUtils.isEmpty(path)||!(new File(path)).exists()){
				File f=fileCache.getFile(fileName);
				boolean result=DownloadService.getInstance().syncAdvanceTask(url,f.getAbsolutePath());
				if(result){
					path =f.getAbsolutePath();
					// Any earlier mapping for the URL is removed and its file is only marked for
					// deletion at VM exit, before the new path is recorded.
					String oldfileUrl= FileCacheDB.getInstance(mContext).getLocalpicPath(mContext,url);
					if(!TextUtils.isEmpty(oldfileUrl)){
						FileCacheDB.getInstance(mContext).deletePic(mContext,url);
						File oldf=new File(oldfileUrl);
						oldf.deleteOnExit();
					}
					FileCacheDB.getInstance(mContext).insertPic(mContext,url,f.getAbsolutePath());
				}
			}
		}

		return path;
	}
}
