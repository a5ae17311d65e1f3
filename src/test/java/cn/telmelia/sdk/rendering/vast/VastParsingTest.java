/*
 * Tests VASTParser and VASTController on VAST built from string helpers. inline composes one
 * InLine ad, media one MediaFile, and wrapper a Wrapper whose VASTAdTagURI points at another
 * document; file writes a document to a temporary file so its file: URI can be fetched. parsed
 * parses with a 1280 x 720 screen and asserts result 0 before returning the model. The cases cover
 * wrapper following and merging, error codes, parser reuse, listener routing, media choice by
 * area, duration and skip offset parsing, and companion end cards.
 */
package cn.telmelia.sdk.rendering.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.models.Offer;
import cn.telmelia.sdk.providers.models.OfferRequest;
import cn.telmelia.sdk.rendering.vast.model.EndCardModel;
import cn.telmelia.sdk.rendering.vast.model.VASTAdEvent;
import cn.telmelia.sdk.rendering.vast.model.VASTModel;
import cn.telmelia.sdk.rendering.vast.processor.VASTParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The VAST rules that video loading and playing rest on: wrappers, validation, the media file
 * picked, tracking urls, duration, skip offset and end card.
 */
@RunWith(RobolectricTestRunner.class)
public class VastParsingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Attributes are placed right after "<Linear", so callers pass them with a leading space, as
     * in " skipoffset=...".
     */
    private static String inline(String impression, String linearAttributes, String linearBody, String mediaFiles) {
        return "<VAST version=\"2.0\"><Ad id=\"a\"><InLine>" + impression
                + "<Creatives><Creative><Linear" + linearAttributes + ">" + linearBody
                + "<MediaFiles>" + mediaFiles + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static String media(String type, int width, int height, String url) {
        return "<MediaFile delivery=\"progressive\" type=\"" + type + "\" width=\"" + width + "\" height=\"" + height
                + "\"><![CDATA[" + url + "]]></MediaFile>";
    }

    private static final String IMPRESSION = "<Impression><![CDATA[http://ads.test/imp]]></Impression>";
    private static final String MP4 = media("video/mp4", 640, 360, "http://ads.test/v.mp4");

    private static String wrapper(String uri) {
        // Every wrapper brings its own impression and a start tracking url, and the tests check
        // which of them survive the merge with the inline document.
        return "<VAST version=\"2.0\"><Ad><Wrapper><VASTAdTagURI><![CDATA[" + uri + "]]></VASTAdTagURI>"
                + "<Impression>http://ads.test/wrapper-imp</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">http://ads.test/wrapper-start</Tracking></TrackingEvents></Linear>"
                + "</Creative></Creatives></Wrapper></Ad></VAST>";
    }

    private String file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        // A file: URI, which the parser fetches as an ad tag url just as the wrapper tests need.
        return file.toURI().toString();
    }

    private static VASTModel parsed(String xml) {
        // 1280 x 720 is the screen size that media files are compared against by area.
        VASTParser parser = new VASTParser(1280, 720);
        // The assertion stops the test on any non-zero code, so callers of parsed only ever get
        // the model of a successful parse.
        assertEquals(0, parser.parse(xml));
        return parser.getModel();
    }

    @Test
    public void wrapperIsFollowedAndTrackingUrlsAreJoinedByEvent() throws Exception {
        String tracking = "<TrackingEvents><Tracking event=\"start\">http://ads.test/start</Tracking>"
                + "<Tracking event=\"complete\">http://ads.test/complete</Tracking>"
                + "<Tracking event=\"noSuchEvent\">http://ads.test/other</Tracking>"
                + "<Tracking event=\"midpoint\"> </Tracking></TrackingEvents>";
        String inlineUri = file("inline.xml", inline(IMPRESSION, "", tracking, MP4));

        VASTModel model = parsed(wrapper(inlineUri));

        // Only the inline impression is in the list; the wrapper's impression is not, although the
        // wrapper's start tracking url is kept below.
        assertEquals(Collections.singletonList("http://ads.test/imp"), model.getImpressions());
        assertEquals("http://ads.test/v.mp4", model.getPickedMediaFileURL());
        Map<VASTAdEvent, List<String>> urls = model.getTrackingUrls();
        // The wrapper's url comes first, followed by the inline document's.
        assertEquals(Arrays.asList("http://ads.test/wrapper-start", "http://ads.test/start"), urls.get(VASTAdEvent.START));
        assertEquals(Collections.singletonList("http://ads.test/complete"), urls.get(VASTAdEvent.COMPLETE));
        // Only START and COMPLETE remain: the unknown noSuchEvent is dropped, and so is the
        // midpoint whose url is blank.
        assertEquals(2, urls.size());
    }

    @Test
    public void invalidDocumentsGiveTheirErrorCodes() throws Exception {
        File loop = folder.newFile("loop.xml");
        // The file's wrapper points at the file itself, so the chain never reaches an InLine and
        // the parser stops it with code 6.
        Files.write(loop.toPath(), wrapper(loop.toURI().toString()).getBytes(StandardCharsets.UTF_8));
        VASTParser parser = new VASTParser(1280, 720);

        assertEquals("wrapper chain too deep", 6, parser.parse(wrapper(loop.toURI().toString())));
        // missing.xml is never created, so fetching it fails with code 2.
        assertEquals("wrapper not reachable", 2, new VASTParser(1280, 720).parse(wrapper(folder.getRoot().toURI() + "missing.xml")));
        assertEquals("not xml", 3, new VASTParser(1280, 720).parse("<VAST><Ad>"));
        // An inline without an Impression fails with 5, the same code that is given for a document
        // with no usable media.
        assertEquals("no impression", 5, new VASTParser(1280, 720).parse(inline("", "", "", MP4)));
        assertEquals("no usable media", 5, new VASTParser(1280, 720).parse(inline(IMPRESSION, "", "",
                media("application/x-shockwave-flash", 1280, 720, "http://ads.test/v.swf"))));
        // This parser only saw the looping document, so after that failure it has no model.
        assertNull(parser.getModel());
    }

    @Test
    public void aReusedParserReadsOnlyTheNewDocument() throws Exception {
        VASTParser parser = new VASTParser(1280, 720);
        // The first parse fails on a wrapper that carried a start tracking url; the START check at
        // the end shows that none of it leaks into later documents.
        assertEquals(2, parser.parse(wrapper(folder.getRoot().toURI() + "missing.xml")));
        assertEquals(0, parser.parse(inline(IMPRESSION, "", "", MP4)));

        assertEquals(0, parser.parse(inline(IMPRESSION, "", "", media("video/mp4", 640, 360, "http://ads.test/next.mp4"))));
        assertEquals("http://ads.test/next.mp4", parser.getModel().getPickedMediaFileURL());
        // Neither inline document has tracking, so START is absent, and the model holds only the
        // last document's media file.
        assertNull(parser.getModel().getTrackingUrls().get(VASTAdEvent.START));
    }

    @Test
    public void eachControllerAnswersItsOwnListener() throws Exception {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        VASTController first = controller("first", answers);
        // The second controller shares the queue but must not receive the first one's answer; only
        // "first ready" is expected.
        controller("second", answers);

        first.loadVideoWithData(inline(IMPRESSION, "", "", MP4));
        // poll waits up to 5 seconds and returns null if nothing arrived, which then fails the
        // equality check.
        assertEquals("first ready", answers.poll(5, TimeUnit.SECONDS));
    }

    private static VASTController controller(String name, BlockingQueue<String> answers) {
        // Only the ad type and the name in the second argument are set; every other field is null.
        Offer offer = new Offer(AdType.VIDEO, name, null, null, null, null, null, null, null, null, null, null);
        return new VASTController(RuntimeEnvironment.getApplication(), offer, null, new VASTController.VASTControllerListener() {
            @Override
            public void vastReady(Offer offer, OfferRequest offerRequest) {
                answers.add(name + " ready");
            }

            @Override
            public void vastError(int error) {
                answers.add(name + " error " + error);
            }
        });
    }

    @Test
    public void theUsableMediaFileClosestToTheScreenAreaIsPicked() {
        // Screen area is 1280 * 720 = 921600. The first five files are passed over, even the exact
        // 1280 x 720 match that has an empty url. Of the rest, full-hd is 2073600 (off by
        // 1152000), qhd is 518400 (off by 403200), and vga is 307200 (off by 614400), so qhd wins.
        String files = media("video/mp4", 1280, 720, "")
                + "<MediaFile width=\"1280\" height=\"720\">http://ads.test/untyped.mp4</MediaFile>"
                + media("application/x-shockwave-flash", 1280, 720, "http://ads.test/flash.swf")
                + media("video/mp4", 6000, 720, "http://ads.test/too-wide.mp4")
                + media("video/mp4", 1280, 0, "http://ads.test/no-height.mp4")
                + media("video/mp4", 1920, 1080, "http://ads.test/full-hd.mp4")
                + media("video/webm", 960, 540, "http://ads.test/qhd.webm")
                + media("video/3gpp", 640, 480, "http://ads.test/vga.3gp");

        assertEquals("http://ads.test/qhd.webm", parsed(inline(IMPRESSION, "", "", files)).getPickedMediaFileURL());
    }

    @Test
    public void durationAndSkipOffsetAreRead() {
        VASTModel model = parsed(inline(IMPRESSION, " skipoffset=\"3000\"", "<Duration>00:01:30</Duration>", MP4));
        // 00:01:30 is 90 seconds, or 90000 ms, and skipoffset "3000" is read as a plain number.
        assertEquals(90000, model.getDurationMillis());
        assertEquals(3000, model.getSkipOffset());

        VASTModel unreadable = parsed(inline(IMPRESSION, " skipoffset=\"00:00:05\"", "<Duration>00:00:30.500</Duration>", MP4));
        // Fractional seconds make the duration unreadable, which gives -1. A skipoffset in
        // hh:mm:ss form gives NO_SKIP_OFFSET, and so does a Linear with no skipoffset at all.
        assertEquals(-1, unreadable.getDurationMillis());
        assertEquals(VASTModel.NO_SKIP_OFFSET, unreadable.getSkipOffset());
        assertEquals(VASTModel.NO_SKIP_OFFSET, parsed(inline(IMPRESSION, "", "", MP4)).getSkipOffset());
    }

    @Test
    public void endCardDetailsComeFromTheCompanion() {
        String companion = "<Creative><CompanionAds><Companion><HTMLResource><![CDATA[<p>card</p>]]></HTMLResource>"
                + "<CompanionClickThrough>http://ads.test/card-click</CompanionClickThrough>"
                + "<TrackingEvents><Tracking event=\"creativeView\">http://ads.test/card-view</Tracking></TrackingEvents>"
                + "</Companion></CompanionAds></Creative>";
        // The companion is added as a second Creative by inserting its text just before
        // </Creatives>.
        String xml = inline(IMPRESSION, "", "", MP4).replace("</Creatives>", companion + "</Creatives>");

        EndCardModel card = parsed(xml).getEndCardDetails();
        assertEquals("<p>card</p>", card.getHtmlResource());
        assertEquals("http://ads.test/card-click", card.getClickUrl());
        // The companion's creativeView tracking url becomes the end card's impression url.
        assertEquals("http://ads.test/card-view", card.getImpressionUrl());

        EndCardModel none = parsed(inline(IMPRESSION, "", "", MP4)).getEndCardDetails();
        assertNull(none.getHtmlResource());
        // The two defaults differ: null for the HTML, but an empty string for the impression url.
        assertEquals("", none.getImpressionUrl());
    }
}
