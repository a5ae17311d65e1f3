/*
 * Answers queries about one VAST response held as a DOM Document, running XPath expressions
 * against it each time a getter is called. The collection getters return an empty collection when
 * nothing matches and null when evaluation or conversion throws, so callers must tell the two
 * apart. The only other state is the picked media file URL, which is set from outside;
 * VASTController rejects a model that lacks it. Java serialization stores the transient document
 * as an XML string after the default fields and parses it back on read.
 */
package cn.telmelia.sdk.rendering.vast.model;

import android.text.TextUtils;

import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.utils.StringUtils;
import cn.telmelia.sdk.utils.XmlUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a parsed VAST document and exposes the media files, tracking urls, clicks and other
 * details contained in it.
 */
public class VASTModel implements Serializable {

    /**
     * XPath query definitions
     */
    private final static String MEDIA_FILE_XPATH = "//MediaFile";
    /**
     * Descendant paths like this one match the element at any depth, so Duration nodes from every
     * Ad and wrapper level are candidates.
     */
    private final static String DURATION_XPATH = "//Duration";
    private final static String LINEAR = "//Linear";
    private final static String VIDEO_CLICKS_XPATH = "//VideoClicks";
    /**
     * This is an absolute path, so it matches only Impression elements of InLine ads directly
     * under a VASTS/VAST root, not those inside Wrapper ads.
     */
    private final static String IMPRESSION_XPATH = "/VASTS/VAST/Ad/InLine/Impression";
    private final static String ERROR_URL_XPATH = "//Error";


    /**
     * Both end card paths match Companion elements at any depth; getEndCardDetails reads only the
     * first node that each one returns.
     */
    private static final String END_CARD_CLICK_URL_XPATH = "//Creatives/Creative/CompanionAds/Companion" +
            "/CompanionClickThrough";
    private static final String END_CARD_IMPRESSION_XPATH = "//Creatives/Creative/CompanionAds/Companion" +
            "/TrackingEvents/Tracking";

    /**
     * The absolute tracking paths assume a VASTS root element that holds VAST children.
     */
    private static final String INLINE_LINEAR_TRACKING_XPATH = "/VASTS/VAST/Ad/InLine/Creatives/Creative/Linear/TrackingEvents/Tracking";
    private static final String INLINE_NON_LINEAR_TRACKING_XPATH = "/VASTS/VAST/Ad/InLine/Creatives/Creative/NonLinearAds/TrackingEvents/Tracking";
    private static final String WRAPPER_LINEAR_TRACKING_XPATH = "/VASTS/VAST/Ad/Wrapper/Creatives/Creative/Linear/TrackingEvents/Tracking";
    private static final String WRAPPER_COMPANION_TRACKING_XPATH = "/VASTS/VAST/Ad/Wrapper/Creatives/Creative/CompanionAds/Companion/TrackingEvents/Tracking";
    private static final String WRAPPER_NON_LINEAR_TRACKING_XPATH = "/VASTS/VAST/Ad/Wrapper/Creatives/Creative/NonLinearAds/TrackingEvents/Tracking";
    /**
     * XPath union of the five paths above; companion tracking is taken only under Wrapper ads, and
     * nodes outside these paths never reach getTrackingUrls.
     */
    private static final String COMBINED_TRACKING_XPATH =
            INLINE_LINEAR_TRACKING_XPATH + "|" +
                    INLINE_NON_LINEAR_TRACKING_XPATH + "|" +
                    WRAPPER_COMPANION_TRACKING_XPATH + "|" +
                    WRAPPER_LINEAR_TRACKING_XPATH + "|" +
                    WRAPPER_NON_LINEAR_TRACKING_XPATH;

    /**
     * Serialization
     */
    private static final long serialVersionUID = 0;

    /**
     * static skip-offset related definitions
     */
    public static final long NO_SKIP_OFFSET = -1, SKIP_OFFSET_DEFAULT = 5000;

    /**
     * Parsed VAST document
     */
    private transient Document _vastDocument;

    /**
     * Field for saving picked URL
     */
    private String pickedMediaFileURL = null;

    /**
     * Constructor called during parsing.
     *
     * @param vastDocument The {@link org.w3c.dom.Document} representing the entire VAST response.
     */
    public VASTModel(Document vastDocument) {
        // The document is kept as is; every getter below runs fresh XPath queries against it on
        // each call, so no result is cached.
        _vastDocument = vastDocument;
    }

    /**
     * Return {@link #_vastDocument}
     */
    public Document getVastDocument() {
        return _vastDocument;
    }

