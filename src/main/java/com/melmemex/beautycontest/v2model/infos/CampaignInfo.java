/*
 * Holds one contest campaign as delivered by the server, fields filled by reflection through Gson
 * and serializable so it can move between screens. Getters expose the display texts; getIsEnable
 * turns the numeric flag into a boolean.
 */
package com.melmemex.beautycontest.v2model.infos;

import java.io.Serializable;

public class CampaignInfo implements Serializable {
    public static final String TAG = "CampaignInfoV2";
    /**
     * Fixed so serialized instances stay readable across builds as long as the field layout is
     * compatible.
     */
    private static final long serialVersionUID = 108179318882798725L;
    int isEnable;
    int id;
    String description;
    String tips;
    String winning;
    String endTime;
    String banner;
    String winningTitle;
    String descriptionTitle;
    String tipsTitle;
    String bannerTitle;
    String activeHint;
    String startTime;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // Logs only a subset of the fields. id, the start and end times and most titles are
        // omitted.
        return "banner=" + banner + ", description=" + description + ", isEnable=" + isEnable +
                ", tips=" + tips + ", winning=" + winning +
                ", endTime=" + endTime + ", descriptionTitle=" + descriptionTitle +
                ", activeHint=" + activeHint;
    }


    public String getBanner() {
        return banner;
    }

    public String getDescTitle() {
        return descriptionTitle;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns true only when the server sends 0. Any nonzero isEnable, including the default when
     * the field is absent, gives false.
     */
    public boolean getIsEnable() {
        return isEnable == 0;
    }

    public String getTips() {
        return tips;
    }

    public String getWinning() {
        return winning;
    }

    public String getRankHint() {
        return activeHint;
    }

}
