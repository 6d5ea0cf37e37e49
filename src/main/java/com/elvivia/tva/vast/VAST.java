/*
 * Maps a VAST response onto a tree of plain classes: each annotation names the XML element,
 * attribute or text it fills, and required = false lets any of them be absent, leaving null for
 * objects and Integer, 0 for int and the initial empty list for lists. An Ad holds either an
 * InLine ad with its creatives, impressions and error pixels or a Wrapper pointing elsewhere; a
 * Creative holds a Linear video with media files, tracking, icons and clicks, or NonLinearAds
 * overlays.
 */
package com.elvivia.tva.vast;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST document as the ad server sends it, read by VASTParser with Simple XML. Elements and
 * attributes that the SDK does not use are skipped (strict = false).
 */
@Root(name = "VAST", strict = false)
public class VAST {

    @Attribute(name = "version", required = false)
    public String version;

    /**
     * inline = true means the Ad elements sit directly under VAST with no wrapping element; a
     * response with no ads leaves this list empty rather than null.
     */
    @ElementList(entry = "Ad", inline = true, required = false)
    public List<Ad> ads = new ArrayList<>();

    /**
     * With data = true the text is handled as a CDATA section; the same flag marks the other URL
     * and markup fields below.
     */
    @Element(name = "Error", required = false, data = true)
    public String error;

    public List<Ad> getAds() {
        return ads;
    }

    @Root(name = "Ad", strict = false)
    public static class Ad {
        @Attribute(name = "id", required = false)
        public String id;

        /**
         * An Integer, so a missing sequence stays null; VideoData.setSequence turns that into 0.
         */
        @Attribute(name = "sequence", required = false)
        public Integer sequence;

        /** The ad's click opens in a web view rather than the browser. */
        @Attribute(name = "webview", required = false)
        public int webview;

        @Element(name = "InLine", required = false)
        public InLine inLine;

        @Element(name = "Wrapper", required = false)
        public Wrapper wrapper;

        @Root(strict = false)
        public static class InLine {
            @Element(name = "AdSystem", required = false)
            public AdSystem adSystem;

            @Element(name = "AdTitle", required = false, data = true)
            public String adTitle;

            @Element(name = "Description", required = false, data = true)
            public String description;

            /**
             * Unlike impressions and errors, creatives sit inside a Creatives container, so this
             * list is not inline.
             */
            @ElementList(name = "Creatives", entry = "Creative", required = false)
            public List<Creative> creatives = new ArrayList<>();

            /**
             * Every Impression element is kept, in document order; each url is a pixel to request
             * once the ad shows.
             */
            @ElementList(entry = "Impression", inline = true, required = false)
            public List<Impression> impressions = new ArrayList<>();

            @ElementList(entry = "Error", inline = true, required = false)
            public List<Error> errors = new ArrayList<>();
        }

        /** A wrapper points at another VAST document; the SDK plays inline ads only. */
        @Root(strict = false)
        public static class Wrapper {
            @Element(name = "VASTAdTagURI", required = false, data = true)
            public String vastAdTagUri;
        }

        @Root(strict = false)
        public static class AdSystem {
            @Attribute(name = "version", required = false)
            public String version;

            @Text(required = false)
            public String text;
        }

        @Root(strict = false)
        public static class Impression {
            @Attribute(name = "id", required = false)
            public String id;

            @Text(required = false, data = true)
            public String url;
        }

        @Root(strict = false)
        public static class Error {
            @Text(required = false, data = true)
            public String url;
        }

        @Root(strict = false)
        public static class Creative {
            @Attribute(name = "id", required = false)
            public String id;

            @Attribute(name = "sequence", required = false)
            public Integer sequence;

            /**
             * A creative normally carries a Linear or NonLinearAds, so either may be null.
             */
            @Element(name = "Linear", required = false)
            public Linear linear;

            @Element(name = "NonLinearAds", required = false)
            public NonLinearAds nonLinearAds;

            @Root(strict = false)
            public static class Tracking {
                /**
                 * The VAST tracking event name, such as start, firstQuartile or complete; url is
                 * what to request when it happens.
                 */
                @Attribute(name = "event", required = false)
                public String event;

