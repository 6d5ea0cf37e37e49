/*
 * Fetches a VAST XML document by GET, or by POST when the caller supplies XML, and parses it with
 * a pull parser into one Creative that is handed to a VastCallback as JSON together with the last
 * raw payload. When the document's Ad is a Wrapper, the parser sets creative.flag and stores the
 * VASTAdTagURI in creative.sourceName. processResponse then fetches that URL into the same
 * Creative, so trackers and media files from every hop land on one object. Parsing is recursive
 * descent: each parseX method requires the parser to sit on its own START_TAG and loops until its
 * matching END_TAG. Known children go to the next method, unknown ones go through skipElement, and
 * each method returns with the parser on its own end tag. Extension elements are turned into
 * XmlNode trees and then into JSON.
 */
package com.elderix.sdk.vast;

import android.util.Xml;

import com.elderix.sdk.http.HttpClient;
import com.elderix.sdk.util.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All methods are static and keep no fields; every piece of parse state lives in the Creative
 * passed down the call chain.
 */
public class VastParser {


    /**
     * onSuccess receives Creative.toJson() and the payload of the last document fetched; onError
     * receives the HTTP status from the client, or -1 when the payload is empty or fails to parse.
     */
    public static interface VastCallback {
        public void onSuccess(JSONObject creative, String payload);
        public void onError(int status);
    }

    /**
     * Starts a chain with a fresh Creative and a plain GET of url.
     */
    public static void load(HttpClient hc, String url, JSONObject params, VastCallback cb) {
        fetchVast(new Creative(), hc, url, params, cb, null);
    }

    /**
     * A non-null vastData makes the first request a POST of that XML; null gives the same GET as
     * the other overload.
     */
    public static void load(HttpClient hc, String url, JSONObject params, VastCallback cb, String vastData) {
        fetchVast(new Creative(), hc, url, params, cb, vastData);
    }

    /**
     * flag and sourceName are cleared before every request, so a Wrapper seen in an earlier hop
     * does not trigger another fetch unless the new document is also a Wrapper. Other Creative
     * fields carry over between hops.
     */
    private static void fetchVast(final Creative creative, final HttpClient hc, final String url, final JSONObject params, final VastCallback cb, String vastData) {
        creative.flag = false;
        creative.sourceName = null;
        if (vastData == null)
            hc.get(url, new HttpClient.StringCallback() {
                @Override
                public void onSuccess(String payload) {
                    processResponse(creative, hc, url, params, payload, cb);
                }

                @Override
                public void onError(int status) {
                    reportError(hc, url, params, status, cb);
                }
            });
        else {
            // This content type is sent only on the POST branch, because the body is raw VAST XML.
            Map<String, String> header = new HashMap<String, String>();
            header.put("Content-Type", "application/xml");
            hc.post(url, vastData, new HttpClient.StringCallback() {
                @Override
                public void onSuccess(String payload) {
                    processResponse(creative, hc, url, params, payload, cb);
                }

                @Override
                public void onError(int status) {
                    reportError(hc, url, params, status, cb);
                }
            }, header);
        }
    }