    /**
     * Returns a map containing urls to be tracked against an event
     *
     * @return the map, or null on a parsing error
     */
    public Map<VASTAdEvent, List<String>> getTrackingUrls() {
        // Maps each recognised event to its URLs in the order the node-set yields them, keeping
        // duplicates; for example, two start trackers give START mapped to the list [a, b].
        HashMap<VASTAdEvent, List<String>> urlsMap = new HashMap<>();

        final XPath xpath = XPathFactory.newInstance().newXPath();
        // These counters only feed the error log, where they show how far the loop got before an
        // exception.
        int totalNodes = 0, validUrls = 0;
        int parsed = 0;
        try {
            NodeList nodeList = (NodeList) xpath.evaluate(COMBINED_TRACKING_XPATH, _vastDocument,
                    XPathConstants.NODESET);
            if (null != nodeList) {
                totalNodes = nodeList.getLength();
                for (; parsed < totalNodes; parsed++) {
                    Node node = nodeList.item(parsed);
                    NamedNodeMap eventAttr = node.getAttributes();
                    // A Tracking node without an event attribute makes getNamedItem return null;
                    // the resulting NullPointerException lands in the catch, and the whole map is
                    // discarded as null.
                    String eventName = eventAttr.getNamedItem("event").getNodeValue();
                    // Names are matched case-sensitively against the enum's strings, so "Start"
                    // does not resolve to START.
                    VASTAdEvent adEvent = VASTAdEvent.getByName(eventName);
                    if (null == adEvent) {
                        Logger.e("unsupported vast event - no vastAdEvent matching [" + eventName + "] " +
                                "was found");
                        continue;
                    }
                    String vastTrackingUrl = XmlUtils.getNodeValue(node);
                    if (TextUtils.isEmpty(vastTrackingUrl)) {
                        Logger.e("skipping tracking node with empty tracking url, node=" + node);
                        continue;
                    }

                    // A list is created only when an event gets its first valid URL, so events
                    // without one have no key rather than an empty list.
                    List<String> vastTrackingUrls = urlsMap.get(adEvent);
                    if (null == vastTrackingUrls) {
                        vastTrackingUrls = new ArrayList<>();
                    }
                    vastTrackingUrls.add(vastTrackingUrl);
                    urlsMap.put(adEvent, vastTrackingUrls);
                    validUrls++;
                }
            }
        } catch (Exception e) {
            Logger.e("error while parsing tracking urls, totalNodes=" + totalNodes + ", " +
                    "validUrls=" + validUrls + ", parsed=" + parsed, e);
            return null;
        }
        return urlsMap;
    }

