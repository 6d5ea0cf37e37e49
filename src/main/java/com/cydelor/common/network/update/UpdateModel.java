/*
 * Holds the upgrade record that the update endpoint returns and that CheckUpdateManager stores as
 * JSON; only versionCode, versionName, imgUrl and text of information are read there.
 */
package com.cydelor.common.network.update;

import java.io.Serializable;

public class UpdateModel implements Serializable {

    public static final long serialVersionUID = 1L;

    public Information information;

    public static class Information implements Serializable {
        public static final long serialVersionUID = 1L;

        public int id;
        public int gmtCreated;
        public int gmtModify;
        public String versionName = "";
        /**
         * Stays -1 until set from data.
         */
        public int versionCode = -1;
        public int adminId;
        public int isEnable;
        public String language = "";
        public String imgUrl = "";
        public String text = "";

        public Information() {
        }
    }
}