    /**
     * Runs in three steps: an optional report of the raw payload to params.url, the empty-payload
     * check, and then parsing with a possible follow-up hop.
     */
    private static void processResponse(Creative creative, HttpClient hc, String url, JSONObject params, String payload, VastCallback cb) {
        if (params != null && params.optString("url") != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("payload", payload);
                if (params.optJSONObject("data") != null)
                    jsonObject.put("extra", params.optJSONObject("data"));
                // The report is sent and forgotten: both callbacks ignore the outcome, and any
                // exception while building it is swallowed, so reporting cannot change what cb
                // receives.
                hc.post(params.optString("url"), jsonObject, new HttpClient.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                    }

                    @Override
                    public void onError(int status) {

                    }
                });
            } catch (Exception e) {
            }
        }

        // An empty body is reported as -1 without attempting to parse it.
        if (payload.equals("")) {
            cb.onError(-1);
            return;
        }

        try {
            parseVast(creative, payload);
            // parseAd sets flag when it meets a Wrapper. The next hop is a GET of the wrapper's
            // VASTAdTagURI with the same params and cb, so each hop is also reported. Example:
            // wrapper A pointing to wrapper B, which points to inline C, gives three fetches and
            // one onSuccess carrying C's payload.
            if (creative.flag)
                fetchVast(creative, hc, creative.sourceName, params, cb, null);
            else
                cb.onSuccess(creative.toJson(), payload);
        } catch (Exception e) {
            // Any XML or parse exception, including NumberFormatException from an offset
            // attribute, becomes -1, and the offending payload is logged.
            cb.onError(-1);
            Logger.logException(e);
            Logger.warn(payload);
        }
    }

    /**
     * Mirrors the reporting in processResponse, but the payload field holds the HTTP status as
     * text, for example "404", before cb.onError gets the same status.
     */
    private static void reportError(HttpClient hc, String url, JSONObject params, int status, VastCallback cb) {
        if (params != null && params.optString("url") != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                jsonObject.put("payload", String.valueOf(status));
                if (params.optJSONObject("data") != null)
                    jsonObject.put("extra", params.optJSONObject("data"));
                hc.post(params.optString("url"), jsonObject, new HttpClient.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                    }

                    @Override
                    public void onError(int status) {

                    }
                });
            } catch (Exception e) {
            }
        }
        cb.onError(status);
    }

    /**
     * nextTag skips the prolog and whitespace to reach the root element, and require throws unless
     * that root is VAST. Every Ad child feeds the same creative, so with several Ads the later one
     * overwrites id and other single-value fields.
     */
    private static void parseVast(Creative creative, String vast) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(vast));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "VAST");
        // The loop ends at the root's END_TAG because every child START_TAG is fully consumed by a
        // parse or skip method before next() is called again.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name != null && name.equals("Ad")) {
                // The id attribute must be read here, before parseAd advances the parser past the
                // start tag.
                creative.id = parser.getAttributeValue(null, "id");
                parseAd(creative, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * An Ad holds an InLine or a Wrapper; both write into the same creative.
     */
    private static void parseAd(Creative creative, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Ad");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("InLine")) {
                parseInLine(creative, parser);
            } else if (name != null && name.equals("Wrapper")) {
                // Set before the wrapper body is parsed, so the flag stands even if VASTAdTagURI
                // is missing. In that case sourceName stays null for the next fetch.
                creative.flag = true;
                parseWrapper(creative, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * An inline ad is the final hop; it is the only element whose AdSystem and AdTitle are read.
     */
    private static void parseInLine(Creative creative, XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "InLine");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("AdSystem")) {
                creative.adSystem = readTextElement(parser, "AdSystem");
            } else if (name != null && name.equals("AdTitle")) {
                creative.adTitle = readTextElement(parser, "AdTitle");
            } else if (name != null && name.equals("Impression")) {
                // Impressions are added as trackers with the event name "impression", in document
                // order.
                creative.addTracker(new Tracker2("impression", readTextElement(parser, "Impression")));
            } else if (name != null && name.equals("Creatives")) {
                parseCreatives(creative, parser);
            } else if (name != null && name.equals("Extensions")) {
                parseExtensions(creative, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * A Wrapper contributes impressions, creatives and extensions just like InLine, plus the
     * redirect URL; its AdSystem and AdTitle are skipped.
     */
    private static void parseWrapper(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Wrapper");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Impression")) {
                creative.addTracker(new Tracker2("impression", readTextElement(parser, "Impression")));
            } else if (name != null && name.equals("Creatives")) {
                parseCreatives(creative, parser);
            } else if (name != null && name.equals("VASTAdTagURI")) {
                parseVastAdTagUri(creative, parser);
            } else if (name != null && name.equals("Extensions")) {
                parseExtensions(creative, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseVastAdTagUri(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // This value becomes the URL of the next GET in processResponse.
        creative.sourceName = readTextElement(parser, "VASTAdTagURI");
    }

    private static void parseCreatives(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creatives");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Creative")) {
                // creativeId is overwritten by each Creative element, so the last one wins.
                creative.creativeId = parser.getAttributeValue(null, "id");
                parseCreative(creative, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    private static void parseCreative(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Creative");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Linear")) {
                // Any Linear marks the creative skippable, whether or not a skipoffset attribute
                // exists. Attributes are read before parseLinear moves the parser on.
                creative.skippable = true;
                String skipOffset = parser.getAttributeValue(null, "skipoffset");
                // Without ':' the offset is a percentage; its last character is dropped
                if (skipOffset != null && skipOffset.indexOf(":") < 0) {
                    creative.skipIsPercent = true;
                    // Example: "25%" gives skipOffset 25 with skipIsPercent true. A value like
                    // "00:00:05" goes through parseTimeOffset instead and gives 5000 ms.
                    creative.skipOffset = Long.parseLong(skipOffset.substring(0, skipOffset.length() - 1));
                } else if (skipOffset != null && skipOffset.indexOf(":") >= 0) {
                    creative.skipIsPercent = false;
                    creative.skipOffset = parseTimeOffset(skipOffset);
                }
                parseLinear(creative, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Collects duration, tracking events, media files, ad parameters and click data from one
     * Linear element.
     */
    private static void parseLinear(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Linear");
        while (parser.next() != XmlPullParser.END_TAG) {
            String name = parser.getName();
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (name != null && name.equals("Duration")) {
                // Stored in milliseconds; an unparseable duration becomes 0 instead of failing the
                // parse.
                creative.duration = parseTimeOffset(readTextElement(parser, "Duration"));
            } else if (name != null && name.equals("TrackingEvents")) {
                parseTrackingEvents(creative, parser);
            } else if (name != null && name.equals("MediaFiles")) {
                parseMediaFiles(creative, parser);
            } else if (name != null && name.equals("AdParameters")) {
                creative.adParameters = readTextElement(parser, "AdParameters");
            } else if (name != null && name.equals("VideoClicks")) {
                parseVideoClicks(creative, parser);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Converts "HH:MM:SS[.fff]" to milliseconds; parts past the third are ignored. Example:
     * "01:02:03.500" gives 3600000 + 120000 + 3000 + 500 = 3723500. The digits after the dot are
     * added as a whole number of milliseconds. A value with no colon is read as hours. Any parse
     * error returns 0 and is logged.
     */
    private static long parseTimeOffset(String offset) {
        String[] quadras = offset.split(":");
        long seconds = 0;
        try {
            for (int i = 0; i < Math.min(quadras.length, 3); ++i) {
                switch (i) {
                    case 0: // hrs
                        seconds += 60l * 60l * 1000l * Long.parseLong(quadras[0]);
                        break;
                    case 1: // min
                        seconds += 60l * 1000l * Long.parseLong(quadras[1]);
                        break;
                    case 2: // sec

                        if (quadras[2].indexOf(".") >= 0) {
                            final String[] secAndMill = quadras[2].split("\\.");
                            seconds += 1000l * Long.parseLong(secAndMill[0]) + Long.parseLong(secAndMill[1]);
                        } else {
                            seconds += 1000l * Long.parseLong(quadras[2]);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            seconds = 0;
            Logger.logException(e);
        }
        return seconds;
    }

    /**
     * Each MediaFile is read with readText rather than readTextElement, because its attributes
     * must be taken first and the END_TAG is checked at the end.
     */
    private static void parseMediaFiles(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "MediaFiles");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("MediaFile")) {
                parser.require(XmlPullParser.START_TAG, null, "MediaFile");
                String mediaType = parser.getAttributeValue(null, "type");
                String bitrate = parser.getAttributeValue(null, "bitrate");
                String width = parser.getAttributeValue(null, "width");
                String height = parser.getAttributeValue(null, "height");
                String apiFramework = parser.getAttributeValue(null, "apiFramework");
                // The parser has already decoded one level of entities, so these replacements undo
                // a second level; for example, "&amp;amp;" in the source ends as "&".
                String url = readText(parser).replaceAll("&amp;", "&")
                        .replaceAll("&lt;", "<")
                        .replaceAll("&gt;", ">");
                // Files with no type attribute are dropped. The type is lowercased so that
                // "Video/MP4" still matches the filter.
                if (mediaType != null) {
                    mediaType = mediaType.toLowerCase();
                    if (isSupportedMedia(mediaType, apiFramework)) {
                        creative.mediaFiles.add(new MediaFile(url, mediaType, bitrate, width, height, apiFramework));
                    }
                }
                parser.require(XmlPullParser.END_TAG, null, "MediaFile");
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Only MP4 video, or JavaScript declared with the VPAID API framework (compared ignoring
     * case), is kept.
     */
    private static boolean isSupportedMedia(String mediaType, String apiFramework) {
        return "video/mp4".equals(mediaType) ||
                ("application/javascript".equals(mediaType) && (apiFramework != null && apiFramework.equalsIgnoreCase("VPAID")));
    }

    private static void parseVideoClicks(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name != null && name.equals("ClickThrough")) {
                // ClickThrough is a single value, so the last one wins; each ClickTracking adds a
                // separate "click" tracker.
                creative.redirectUrl = readTextElement(parser, "ClickThrough");
            } else if (name != null && name.equals("ClickTracking")) {
                creative.addTracker(new Tracker2("click", readTextElement(parser, "ClickTracking")));
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Each Tracking element becomes a tracker named by its event attribute; progress events also
     * need an offset.
     */
    private static void parseTrackingEvents(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Tracking")) {
                String event = parser.getAttributeValue(null, "event");
                long offset = 0;
                boolean percent = false;
                boolean progress = false;
                boolean hasOffset = false;
                // A progress offset without ':' is a percentage with its last character dropped
                // ("10%" gives 10). One with ':' is a time in ms ("00:00:10" gives 10000). A
                // missing or empty offset drops the tracker with a warning.
                if (event != null && event.equals("progress")) {
                    progress = true;
                    final String offsetStr = parser.getAttributeValue(null, "offset");
                    if (offsetStr == null || offsetStr.equals(""))
                        hasOffset = false;
                    else {
                        hasOffset = true;
                        if (offsetStr.indexOf(":") < 0) {
                            offset = Long.parseLong(offsetStr.substring(0, offsetStr.length() - 1));
                            percent = true;
                        } else
                            offset = parseTimeOffset(offsetStr);
                    }
                }

                // The URL is read only after all attributes, because readTextElement moves the
                // parser off the start tag.
                final String trackingUrl = readTextElement(parser, "Tracking");
                Tracker2 t2 = new Tracker2(event, trackingUrl);
                if (progress) {
                    if (hasOffset) {
                        t2.isPercent = percent;
                        t2.offset = offset;
                        creative.addTracker(t2);
                    } else
                        Logger.warn("Wrong progress no offset tracking url %s", trackingUrl);
                } else
                    creative.addTracker(t2);
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Precondition: the parser is on START_TAG of tag. On return it is on the matching END_TAG;
     * require throws if the element had child elements in place of plain text.
     */
    private static String readTextElement(XmlPullParser parser, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        String result = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);

        return result;
    }

    /**
     * Returns "" for an empty element. When text is present, nextTag moves on to the closing tag,
     * so both cases leave the parser just past the content.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result.trim();
    }

    /**
     * Counts nesting from the current start tag. Example: on <A><B/></A>, the depth goes 1, 2 (B
     * start), 1 (B end), 0 (A end), stopping on </A> as the loop callers expect.
     */
    private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Each Extension element is turned generically into JSON, since its content is free-form.
     */
    private static void parseExtensions(Creative creative, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Extensions");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("Extension")) {


                // Node paths are built by appending "/" and a name to the parent's getPath().
                // Attributes become child nodes holding their value as text, so in the JSON they
                // sit beside child elements.
                final XmlNode rootTag = new XmlNode("", "Extension");

                int count = parser.getAttributeCount();

                for (int i = 0; i < count; i++) {

                    String attr = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    String attrPath = rootTag.getPath() + "/" + attr;
                    XmlNode attrTag = new XmlNode(attrPath, attr);
                    attrTag.setText(value);
                    rootTag.addChild(attrTag);
                }
                parseExtensionTree(rootTag, parser);
                // parseExtensionTree returns on </Extension>, leaving the outer loop correctly
                // positioned for the next sibling.
                creative.addExtension(toJson(rootTag));
            } else {
                skipElement(parser);
            }
        }
    }

    /**
     * Recurses once per nested START_TAG, and each call returns on the END_TAG that closes its
     * element, which keeps the tree depth matched to the XML. Exceptions are logged and swallowed,
     * so a broken extension yields a partial tree rather than failing the whole parse.
     */
    private static void parseExtensionTree(XmlNode currentTag, XmlPullParser parser) {
        int eventType = -1;
        try {
            do {
                eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    String path = currentTag.getPath() + "/" + name;
                    XmlNode tag = new XmlNode(path, name);
                    currentTag.addChild(tag);

                    int count = parser.getAttributeCount();

                    for (int i = 0; i < count; i++) {

                        String attr = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        String attrPath = tag.getPath() + "/" + attr;
                        XmlNode attrTag = new XmlNode(attrPath, attr);
                        attrTag.setText(value);
                        tag.addChild(attrTag);
                    }

                    parseExtensionTree(tag, parser);
                } else if (eventType == XmlPullParser.TEXT) {
                    // Every TEXT event inside the current element is passed to setText, including
                    // whitespace between child elements.
                    currentTag.setText(parser.getText());
                } else if (eventType == XmlPullParser.END_TAG) {
                    return;
                } else {
                    Logger.debug("unknown xml eventType "+eventType);
                }
            } while (eventType != XmlPullParser.END_DOCUMENT);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Children with a unique name become fields, repeated names become arrays
    private static JSONObject toJson(XmlNode treeNode) {
        // A node's own text goes under "text". A lone child with no children of its own becomes a
        // direct field typed by putValue, and a lone child that has children becomes a nested
        // object. Repeated names become an array of objects, with each leaf value under "text".
        final JSONObject jsonObject = new JSONObject();
        if (treeNode.getText() != null)
            putValue(jsonObject, "text", treeNode.getText());
        try {
            for (ArrayList<XmlNode> nodes : treeNode.childrenByName().values()) {
                if (nodes.size() == 1) {
                    XmlNode node = nodes.get(0);
                    if (node.hasChildren()) {
                        JSONObject child = toJson(node);
                        jsonObject.put(node.getName(), child);
                    } else {
                        putValue(jsonObject, node.getName(), node.getText());
                    }
                } else {
                    final JSONArray jsonArray = new JSONArray();
                    for (XmlNode node : nodes) {
                        jsonArray.put(toJson(node));
                    }
                    jsonObject.put(nodes.get(0).getName(), jsonArray);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return jsonObject;
    }


    /**
     * Stores value as a boolean when it is "true" or "false" in any case. Otherwise it tries an
     * int, then a double, and finally falls back to the string. Example: "42" gives 42, "1.5"
     * gives 1.5, and "3000000000" overflows int and is stored as the double 3.0E9. A null value is
     * stored as "".
     */
    private static void putValue(JSONObject jsonObject, String field, String value) {
        try {
            if (value != null) {
                if (value.equalsIgnoreCase("true")) {
                    jsonObject.put(field, true);
                } else if (value.equalsIgnoreCase("false")) {
                    jsonObject.put(field, false);
                } else {
                    try {
                        int valueInt = Integer.parseInt(value);
                        jsonObject.put(field, valueInt);
                    } catch (NumberFormatException ix) {
                        try {
                            double doubleVal = Double.parseDouble(value);
                            jsonObject.put(field, doubleVal);
                        } catch (NumberFormatException ex) {
                            jsonObject.put(field, value);
                        }
                    }
                }
            } else {
                jsonObject.put(field, "");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
