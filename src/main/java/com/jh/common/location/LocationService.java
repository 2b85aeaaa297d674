/*
 * Tracks the device location through the Baidu map SDK as a single shared instance.
 * registerListener builds a fresh BMapManager and starts location updates. Each fix triggers a
 * reverse geocode, and the search callback fills the shared LocationInfo with coordinates,
 * accuracy, speed, city, province and a growing address list. It then stores the fix in the
 * collection database at most once per configured interval and forwards the same LocationInfo to
 * the registered JHLocationListener. unregisterListener stops the manager; registerListener calls
 * it first, so only one manager runs at a time.
 */
package com.jh.common.location;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BehaviourLocationDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.login.ILoginService;
import com.jh.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置获取类
 * 
 */
public class LocationService {

	private MyLocationListener locationListener;

	private BMapManager mapManager;

	private ProviderEnum provider;

	private Context context;

	/**
	 * Replaced on each registration and then reused by every callback, so listeners always receive
	 * the same object, updated in place.
	 */
	private LocationInfo info = null;

	/**
	 * Grows by one address per geocode result and is reset only by registerListener.
	 */
	private List<String> address;

	private float latitude;

	private float longitude;

	/**
	 * Created eagerly; getInstance always returns this one object.
	 */
	private static LocationService locationService = new LocationService();

	private JHLocationListener listener;

	/**
	 * 上次保存的时间
	 */
	private long lastSaveTime = -1;

	private LocationService() {
	}

	public static LocationService getInstance() {
		return locationService;
	}

	/**
	 * 注册位置监听
	 * 
	 * @param context
	 * @param provider
	 * @param milisecond
	 * @param distance
	 * @param listener
	 */
	public void registerListener(Context context, ProviderEnum provider,
			int milisecond, int distance, JHLocationListener listener) {
		try {
			// The frequency is read only on the first registration; a frequency of 0 throws
			// ArithmeticException in the division, which the catch below swallows.
			if (locationHourTimes == -1) {
				locationHourTimes = CollectConfig.getLocationHourFrequence();
				// An hour split by the frequency: with a frequency of 4 the interval is 3600000 / 4 = 900000 ms.
				collectInteval = 3600000 / locationHourTimes;
			}
			// 再次注册时先停掉上一次的定位
			unregisterListener(this.listener);
			// Each registration starts with a new LocationInfo and an empty address list.
			info = new LocationInfo();
			this.context = context;
			this.provider = provider;
			this.listener = listener;
			address = new ArrayList<String>();
			mapManager = new BMapManager(context);
			mapManager.init("YOUR_BAIDU_MAP_KEY", new MyMKGeneralListener());
			mapManager.getLocationManager().setNotifyInternal(120, 60);
			locationListener = new MyLocationListener();
			mapManager.getLocationManager()
					.requestLocationUpdates(locationListener);
			mapManager.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores its argument; it stops and drops the current manager and does nothing when none is
	 * running.
	 */
	public void unregisterListener(JHLocationListener listener) {
		if (mapManager != null) {
			mapManager.stop();
			mapManager = null;
		}
	}

	class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location location) {
			if (location != null) {
				// Latitude and longitude, both scaled by 1E6 to the integer form GeoPoint takes;
				// 39.9 becomes 39900000.
				int latitudeE6 = (int) (location.getLatitude() * 1E6);
				int longitudeE6 = (int) (location.getLongitude() * 1E6);
				// Time, accuracy and speed are stored as strings before the address lookup, so
				// they belong to the fix that triggered it.
				info.setTime(DateUtils.GetCreenDate(null));
				info.setRange(location.getAccuracy() + "");
				info.setVelocity(location.getSpeed() + "");

				// A new MKSearch is built for each fix; its result arrives later in
				// MyMKSearchListener.onGetAddrResult.
				MKSearch mkSearch = new MKSearch();
				mkSearch.init(mapManager, new MyMKSearchListener());
				mkSearch.reverseGeocode(new GeoPoint(latitudeE6, longitudeE6));
			}

		}
	}

	class MyMKGeneralListener implements MKGeneralListener {

