/*
 * Turns VAST XML into a VASTModel and picks one media file to play. parse passes the input to
 * processUri, which parses each document, appends its first VAST element to a shared text buffer
 * and follows the first ad tag URI recursively, up to a fixed depth. The buffered elements are
 * then wrapped in one root and reparsed into a single document. The model is built from that
 * document and checked for impressions, and pickVideo chooses the valid media file whose area is
 * closest to the display area. Each parse call resets the buffer and the model, so calls on one
 * instance must not overlap.
 */
package cn.telmelia.sdk.rendering.vast.processor;

import android.text.TextUtils;

import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.rendering.vast.VASTController;
import cn.telmelia.sdk.rendering.vast.model.MediaFile;
import cn.telmelia.sdk.rendering.vast.model.VASTElement;
import cn.telmelia.sdk.rendering.vast.model.VASTModel;
import cn.telmelia.sdk.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class VASTParser {

    /**
     * String.matches needs the whole type to match, and (?i) applies only to the subtype names
     * after it, so the "video/" prefix stays case-sensitive. For example, "video/mp4" and
     * "video/x-MATROSKA" match, while "Video/mp4" and "video/mp4; codecs=x" do not.
     */
    private static final String SUPPORTED_VIDEO_TYPE_REGEX = "video/.*(?i)(mp4|3gpp|mp2t|webm|matroska|flv)";
    /**
     * Counts parsed documents along a wrapper chain: depths 0 to 9 are parsed, and a tenth wrapper
     * hop returns ERROR_EXCEEDED_WRAPPER_LIMIT.
     */
    private static final int MAX_VAST_DEPTH = 10;
    /**
     * These are inclusive upper bounds on a media file's declared size; pickVideo also requires
     * width and height to be at least 1.
     */
    private static final int MAX_VIDEO_WIDTH = 5000;
    private static final int MAX_VIDEO_HEIGHT = 5000;

    /**
     * Holds the serialized VAST element of each document along a wrapper chain, outermost first;
     * wrapMergedVastDocWithVasts wraps it in place.
     */
    private final StringBuilder docBuilder = new StringBuilder(500);
    /**
     * Stays null when parsing fails before the merged document is read, but a model that later
     * fails validation or media selection remains set.
     */
    private VASTModel model;
    /**
     * The area of the current display.
     */
    private final int displaySize;

    public VASTParser(int width, int height) {
        // pickVideo compares each file's area against this value; a 1080 by 1920 display gives
        // 2,073,600.
        displaySize = width * height;
    }

    public VASTModel getModel() {
        return model;
    }

    /**
     * Parses the VAST xml data, following wrapper ad tag uris.
     * @param xmlData the VAST xml
     * @return 0 on success, otherwise an error code
     */
    public int parse(String xmlData) {
        // Cleared first so getModel() returns null after any failed parse, and so no earlier
        // document stays in the merged text.
        model = null;
        docBuilder.setLength(0);
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(xmlData.getBytes(Charset.defaultCharset().name()));
            //recursively parse uri's and build the data into docBuilder
            int status = processUri(is, 0);
            // Error codes from any level of the wrapper chain are returned here unchanged.
            if (status != VASTController.ERROR_NONE) {
                return status;
            }
            // A reparse is needed because the buffer holds several VAST elements back to back, and
            // they only form one document once wrapped.
            Document doc = wrapMergedVastDocWithVasts();
            if (doc == null) {
                return VASTController.ERROR_XML_PARSE;
            }
            model = new VASTModel(doc);
            if (!validateModel(model)) {
                return VASTController.ERROR_POST_VALIDATION;
            }
            //pick mediaFile
            MediaFile mediaFile = pickVideo(model);
            if (mediaFile == null) {
                Logger.e("invalid vast - no valid mediaFile found");
                return VASTController.ERROR_POST_VALIDATION;
            }
            // Only the chosen file's URL is stored in the model; nothing is downloaded here.
            model.setPickedMediaFileURL(mediaFile.getValue());
            return VASTController.ERROR_NONE;
        } catch (Throwable throwable) {
            Logger.e("error parsing xmlData, data=" + xmlData, throwable);
            return VASTController.ERROR_XML_PARSE;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks that the model has at least one impression.
     */
    private boolean validateModel(VASTModel model) {
        List<String> impressions = model.getImpressions();
        if (impressions == null || impressions.size() == 0) {
            Logger.e("invalid vast - got vast with no impression values");
            return false;
        }
        return true;
    }

    private int processUri(InputStream is, int currentDepth) {
        // The depth is checked before parsing, so the caller has already opened the stream at the
        // rejected level, but it is never read.
        if (currentDepth >= MAX_VAST_DEPTH) {
            Logger.e("VAST wrapping exceeded max depth of " + MAX_VAST_DEPTH + ".");
            return VASTController.ERROR_EXCEEDED_WRAPPER_LIMIT;
        }
        Document doc = createDoc(is);
        if (doc == null) {
            return VASTController.ERROR_XML_PARSE;
        }
        // The document is appended before its wrapper URI is followed, so the buffer runs from the
        // outermost wrapper down to the inline ad.
        appendDocument(doc);
        NodeList tags = doc.getElementsByTagName(VASTElement.VAST_AD_TAG_URI.getValue());
        if ((tags == null) || (tags.getLength() == 0)) {
            return VASTController.ERROR_NONE;
        }
        // Only the first ad tag URI in a document is followed; any others are ignored.
        Node node = tags.item(0);
        String uri = XmlUtils.getNodeValue(node);
        InputStream inputStream = null;
        try {
            URL url = new URL(uri);
            inputStream = url.openStream();
            // The nested call's status is returned as is, and the finally block then closes the
            // stream this level opened, after the deeper levels have closed theirs.
            return processUri(inputStream, currentDepth + 1);
        } catch (Exception exception) {
            Logger.e("error opening inputStream for node, uri=" + uri, exception);
            return VASTController.ERROR_XML_OPEN_OR_READ;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Document wrapMergedVastDocWithVasts() {
        // This changes the shared buffer in place; parse clears it before the next use.
        docBuilder.insert(0, "<VASTS>");
        docBuilder.append("</VASTS>");
        String data = docBuilder.toString();
        return XmlUtils.stringToDocument(data);
    }

    private Document createDoc(InputStream is) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entity and DTD loading is switched off on the factory before the builder is
            // made, because feature settings only apply to builders created afterwards.
            disableExternalEntities(dbf);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            return doc;
        } catch (Exception exception) {
            Logger.e(exception.getMessage(), exception);
            return null;
        }
    }

    // not every parser implementation supports these features, so failures are ignored
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception ignored) {
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception ignored) {
        }
    }

    private void appendDocument(Document document) {
        // Only the first VAST element is kept, and it is turned back into text so that all levels
        // can be merged in one buffer.
        NodeList nodeList = document.getElementsByTagName("VAST");
        Node node = nodeList.item(0);
        docBuilder.append(XmlUtils.xmlDocumentToString(node));
    }

    /**
     * Tries to pick the most appropriate video out of the current model.
     * Returns null if it doesn't support any of the returned videos.
     */
    private MediaFile pickVideo(VASTModel model) {
        List<MediaFile> list = model.getMediaFiles();
        if (list == null || list.isEmpty()) {
            Logger.e("invalid vast - got vast with no media files");
            return null;
        }
        // filter out unsupported files
        List<MediaFile> validMediaFiles = new LinkedList<MediaFile>();
        // The checks run in order, so a rejected file is logged once, for the first check it
        // fails.
        for (MediaFile mediaFile : list) {
            // filter out files with no url
            if (TextUtils.isEmpty(mediaFile.getValue())) {
                Logger.e("ignoring VAST mediaFile with no url, file=" + mediaFile);
                continue;
            }
            // filter out files with no type
            String type = mediaFile.getType();
            if (TextUtils.isEmpty(type)) {
                Logger.e("ignoring VAST mediaFile with no type, file=" + mediaFile);
                continue;
            }
            // filter out files without a compatible type
            if (!type.matches(SUPPORTED_VIDEO_TYPE_REGEX)) {
                Logger.e("ignoring VAST mediaFile with unsupported type, file=" + mediaFile);
                continue;
            }
            // filter out files without a valid width
            int width = mediaFile.getWidth();
            if (width < 1 || width > MAX_VIDEO_WIDTH) {
                Logger.e("ignoring VAST mediaFile with invalid width, file=" + mediaFile);
                continue;
            }
            // filter out files without a valid height
            int height = mediaFile.getHeight();
            if (height < 1 || height > MAX_VIDEO_HEIGHT) {
                Logger.e("ignoring VAST mediaFile with invalid height, file=" + mediaFile);
                continue;
            }
            validMediaFiles.add(mediaFile);
        }
        if (validMediaFiles.isEmpty()) {
            Logger.e("got vast with no valid media files, total files=" + list.size());
            return null;
        }

        // find the best file
        MediaFile best = null;
        int minDistance = Integer.MAX_VALUE;
        for (MediaFile file : validMediaFiles) {
            // On a 2,073,600 display area, a file whose area is 921,600 is 1,152,000 away and one
            // of 2,073,600 is 0 away, so the second file wins.
            int distance = Math.abs(displaySize - file.getArea());
            // Strict less-than keeps the earlier file on a tie, so list order decides between
            // equal distances.
            if (distance < minDistance) {
                minDistance = distance;
                best = file;
            }
        }
        return best;
    }

}