    /**
     * This method is used to get all the {@link MediaFile} instances available.
     *
     * @return A {@link List} of {@link MediaFile} instances
     */
    public List<MediaFile> getMediaFiles() {
        // Builds one MediaFile for each MediaFile element at any depth, in node-set order.
        ArrayList<MediaFile> mediaFileList = new ArrayList<MediaFile>();
        XPath xpath = XPathFactory.newInstance().newXPath();

        try {

            NodeList nodeList = (NodeList) xpath.evaluate(MEDIA_FILE_XPATH, _vastDocument,
                    XPathConstants.NODESET);
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);

                    MediaFile mFile = new MediaFile();

                    String nodeValue = XmlUtils.getNodeValue(node);
                    mFile.setValue(nodeValue);

                    NamedNodeMap attrs = node.getAttributes();
                    Node attr = attrs.getNamedItem("id");
                    mFile.setId(attr == null ? null : attr.getNodeValue());

                    attr = attrs.getNamedItem("width");
                    // A missing numeric attribute becomes -1. A value that is present but not an
                    // integer, such as width 640px, throws NumberFormatException and discards the
                    // whole list as null.
                    mFile.setWidth(attr == null ? -1 : Integer.parseInt(attr.getNodeValue()));

                    attr = attrs.getNamedItem("height");
                    mFile.setHeight(attr == null ? -1 : Integer.parseInt(attr.getNodeValue()));

                    attr = attrs.getNamedItem("bitrate");
                    mFile.setBitrate(attr == null ? -1 : Integer.parseInt(attr.getNodeValue()));

                    attr = attrs.getNamedItem("apiFramework");
                    mFile.setApiFramework(attr == null ? null : attr.getNodeValue());

                    attr = attrs.getNamedItem("delivery");
                    mFile.setDelivery(attr == null ? null : attr.getNodeValue());

                    attr = attrs.getNamedItem("maintainAspectRatio");
                    // Boolean.valueOf yields true only for "true" in any letter case, so "1" or
                    // "yes" become false, while a missing attribute stays null.
                    mFile.setMaintainAspectRatio(attr == null ? null : Boolean.valueOf(attr
                            .getNodeValue()));

                    attr = attrs.getNamedItem("scalable");
                    mFile.setScalable(attr == null ? null : Boolean.valueOf(attr.getNodeValue()));

                    attr = attrs.getNamedItem("type");
                    mFile.setType(attr == null ? null : attr.getNodeValue());

                    mediaFileList.add(mFile);
                }
            }
        } catch (Exception e) {
            // Only the document is logged here, not the exception.
            Logger.e("error parsing media files, document=" + _vastDocument);
            return null;
        }

        return mediaFileList;
    }

    /**
     * Gets the duration of the VAST video in SMPTE format
     *
     * @return the first non-empty SMPTE duration, or null
     */
    public String getDuration() {
        // Returns the text of the first Duration node in node-set order that is non-empty; empty
        // ones are skipped, and null means either nothing matched or evaluation failed.
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            NodeList nodeList = (NodeList) xpath.evaluate(DURATION_XPATH, _vastDocument,
                    XPathConstants.NODESET);
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    String duration = XmlUtils.getNodeValue(node);
                    if (!TextUtils.isEmpty(duration)) {
                        return duration;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("error getting duration from document, doc=" + _vastDocument, e);
            return null;
        }
        return null;
    }

    /**
     * Gets the duration of the VAST video in milliseconds
     *
     * @return Duration in milliseconds or -1 if unknown
     */
    public long getDurationMillis() {
        try {
            String durationString = getDuration();

            if (StringUtils.isEmpty(durationString))
                return -1;

            // Expects HH:MM:SS; for example "00:01:30" gives 0 + 60000 + 30000 = 90000
            // milliseconds, and any fields after the third are ignored.
            String[] durationSplit = durationString.split(":");
            long duration = Long.parseLong(durationSplit[0]) * 60 * 60 * 1000 +
                    Long.parseLong(durationSplit[1]) * 60 * 1000 +
                    Long.parseLong(durationSplit[2]) * 1000;

            return duration;
        } catch (ArrayIndexOutOfBoundsException exception) {
        } catch (NullPointerException exception) {
        } catch (NumberFormatException exception) {
        }

        // Reached when the string has fewer than three fields or a field is not a plain integer;
        // for example, seconds written as "30.500" fail Long.parseLong, so fractional durations
        // give -1.
        return -1;
    }

    /**
     * Gets the skip-offset for determining how long before the skip button is displayed.
     *
     * @return Returns the skip-offset or NO_SKIP_OFFSET if unknown.
     */
    public long getSkipOffset() {
        // Only the first Linear node is read. A missing node or a missing skipoffset attribute
        // throws, giving NO_SKIP_OFFSET.
        XPath xpath = XPathFactory.newInstance().newXPath();

        String skipoffset = null;
        long modelSkipOffset = 0;
        try {
            Node node = (Node) xpath.evaluate(LINEAR, _vastDocument, XPathConstants.NODE);

            NamedNodeMap attr = node.getAttributes();
            Node attrb = attr.getNamedItem("skipoffset");
            skipoffset = attrb.getNodeValue();

            // An empty attribute returns NO_SKIP_OFFSET without logging, unlike the thrown cases.
            if (StringUtils.isEmpty(skipoffset)) {
                return NO_SKIP_OFFSET;
            }

            // The attribute must be a plain integer; forms such as "00:00:05" or "10%" fail
            // parseLong and yield NO_SKIP_OFFSET through the catch, and an explicit -1 cannot be
            // told apart from NO_SKIP_OFFSET.
            modelSkipOffset = Long.parseLong(skipoffset);
        } catch (Exception e) {
            Logger.e("error getting skipoffset from document, doc=" + _vastDocument, e);
            return NO_SKIP_OFFSET;
        }

        return modelSkipOffset;
    }

    /**
     * Gets the VideoClicks, which consists of
     * (1) Click Through
     * (2) Click Tracking
     * (3) Custom Clicks
     * encapsulated within {@link VideoClicks}.
     *
     * @return The encapsulated {@link VideoClicks} object
     */
    public VideoClicks getVideoClicks() {
        // Children of every VideoClicks element are merged into one object. Tracking and custom
        // clicks accumulate across all of them, while each ClickThrough overwrites the previous
        // one, so the last one in node-set order wins.
        VideoClicks vClicks = new VideoClicks();

        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            NodeList nodeList = (NodeList) xpath.evaluate(VIDEO_CLICKS_XPATH, _vastDocument,
                    XPathConstants.NODESET);
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);

                    NodeList subNodeList = node.getChildNodes();
                    for (int j = 0; j < subNodeList.getLength(); j++) {
                        Node subNode = subNodeList.item(j);

                        // Only direct children are inspected. Whitespace text nodes are named
                        // "#text" and match none of the three names, which are compared
                        // case-insensitively.
                        String subNodeName = subNode.getNodeName();

                        if (subNodeName.equalsIgnoreCase("ClickTracking")) {
                            vClicks.getClickTracking().add(XmlUtils.getNodeValue(subNode));
                        } else if (subNodeName.equalsIgnoreCase("ClickThrough")) {
                            vClicks.setClickThrough(XmlUtils.getNodeValue(subNode));
                        } else if (subNodeName.equalsIgnoreCase("CustomClick")) {
                            vClicks.getCustomClick().add(XmlUtils.getNodeValue(subNode));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("error getting video clicks from document, doc=" + _vastDocument, e);
            return null;
        }
        return vClicks;
    }


    /**
     * Get impression urls
     */
    public List<String> getImpressions() {
        return getListFromXPath(IMPRESSION_XPATH);
    }

    /**
     * Gets error urls
     */
    public List<String> getErrorUrl() {
        // //Error matches Error elements at any depth, in wrapper and inline ads alike.
        return getListFromXPath(ERROR_URL_XPATH);
    }

    /**
     * Helper method for getting a list of URLs from an XPath string
     *
     * @param xPath an XPath string for pulling a list from {@link #_vastDocument}.
     * @return a List of String containing the results of the XPath or null.
     */
    private List<String> getListFromXPath(String xPath) {
        // An empty list means nothing matched; null means the XPath evaluation or a node read
        // threw.
        ArrayList<String> list = new ArrayList<>();
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            NodeList nodeList = (NodeList) xpath.evaluate(xPath, _vastDocument, XPathConstants.NODESET);
            if (nodeList != null) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Values are added without an emptiness check, unlike in getDuration and
                    // getTrackingUrls.
                    list.add(XmlUtils.getNodeValue(nodeList.item(i)));
                }
            }
        } catch (Exception e) {
            Logger.e("error parsing list from document, xpath=" + xPath + ", doc=" + _vastDocument, e);
            return null;
        }
        return list;
    }

    /**
     * {@link #_vastDocument} is transient, so it is written as a String.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default fields (pickedMediaFileURL) are written first and the XML string after them;
        // readObject reads them back in the same order.
        out.defaultWriteObject();
        String docString = XmlUtils.xmlDocumentToString(_vastDocument);
        out.writeObject(docString);
    }

    /**
     * {@link #_vastDocument} is transient, so it is rebuilt from the written String.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        String docString = (String) in.readObject();
        _vastDocument = XmlUtils.stringToDocument(docString);
    }


    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    /**
     * VASTController treats a model whose picked URL is still null after parsing as a
     * post-validation failure.
     */
    public void setPickedMediaFileURL(String pickedMediaFileURL) {
        this.pickedMediaFileURL = pickedMediaFileURL;
    }

    /**
     * Gets the end card information of the companion ad
     *
     * @return The encapsulated {@link EndCardModel} object
     */
    public EndCardModel getEndCardDetails() {
        // Each XPath query is evaluated as a single NODE, so only the first match is taken.
        // HTMLResource is searched at any depth, and the impression URL comes from the first
        // Companion Tracking node, whatever its event attribute.
        try {
            final XPath xpath = XPathFactory.newInstance().newXPath();
            final String endCardHtmlUrl = XmlUtils.getNodeValue((Node) xpath.evaluate("//HTMLResource",
                    _vastDocument, XPathConstants.NODE));
            final String endCardClickUrl = XmlUtils.getNodeValue((Node) xpath.evaluate(END_CARD_CLICK_URL_XPATH, _vastDocument,
                    XPathConstants.NODE));
            final String endCardImpressionUrl = XmlUtils.getNodeValue((Node) xpath.evaluate(END_CARD_IMPRESSION_XPATH, _vastDocument,
                    XPathConstants.NODE));
            // EndCardModel turns an empty impression URL into an empty string; the other two
            // values are stored as returned.
            return new EndCardModel(endCardHtmlUrl, endCardClickUrl, endCardImpressionUrl);

        } catch (Exception e) {
            // Any failure returns null instead of a model, so callers must handle a missing end
            // card.
            e.printStackTrace();
            Logger.e("error getting end card information, doc=" + _vastDocument, e);
            return null;
        }

    }
}
