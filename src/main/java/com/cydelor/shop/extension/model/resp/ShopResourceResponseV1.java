/*
 * Paged reply model for V1 resource packages, adding the page index, page size, total count and
 * package list to the base status and message. toString appends these to the base text, giving the
 * list's size rather than its items, or null when no list is set.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV1;

import java.util.List;

public class ShopResourceResponseV1 extends BaseResponseV1 {

    int pageindex ;
    /**
     * 每页返回的资源包个数
     */
    int pagesize ;
    /**
     * 总共多少资源包
     */
    int totalnum ;

    List<ShopResourcePackageV1> shoplist = null;

    public List<ShopResourcePackageV1> getShoplist() {
        return shoplist;
    }

    public int getPageindex() {
        return pageindex;
    }

    public int getPagesize() {
        return pagesize;
    }

    public int getTotalnum() {
        return totalnum;
    }

    @Override
    public String toString() {
        return super.toString() + ", pageIndex = " + pageindex + ", pagesize = " + pagesize +
                ", totalnum = " + totalnum + ", shoplist.size = " + (shoplist == null ? "null" : shoplist.size());
    }
}
