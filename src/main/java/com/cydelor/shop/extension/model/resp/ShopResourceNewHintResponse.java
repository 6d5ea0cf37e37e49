/*
 * Adds the newest resource's hint. getData is null when it is absent, and NewHint.getId gives 0
 * when its id was never set.
 */
package com.cydelor.shop.extension.model.resp;

/**
 * The newest shop resource, whose id tells whether the shop holds something new.
 */
public class ShopResourceNewHintResponse extends BaseResponseV2 {
    NewHint data = null;

    public NewHint getData() {
        return data;
    }

    public static class NewHint {
        int id;

        public int getId() {
            return id;
        }
    }
}
