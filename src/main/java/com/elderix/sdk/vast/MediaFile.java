/*
 * Describes one media file of a creative, parsing bitrate, width and height from strings and using
 * 0 for any that is null.
 */
package com.elderix.sdk.vast;

public class MediaFile {
    public String url;
    public String type;         // 'video/mp4'
    public int bitrate;         // '500'
    public int width;           // '320'
    public int height;          // '180'
    public String apiFramework;

    public MediaFile(String url, String type, String bitrate, String width,
                     String height, String apiFramework) {
        this.url = url;
        this.type = type;
        // A value that is not a plain integer makes Integer.parseInt throw, so the constructor
        // fails.
        this.bitrate = (bitrate != null)? Integer.parseInt(bitrate) : 0;
        this.width = (width != null)? Integer.parseInt(width) : 0;
        this.height = (height != null)? Integer.parseInt(height) : 0;
        this.apiFramework = apiFramework;
    }
}
