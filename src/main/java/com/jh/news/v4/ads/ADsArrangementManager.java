/*
 * Picks rotating ads from a shared pool and splices them into a part's hot-news list.
 * getPartTurnADs reads the current rotation position adOrderIndex and returns one or two ads
 * starting there. setHotNews then turns those ads into HotSpotNewsDTO entries, inserts them into
 * the caller's list, flags the part in HomeSharedPrefreshUtil, and moves the position forward so
 * the next part gets the following pair. One instance, created on the first getInstance call,
 * holds the pool and position for all callers, so setTurnADs must run before parts are filled.
 */
package com.jh.news.v4.ads;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.v4.HomeSharedPrefreshUtil;
import com.jh.news.v4.PartDTO;

import java.util.ArrayList;
import java.util.List;

public class ADsArrangementManager {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ADsArrangementManager instance;
    
    /**
     * Full pool of rotating ads; getPartTurnADs returns an empty list while it is null or empty.
     */
    private List<AdvertiseResponseDTO> turnADs;
    
    /**
     * Rotation position into turnADs. It is taken modulo the pool size when read, so it may grow
     * past the size without going out of range.
     */
    private int adOrderIndex;

    /**
     * Number of ads a part takes; setHotNews adds it to adOrderIndex after placing a pair.
     */
    private static final int PART_AD_COUNT = 2;

    public int getAdOrderIndex() {
        return adOrderIndex;
    }

    public void setAdOrderIndex(int adOrderIndex) {
        System.err.println("1---------"+adOrderIndex);
        this.adOrderIndex = adOrderIndex;
    }

    /**
     * @return the turnADs
     */
    public List<AdvertiseResponseDTO> getTurnADs() {
        return turnADs;
    }

    /**
     * @param turnADs the turnADs to set
     */
    public void setTurnADs(List<AdvertiseResponseDTO> turnADs) {
        this.turnADs = turnADs;
    }
    
    
    /**
     * Returns a new list on each call and never changes adOrderIndex. With one ad, that ad is
     * returned alone; otherwise two consecutive ads are taken, wrapping around the end, e.g. 5 ads
     * and adOrderIndex 4 give indexes 4 and 0.
     */
    public List<AdvertiseResponseDTO> getPartTurnADs() {
        System.err.println("2---------"+adOrderIndex);
        List<AdvertiseResponseDTO> partTurnADs = new ArrayList<AdvertiseResponseDTO>();
        if (turnADs != null && turnADs.size() > 0) {
            int adsCount = turnADs.size();
            if (adsCount == 1) {
                partTurnADs.add(turnADs.get(0));
            } else {
                partTurnADs.add(turnADs.get(adOrderIndex%adsCount));
                partTurnADs.add(turnADs.get((adOrderIndex+1)%adsCount));
            }
        }
        System.err.println("3---------"+adOrderIndex);
        return partTurnADs;
    }
    
    /**
     * Changes hotNews in place and does nothing unless both lists are non-empty; partDTO is
     * dereferenced once they are, so it must not be null then.
     */
    public void setHotNews(List<AdvertiseResponseDTO> partTurnADs, List<HotSpotNewsDTO> hotNews, PartDTO partDTO) {
    	System.err.println("4---------"+adOrderIndex);
        if (partTurnADs != null && partTurnADs.size() != 0 &&
                hotNews != null && hotNews.size() != 0) {
        	HomeSharedPrefreshUtil.getInstance().setPartHasTurnADs(partDTO.getPartId(), true);
            int hotNewsSize = hotNews.size();
            int partTurnADsSize = partTurnADs.size();
            if (partTurnADsSize == 1) {
                //添加检测到的唯一广告
                AdvertiseResponseDTO adResponseDTO1 = partTurnADs.get(0);
                HotSpotNewsDTO hsn1 = new HotSpotNewsDTO();
                hsn1.setADId(adResponseDTO1.getADId());
                hsn1.setContent(adResponseDTO1.getContent());
                hsn1.setImageUrl(adResponseDTO1.getImageUrl());
                hsn1.setURL(adResponseDTO1.getURL());
                hsn1.setHotSpotPhoto("");
                hsn1.setNewsId("00000000-0000-0000-0000-000000000000");
                hsn1.setNewsTitle("");
                hsn1.setNewsUrl("");
                // With a single news item the ad goes after it; otherwise it becomes the second
                // item, right after the first news.
                if (hotNewsSize == 1) {
                    hotNews.add(hsn1);
                } else {
                    hotNews.add(1, hsn1);
                }
            } else if (partTurnADsSize == 2) {
                //添加检测到的第一个广告
                AdvertiseResponseDTO adResponseDTO1 = partTurnADs.get(0);
                HotSpotNewsDTO hsn1 = new HotSpotNewsDTO();
                hsn1.setADId(adResponseDTO1.getADId());
                hsn1.setContent(adResponseDTO1.getContent());
                hsn1.setImageUrl(adResponseDTO1.getImageUrl());
                hsn1.setURL(adResponseDTO1.getURL());
                hsn1.setHotSpotPhoto("");
                hsn1.setNewsId("00000000-0000-0000-0000-000000000000");
                hsn1.setNewsTitle("");
                hsn1.setNewsUrl("");
                //添加检测到的第二个广告
                AdvertiseResponseDTO adResponseDTO2 = partTurnADs.get(1);
                HotSpotNewsDTO hsn2 = new HotSpotNewsDTO();
                hsn2.setADId(adResponseDTO2.getADId());
                hsn2.setContent(adResponseDTO2.getContent());
                hsn2.setImageUrl(adResponseDTO2.getImageUrl());
                hsn2.setURL(adResponseDTO2.getURL());
                hsn2.setHotSpotPhoto("");
                hsn2.setNewsId("00000000-0000-0000-0000-000000000000");
                hsn2.setNewsTitle("");
                hsn2.setNewsUrl("");
                // For three news items the result is news, ad1, news, news, ad2: the first ad sits
                // second and the second ad is appended at the end.
                if (hotNewsSize == 1) {
                    hotNews.add(hsn1);
                    hotNews.add(hsn2);
                } else {
                    hotNews.add(1, hsn1);
                    hotNews.add(hsn2);
                }
                // Only the two-ad case advances the position; with a one-ad pool the index stays
                // put and the same ad is placed again next time.
                adOrderIndex += PART_AD_COUNT;
            }
            System.err.println("5---------"+adOrderIndex);
        }
    }
    
    private ADsArrangementManager() {

    }

    /**
     * Lazily creates the shared instance on first call; later calls return that same object.
     */
    public static ADsArrangementManager getInstance() {
        if (instance == null) {
            instance = new ADsArrangementManager();
        }
        return instance;
    }
}
