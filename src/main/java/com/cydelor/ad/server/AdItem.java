/*
 * Holds one ad slot from the server's slot list: whether it is enabled, its timing settings and
 * its AdInfo entries, one per channel and key. Both classes are Serializable with fixed
 * serialVersionUID values, so changing their fields affects reading back instances serialized
 * earlier.
 */
package com.cydelor.ad.server;

import com.cydelor.ad.AdConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdItem implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * 广告位id
     */
    public int slotId;
    public boolean enable;
    /**
     * 允许失败后再次请求的距离上一次失败的时间
     **/
    public int waitTime;
    /**
     * 回源广告信息以及设置
     **/
    public List<AdInfo> adInfoList;
    /**
     * 广告刷新时间
     */
    public int showPeriod;

    public AdItem() {
        adInfoList = new ArrayList<>();
    }


    public static class AdInfo implements Serializable {
        public static final long serialVersionUID = 1L;
        /**
         * Channel id, which toString turns into a name through AdConfig.getTypeString.
         */
        public int type;
        public String advertiseKey;
        /**
         * Passed to CommonUtil.isAdInCacheTime by NativeAdUfoto.isInCache.
         */
        public int cache;
        public int unitTime;
        public int unitNum;
        public int isSync;

        public AdInfo(int channel, String id) {
            type = -1;
            advertiseKey = null;
            type = channel;
            advertiseKey = id;
        }


        /**
         * Only the value 1 means sync; 0 or any other number gives false.
         */
        public boolean isSync() {
            return isSync == 1;
        }

        @Override
        public String toString() {

            String typeStr = AdConfig.getTypeString(type);
            // Locale.US keeps the numbers in ASCII digits whatever the device locale is.
            return String.format(Locale.US, "{channelId %d: %s, id: %s, cache:%d, unitTime: %d " +
                            ", unitNum:%d, isSync:%s}", type, typeStr,
                    advertiseKey, cache, unitTime, unitNum, isSync);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            // Two entries are equal when both the channel type and advertiseKey match; the other
            // fields are ignored.
            if (obj instanceof AdInfo) {
                AdInfo info = (AdInfo) obj;
                return this.type == info.type && this.advertiseKey.equals(info.advertiseKey);
            }
            return false;
        }
    }

    @Override
    public String toString() {
        return String.format("{slotId : %d ,adInfoList : %s , showPeriod : %d , waitTime : %d , enable %s }", slotId, adInfoList.toString(), showPeriod, waitTime, enable);
    }

}
