/*
 * One point card from the server list, with its id, price and day count.
 */
package com.melmemex.point.presenter;

import com.cydelor.common.adapter.ISpanSizeResolver;

import java.io.Serializable;

public class PointResourceInfo implements ISpanSizeResolver, Serializable {
    public int id;
    public int priceNum;
    public int dayNum;

    @Override
    public int getSpanSize() {
        // Every card takes a span size of one in the adapter.
        return 1;
    }
}
