/*
 * Describes where an ad break sits in content: pre-roll, post-roll or one of three mid-roll
 * schemes. midParams holds the numbers that a mid-roll type uses, and toString prints the type
 * code together with those numbers.
 */
package com.torrobex.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public class CECuePoint {

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface CECuePointType {}

    public static final int UNKNOWN = 0;
    public static final int PREROLL = 1;
    public static final int MIDROLL_EVERYTIME_SECONDS = 2;
    public static final int MIDROLL_FIXEDTIME_SECONDS = 3;
    public static final int MIDROLL_FIXEDTIME_PERCENT = 4;
    public static final int POSTROLL = 5;

    private int type = UNKNOWN;
    /**
     * Null by default, and other types may leave it unset.
     */
    private List<Long> midParams = null;

    public CECuePoint() {}

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Long> getMidParams() {
        return midParams;
    }

    public void setMidParams(List<Long> params) {
        this.midParams = params;
    }

    @Override
    public String toString() {
        // Example: type 3 with params [30, 60] prints "type[3], param[[30, 60]]", and a null list
        // prints "type[3], param[]".
        return new StringBuilder().append("type[").append(type).append("], ")
                .append("param[").append(midParams != null ? Arrays.toString(midParams.toArray()) : "").append("]")
                .toString();
    }
}