		public void onGetNetworkState(int iError) {

		}

		public void onGetPermissionState(int iError) {

		}

	}

	class MyMKSearchListener implements MKSearchListener {

		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// Only a null result is skipped; iError is not checked.
			if (result != null) {
				GeoPoint gp = result.geoPt;
				String city = result.addressComponents.city;
				String province = result.addressComponents.province;
				int latitude = gp.getLatitudeE6();
				int longitude = gp.getLongitudeE6();
				// Converts the geocoded E6 integers back to degrees: 116400000 / 1e6 = 116.4.
				info.setLatitude(latitude / 1e6);
				info.setLongitude(longitude / 1e6);
				locationService.setLatitude((float) (latitude / 1e6));
				locationService.setLongitude((float) (longitude / 1e6));
				// Appends to the shared list rather than replacing it, so earlier addresses
				// remain.
				address.add(result.strAddr);
				info.setAddresses(address);
				// The provider is recorded as 0 whatever ProviderEnum was registered.
				info.setProvider(0);
				info.setCity(city);
				info.setProvince(province);

				// -1 means nothing has been saved yet, so the first result is saved at once. Later
				// results are saved only once more than collectInteval ms have passed: with
				// 900000, a result 10 minutes later is skipped and one 16 minutes later is saved.
				if (lastSaveTime == -1) {
					lastSaveTime = System.currentTimeMillis();
					SaveLocationData(info);
				} else if (System.currentTimeMillis() - lastSaveTime > collectInteval) {
					lastSaveTime = System.currentTimeMillis();
					SaveLocationData(info);
				}

				// The listener is notified on every result, whether or not it was saved.
				if (listener != null) {
					listener.onLocationChanged(info);
				}
			}

		}

		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {

		}

		public void onGetPoiDetailSearchResult(int type, int iError) {

		}

		public void onGetPoiResult(MKPoiResult result, int type, int iError) {

		}

		public void onGetRGCShareUrlResult(String url, int iError) {

		}

		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {

		}

		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {

		}

		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {

		}
	}

	/**
	 * -1 marks that the hourly frequency has not been read yet; registerListener fills both fields
	 * on first use.
	 */
	private int locationHourTimes = -1;
	private int collectInteval = 0;

	/**
	 * 保存位置信息
	 * 
	 * @param info
	 */
	public void SaveLocationData(LocationInfo info) {

		// The float coordinates are updated even when collection is off; only the database row
		// depends on the setting.
		locationService.setLatitude(Double.valueOf(info.getLatitude())
				.floatValue());
		locationService.setLongitude(Double.valueOf(info.getLongitude())
				.floatValue());
		if (CollectConfig.isUserDataCollectionEnabled()) {
			BehaviourLocationDTO location = new BehaviourLocationDTO();
			location.setLatitude(String.valueOf(info.getLatitude()));
			location.setLongitude(String.valueOf(info.getLongitude()));
			location.setLocalTime(info.getTime());
			location.setProvider(String.valueOf(info.getProvider()));
			location.setRange(info.getRange());
			// Session, user, app and account identifiers are read at save time, so the row
			// reflects whoever is signed in then.
			location.setSessionId(ContextDTO.getCurrentSessionId());
			location.setUserId(ContextDTO.getCurrentUserId());
			location.setVelocity(info.getVelocity());
			location.setAppId(AppSystem.getInstance().getAppId());
			location.setAccountId(ILoginService.getIntance().getAccount());
			location.setCity(info.getCity());
			DBCollectOperation.getInstance(context).saveLocationInfo(location);
		}
	}

	/**
	 * Maps GPS, BATTER, NETWROK and AGPS to 0 to 3.
	 */
	private int getProviderType(ProviderEnum provider) {
		int i = 0;
		switch (provider) {
		case GPS:
			i = 0;
			break;
		case BATTER:
			i = 1;
			break;
		case NETWROK:
			i = 2;
			break;
		case AGPS:
			i = 3;
			break;
		}
		return i;
	}

	/**
	 * Returns the live list, which keeps growing with later results; it is null before the first
	 * registration.
	 */
	public List<String> getAddress() {
		return address;

	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

}
