/*
 * Contract for the advertisement web calls: fetch the loading advertisements for a request, and
 * submit advertisement data and get back the server's parsed reply.
 */
package com.jh.advertisement.webservice;

import com.jh.advertisement.bean.AdsSubmitRequest;
import com.jh.advertisement.bean.AdsSubmitResponseDTO;
import com.jh.advertisement.bean.AdvertiseRequest;
import com.jh.advertisement.bean.AdvertiseResponseDTO;

import java.util.List;

public interface IAdvertiseService {
    public List<AdvertiseResponseDTO> getLoadingAdvertisement(AdvertiseRequest reqInfo);
    public AdsSubmitResponseDTO submitAdvertisement(AdsSubmitRequest request);
}
