/*
 * Sends advertisement requests to the server and turns its JSON replies into beans:
 * getLoadingAdvertisement parses a list, submitAdvertisement parses one response object. Both take
 * the web client from ContextDTO, set its timeouts, send the Gson-formatted request, and treat a
 * null or "[]" reply as no data. Every exception is printed and swallowed, so callers get null
 * both for no data and for failure.
 */
package com.jh.advertisement.webservice;

import com.jh.advertisement.bean.AdsSubmitRequest;
import com.jh.advertisement.bean.AdsSubmitResponseDTO;
import com.jh.advertisement.bean.AdvertiseRequest;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.common.HttpUtil;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.List;

public class AdvertisementImpl implements IAdvertiseService{

	@Override
	public List<AdvertiseResponseDTO> getLoadingAdvertisement( AdvertiseRequest reqInfo) {
		 List<AdvertiseResponseDTO> adinfos = null;
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			// Timeouts are set on each call before the request, since the client is obtained from
			// ContextDTO rather than created here.
			String jsonStr = client.request(HttpUtil.ADVERTISEMENT_SERVER_URL, GsonUtil.format(reqInfo));			
			if(jsonStr == null){
				LogUtil.println("获取广告信息为null");
				return adinfos;
			}else if(jsonStr != null && jsonStr.equals("[]")){
				LogUtil.println("获取广告信息为[]");
				return adinfos;
			}
			// Only reached for a non-empty reply; a parse failure lands in the generic catch and
			// leaves adinfos null.
			adinfos = GsonUtil.parseList(jsonStr,AdvertiseResponseDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return adinfos;
	}

	@Override
	public AdsSubmitResponseDTO submitAdvertisement(AdsSubmitRequest request) {
		AdsSubmitResponseDTO submitResponseDTO = null;
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			String jsonStr = client.request(HttpUtil.ADVERTISEMENT_SUBMIT_URL, GsonUtil.format(request));			
			if(jsonStr == null){
				LogUtil.println("获取广告信息为null");
				return submitResponseDTO;
			}else if(jsonStr != null && jsonStr.equals("[]")){
				LogUtil.println("获取广告信息为[]");
				return submitResponseDTO;
			}
			submitResponseDTO = GsonUtil.parseMessage(jsonStr,AdsSubmitResponseDTO.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}catch(Exception e1){
			e1.printStackTrace();
		}
		return submitResponseDTO;
	}
	

}
