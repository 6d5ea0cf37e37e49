/*
 * A serializable value object holding one ad's title, description, icon url and cover url, all
 * fixed when it is constructed.
 */
package com.fentalix.sdk;

import java.io.Serializable;

/** One ad as the SDK hands it to a native listener. */
public class AD implements Serializable {
    private String title;
    private String desc;
    private String iconUrl;
    private String coverUrl;

    public AD(String title, String desc, String iconUrl, String coverUrl) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the icon url passed to the constructor; the getter names keep their underscores as
     * written.
     */
    public String getIcon_url() {
        return iconUrl;
    }

    public String getCover_url() {
        return coverUrl;
    }
}