                @Text(required = false, data = true)
                public String url;
            }

            @Root(strict = false)
            public static class StaticResource {
                /**
                 * Held as type, from the creativeType attribute, a MIME type such as image/png.
                 */
                @Attribute(name = "creativeType", required = false)
                public String type;

                @Text(required = false, data = true)
                public String url;
            }

            /** An icon of the linear ad; its type says what it is (action, thumbnail or brand). */
            @Root(strict = false)
            public static class Icon {
                @Attribute(name = "type", required = false)
                public String type;

                @Attribute(name = "program", required = false)
                public String program;

                @Element(name = "StaticResource", required = false)
                public StaticResource staticResource;
            }

            @Root(strict = false)
            public static class Linear {
                /**
                 * Kept as the element's raw text, which VAST writes as HH:MM:SS or HH:MM:SS.mmm.
                 */
                @Element(name = "Duration", required = false)
                public String duration;

                @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
                public List<Tracking> trackingEvents = new ArrayList<>();

                @ElementList(name = "MediaFiles", entry = "MediaFile", required = false)
                public List<MediaFile> mediaFiles = new ArrayList<>();

                @ElementList(name = "Icons", entry = "Icon", required = false)
                public List<Icon> iconsEvents = new ArrayList<>();

                @Element(name = "VideoClicks", required = false)
                public VideoClicks videoClicks;

                @Root(strict = false)
                public static class MediaFile {
                    /**
                     * In VAST delivery is progressive or streaming, and type is the file's MIME
                     * type, such as video/mp4.
                     */
                    @Attribute(name = "delivery", required = false)
                    public String delivery;

                    @Attribute(name = "type", required = false)
                    public String type;

                    /**
                     * An Integer so that a missing bitrate is null, while width and height are
                     * ints and fall to 0.
                     */
                    @Attribute(name = "bitrate", required = false)
                    public Integer bitrate;

                    @Attribute(name = "width", required = false)
                    public int width;

                    @Attribute(name = "height", required = false)
                    public int height;

                    @Text(required = false, data = true)
                    public String url;
                }

                @Root(strict = false)
                public static class VideoClicks {
                    /**
                     * The landing page the ad's click opens.
                     */
                    @Element(name = "ClickThrough", required = false, data = true)
                    public String clickThrough;

                    /**
                     * Unlike the other lists, this one has no initial value, so it stays null when
                     * a VideoClicks has no ClickTracking.
                     */
                    @ElementList(entry = "ClickTracking", inline = true, required = false)
                    public List<ClickTracking> clickTracking;
                }

                @Root(strict = false)
                public static class ClickTracking {
                    @Text(required = false, data = true)
                    public String url;
                }
            }

            @Root(strict = false)
            public static class NonLinearAds {
                /**
                 * NonLinear entries sit directly in NonLinearAds, while the overlay's tracking
                 * events come from its own TrackingEvents container.
                 */
                @ElementList(entry = "NonLinear", inline = true, required = false)
                public List<NonLinear> nonLinears = new ArrayList<>();

                @ElementList(name = "TrackingEvents", entry = "Tracking", required = false)
                public List<Tracking> trackingEvents = new ArrayList<>();

                @Root(strict = false)
                public static class NonLinear {
                    @Attribute(name = "width", required = false)
                    public int width;

                    @Attribute(name = "height", required = false)
                    public int height;

                    /**
                     * A non-linear ad usually gives one of the static, iframe or HTML resources;
                     * the others stay null.
                     */
                    @Element(name = "StaticResource", required = false)
                    public StaticResource staticResource;

                    @Element(name = "IFrameResource", required = false, data = true)
                    public String iframeResource;

                    @Element(name = "HTMLResource", required = false, data = true)
                    public String htmlResource;

                    /**
                     * The page an overlay click opens; NonLinearClickTracking below is the single
                     * URL to request on such a click.
                     */
                    @Element(name = "NonLinearClickThrough", required = false, data = true)
                    public String nonLinearClickThrough;

                    @Element(name = "NonLinearClickTracking", required = false, data = true)
                    public String nonLinearClickTracking;
                }
            }
        }
    }
}
