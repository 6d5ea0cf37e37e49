/*
 * Reply model adding a StickInfo list, held in thumb, to the base status; toString gives its size,
 * or null when no list is set.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.StickInfo;

import java.util.List;

public class StickCategoryResourceResponse extends BaseResponseV1 {
    List<StickInfo > thumb = null;

    public List<StickInfo> getThumb() {
        return thumb;
    }

    @Override
    public String toString() {
        return super.toString() + ", thumb.size = " + (thumb == null ? "null" : thumb.size());
    }
}
