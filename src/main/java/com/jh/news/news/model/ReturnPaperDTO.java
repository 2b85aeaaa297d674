/*
 * Holds one channel record, which Gson fills from JSON keys such as PaperId and PaperName, and
 * loads that channel's section list into a ReturnPartListDTO holder. queryPaper hands a job to the
 * app thread pool. The job shows the progress view on the UI thread and subscribes a logged-in
 * user once. It then requests the section list, parses it into the holder and stores this whole
 * object through ColumnDBHelper. Finally it hides the progress view and posts the caller's
 * runnable on the UI thread. getReturnPartListDTO creates an empty holder on demand, so
 * getPartList always has a holder to read from.
 */
package com.jh.news.news.model;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.db.ColumnDBHelper;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 频道数据类
 * 
 */
public class ReturnPaperDTO implements Serializable {
	public static final String TAG = "Paper";
	@SerializedName("PaperId")
	private String paperId;
	@SerializedName("PaperName")
	private String paperName;
	@SerializedName("Order")
	private int order;
	@SerializedName("IsDefault")
	private boolean isDefault;
	@SerializedName("Logo")
	private String logo;

	/**
	 * Description, Error, Result and the city and province fields carry no SerializedName, so Gson
	 * matches them by their own field names.
	 */
	private String Description;
	
	@SerializedName("ReturnPartListDTO")
	private ReturnPartListDTO returnPartListDTO;

	private String Error;
	private boolean Result;

	public ReturnPaperDTO() {
		super();
		// The no-argument constructor starts with an empty holder, so getPartList works before any
		// query has run.
		returnPartListDTO = new ReturnPartListDTO();
	}

	/**
	 * Only paperId is set here, so returnPartListDTO stays null until the end of queryPaper,
	 * getReturnPartListDTO (which getPartList goes through) or the setter fills it.
	 */
	public ReturnPaperDTO(String paperId) {
		this.paperId = paperId;
	}

	public String getPpaperName() {
		return paperName;
	}

	public String getLogo() {
		// A relative logo gets HttpUtil.URL_IMAGE_BASE prepended, e.g. "img/a.png" becomes
		// URL_IMAGE_BASE + "img/a.png". Any value starting with "http" is returned unchanged, and
		// a null logo returns null.
		if (logo!=null&&!logo.startsWith("http")) {
			return HttpUtil.URL_IMAGE_BASE + logo;
		}else if(logo!=null&&logo.startsWith("http")){
			return logo;
		}else{
			return null;
		}
		
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public List<ReturnPartDTO> getPartList() {
		return getReturnPartListDTO().getPartList();
	}

	private String CityNo;
	private String CityName;
	private String ProvinceNo;
	private String ProvinceName;

	/**
	 * 
	 * 获取频道信息
	 * 
	 */
	public void queryPaper(final BaseActivity context, final View progress, final Runnable runnable) {
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try{
					// The progress view is touched only when both the activity and the view were
					// given, and always through runOnUiThread because this code runs on a pool
					// thread.
					if (context != null && progress != null) {
						context.runOnUiThread(new Runnable() {
							public void run() {
								try {
									progress.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					JHHttpClient client = null;
					client = ContextDTO.getWebClient();
					// Both timeouts are 30000 ms, i.e. 30 seconds, for the subscribe and
					// section-list requests below.
					client.setConnectTimeout(30000);
					client.setReadTimeout(30000);
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("paperId", paperId);
				
					// The subscription step has its own try, so an error there still lets the
					// section-list request run.
					try {
						System.err.println("到了queryPaper");
						// Subscription is sent only when the local flag is not yet set and a user
						// is logged in. The flag is stored only when the reply is exactly "true",
						// so any other reply means the next call tries again.
						if (!UserSettingHelper.isSubscribe(context)) {
							if (ILoginService.getIntance().isUserLogin()) {
								String isInsert = client.request(HttpUtil.URL_SUBSCRIPTE_PAPER, jsonObject.toString());
								if (isInsert != null && isInsert.equals("true")) {
									UserSettingHelper.setSubscribe(context, true);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					String columnstring = client.requestGzip(HttpUtil.URL_QUERY_PARTS, jsonObject.toString());
					if (columnstring != null) {
						// A non-null reply replaces the holder and the object is then saved. A
						// null reply leaves the previous holder in place and writes nothing to the
						// database.
						ReturnPaperDTO.this.returnPartListDTO = GsonUtil.parseMessage(columnstring,
								ReturnPartListDTO.class);
						ColumnDBHelper.getInstance().insert(ReturnPaperDTO.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs after the outer try whatever happened inside it. Both posts go to the
				// UI thread queue in order, so the progress view is hidden before the caller's
				// runnable runs.
				if (context != null && progress != null) {
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								progress.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);
				}
			}
		};

		// If the pool rejects the job, Result is set to false and the runnable is posted directly,
		// with no progress shown and no request made.
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
		// Runs on the calling thread right after submission, so the caller sees a non-null holder
		// until the job replaces it.
		if (returnPartListDTO == null) {
			returnPartListDTO = new ReturnPartListDTO();
		}
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean isResult) {
		this.Result = isResult;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}

	/**
	 * 获取paperId
	 * 
	 * @return 返回 paperId
	 */
	public String getPaperId() {
		return paperId;
	}

	/**
	 * 设置paperId
	 * 
	 * @param 对paperId
	 *            进行赋值
	 */
	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	/**
	 * 获取paperName
	 * 
	 * @return 返回 paperName
	 */
	public String getPaperName() {
		return paperName;
	}

	/**
	 * 设置paperName
	 * 
	 * @param 对paperName
	 *            进行赋值
	 */
	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	/**
	 * 获取order
	 * 
	 * @return 返回 order
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * 设置order
	 * 
	 * @param 对order
	 *            进行赋值
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * 获取returnPartListDTO
	 * 
	 * @return 返回 returnPartListDTO
	 */
	public ReturnPartListDTO getReturnPartListDTO() {
		// Creates an empty holder when the field is null, for example after the paperId-only
		// constructor or a null setter argument.
		if (returnPartListDTO == null) {
			returnPartListDTO = new ReturnPartListDTO();
		}
		return returnPartListDTO;
	}

	/**
	 * 设置returnPartListDTO
	 * 
	 * @param 对returnPartListDTO
	 *            进行赋值
	 */
	public void setReturnPartListDTO(ReturnPartListDTO returnPartListDTO) {
		this.returnPartListDTO = returnPartListDTO;
	}

	/**
	 * 获取tag
	 * 
	 * @return 返回 tag
	 */
	public static String getTag() {
		return TAG;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getCityNo() {
		return CityNo;
	}

	public void setCityNo(String cityNo) {
		CityNo = cityNo;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getProvinceNo() {
		return ProvinceNo;
	}

	public void setProvinceNo(String provinceNo) {
		ProvinceNo = provinceNo;
	}

	public String getProvinceName() {
		return ProvinceName;
	}

	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}
}
