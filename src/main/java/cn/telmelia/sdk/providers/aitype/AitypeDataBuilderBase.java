/*
 * Builds the JSON body of an ad bid request from app, device, user and ad-request data.
 * createAdRequestJson is the entry point: it reads this app's package info, wraps the publisher,
 * app, user and device values in small holder objects, and passes them to createRequest.
 * createRequest assembles the root object from one helper per section: app with a nested
 * publisher, device with a nested geo, a one-element impression array, and user. The impression's
 * content depends on the ad type: a banner block for banners and interstitials, a native block, or
 * a video block. The ad type is also kept in a field because createVideo reads it, and that field
 * is set at the start of each createAdRequestJson call.
 */
package cn.telmelia.sdk.providers.aitype;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.telmelia.sdk.events.enums.AdContentType;
import cn.telmelia.sdk.events.enums.AdType;
import cn.telmelia.sdk.providers.AdSize;
import cn.telmelia.sdk.providers.ApplicationId;
import cn.telmelia.sdk.providers.GoogleAdId;
import cn.telmelia.sdk.providers.models.AdRequest;
import cn.telmelia.sdk.providers.models.DeviceConfiguration;
import cn.telmelia.sdk.sainterface.TelmeLia;
import cn.telmelia.sdk.storage.model.LocalUserData;
import cn.telmelia.sdk.utils.PackageFinder;
import cn.telmelia.sdk.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AitypeDataBuilderBase {
    /**
     * Keys written into the request JSON. WIDTH and DEVICE_DISPLAY_WIDTH both hold "w", and HEIGHT
     * and DEVICE_DISPLAY_HEIGHT both hold "h", so the device screen size and the banner or video
     * size are written under the same short keys in different objects.
     */
    private static final String USER_GROUP = "user_group";
    private static final String USER_SERVER_ID = "user_server_id";
    private static final String REQUEST_TIMESTAMP = "request_timestamp";
    private static final String LANGUAGE = "language";
    private static final String PXRATIO = "pxratio";
    private static final String USER_YEAR_OF_BIRTH = "yob";
    private static final String USER_GENDER = "gender";
    private static final String USER_AGENT = "ua";
    private static final String DEVICE_ID = "didsha1";
    private static final String DEVICE_BRAND = "make";
    private static final String DEVICE_MODEL = "model";
    private static final String OS_VERSION = "osv";
    private static final String HWV = "hwv";
    private static final String NETWORK_COUNTRY = "country";
    private static final String VERSION = "ver";
    private static final String CONNECTION_TYPE = "connectiontype";
    private static final String BUNDLE = "bundle";
    private static final String DEVICE_DISPLAY_WIDTH = "w";
    private static final String DEVICE_DISPLAY_HEIGHT = "h";
    private static final String SIM_OPERATOR_NAME = "carrier";
    private static final String SIM_COUNTRY = "mccmnc";
    private static final String PLACEMENT_ID = "placement_id";
    private static final String ID = "id";
    private static final String AD_TYPE = "ad_type";
    private static final String NAME = "name";
    private static final String WIDTH = "w";
    private static final String HEIGHT = "h";
    private static final String STORE_URL = "storeurl";
    private static final String APP = "app";
    private static final String DEVICE = "device";
    private static final String IMPRESSION = "imp";
    private static final String BANNER = "banner";
    private static final String DISPLAYMANAGERVER = "displaymanagerver";
    private static final String INSTL = "instl";
    private static final String OS = "os";
    private static final String DEVICE_TYPE = "devicetype";
    private static final String IP = "ip";
    private static final String LAT = "lat";
    private static final String LON = "lon";
    private static final String GEO = "geo";
    private static final String EXT = "ext";
    private static final String PUBLISHER = "publisher";
    private static final String USER = "user";
    private static final String API = "api";
    private static final String BATTR = "battr";
    private static final String REQUEST = "request";
    private static final String NATIVE = "native";
    private static final String VIDEO = "video";
    private static final String MIMES = "mimes";
    private static final String BOXINGALLOWED = "boxingallowed";
    private static final String LINEARITY = "linearity";
    private static final String MAXDURATION = "maxduration";
    private static final String MAXEXTENDED = "maxextended";
    private static final String MINBITRATE = "minbitrate";
    private static final String MINDURATION = "minduration";
    private static final String POS = "pos";
    private static final String PROTOCOL = "protocol";
    private static final String SKIP = "skip";
    private static final String VIDEO_TYPE = "videotype";
    private static final String SKIPMIN = "skipmin";
    private static final String SKIPAFTER = "skipafter";
    private static final String COMPANIONTYPE = "companiontype";
    private static final String MAXBITRATE = "maxbitrate";
    private static final String IFA = "ifa";

    /**
     * Ad type of the request being built. createAdRequestJson sets it before any helper runs, and
     * createVideo reads it to choose the video type in ext.
     */
    private AdType adType;

    /**
     * Package info may be missing: the version code then falls back to 0 and the app name to null,
     * and createApp leaves the name out. localUserData must not be null because its gender is read
     * directly. The publisher id must parse as a long in createPublisher, otherwise a
     * NumberFormatException escapes instead of a JSONException.
     */
    JSONObject createAdRequestJson(Context context, AdRequest adRequest, String publisherId, String placementId,
                                   String userId, AdType adType, String requestTag, LocalUserData localUserData,
                                   DeviceConfiguration deviceConfiguration) throws JSONException {
        this.adType = adType;
        // Looks up this app's own package; a null result is handled by the checks below.
        PackageInfo packageInfo = PackageFinder.getPackageInfo(context, context.getPackageName());
        int versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        PackageManager pm = context.getPackageManager();
        // The label comes from PackageManager through the package's application info and stays
        // null when there is no package info.
        CharSequence appName = packageInfo == null ? null : pm.getApplicationLabel(packageInfo.applicationInfo);

        Publisher publisher = new Publisher(publisherId);
        App app = new App(context.getPackageName(), appName == null ? null : appName.toString(), versionCode);
        User user = new User(localUserData.getUserGender(), userId);
        DeviceData deviceData = new DeviceData(context, deviceConfiguration);

        return createRequest(adRequest, publisher, app, deviceData, user, adType);
    }

    /**
     * Each section is built first and then nested: the publisher goes inside app, not at the root.
     * The root id is the ad request's own id.
     */
    private JSONObject createRequest(AdRequest adRequest, Publisher publisher, App app, DeviceData deviceData,
                                     User user, AdType adType) throws JSONException {
        JSONObject rootObj = new JSONObject();
        JSONObject appObj = createApp(app);
        JSONObject deviceObj = createDevice(deviceData);
        JSONArray impressionObj = createImpression(adRequest, adType);
        JSONObject userObj = createUser(user);
        JSONObject publisherObj = createPublisher(publisher);

        appObj.put(PUBLISHER, publisherObj);
        // This replaces the "ver" value that createApp wrote from the version code, so the app
        // object sends Native.ver and not the app's version code.
        appObj.put(VERSION, Native.ver);
        rootObj.put(ID, adRequest.getId());
        rootObj.put(APP, appObj);
        rootObj.put(DEVICE, deviceObj);
        rootObj.put(IMPRESSION, impressionObj);
        rootObj.put(USER, userObj);
        return rootObj;
    }

    /**
     * bundle is the package name and id comes from ApplicationId. The name is added only when
     * TextUtils.isEmpty reports false, so both a null label and an empty label are left out.
     */
    private JSONObject createApp(App app) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(BUNDLE, app.getPackageName());
        object.put(VERSION, app.getVersionCode());
        object.put(ID, ApplicationId.get());
        if (!TextUtils.isEmpty(app.getAppName())) {
            object.put(NAME, app.getAppName());
        }
        return object;
    }

    private JSONObject createPublisher(Publisher publisher) throws JSONException {
        JSONObject publisherObject = new JSONObject();
        // The publisher id is sent as a JSON number, so "12345" becomes 12345. A null or
        // non-numeric id makes Long.parseLong throw NumberFormatException, which is not a
        // JSONException and propagates out of createAdRequestJson.
        publisherObject.put(ID, Long.parseLong(publisher.getPublisherId()));
        return publisherObject;
    }

    /**
     * Copies the device values as flat fields, then builds a nested geo object from the country
     * and the coordinates, and finally adds the advertising id.
     */
    private JSONObject createDevice(DeviceData deviceData) throws JSONException {
        JSONObject deviceObject = new JSONObject();
        JSONObject geo = new JSONObject();
        deviceObject.put(DEVICE_TYPE, deviceData.getDeviceType());
        deviceObject.put(CONNECTION_TYPE, deviceData.getConnectionType());
        // The screen size uses the "w" and "h" keys, the same keys the banner block uses for the
        // ad size.
        deviceObject.put(WIDTH, deviceData.getScreenWidth());
        deviceObject.put(HEIGHT, deviceData.getScreenHeight());
        deviceObject.put(SIM_COUNTRY, deviceData.getSimCountry());
        deviceObject.put(HWV, deviceData.getHwv());
        deviceObject.put(SIM_OPERATOR_NAME, deviceData.getCarrier());
        deviceObject.put(LANGUAGE, deviceData.getLanguage());
        deviceObject.put(DEVICE_MODEL, deviceData.getModel());
        deviceObject.put(OS, deviceData.getOs());
        deviceObject.put(OS_VERSION, deviceData.getOsVersion());
        deviceObject.put(PXRATIO, deviceData.getScreenDensity());
        deviceObject.put(DEVICE_BRAND, deviceData.getBrand());
        Geo deviceGeo = deviceData.getGeo();
        // A custom country set on TelmeLia takes precedence over the device's network country.
        // getCustomCountry must not return null.
        if (!TelmeLia.getInstance().getCustomCountry().isEmpty()) {
            geo.put(NETWORK_COUNTRY, TelmeLia.getInstance().getCustomCountry());
        } else {
            geo.put(NETWORK_COUNTRY, deviceGeo.getNetworkCountry());
        }

        double lat = deviceGeo.getLat();
        double lon = deviceGeo.getLon();
        // Coordinates are added unless both are zero (no location); otherwise geo carries only the
        // country.
        if (lat != 0 || lon != 0) {
            geo.put(LAT, lat);
            geo.put(LON, lon);
        }

        deviceObject.put(GEO, geo);
        String googleAdId = GoogleAdId.getGoogleAdId();
        // ifa is always present: it holds the advertising id, or "" when StringUtils reports that
        // id as empty.
        deviceObject.put(IFA, !StringUtils.isEmpty(googleAdId) ? googleAdId : "");
        return deviceObject;
    }

    /**
     * The returned array always holds exactly one impression object. Banners and interstitials get
     * a banner block, native gets createNative, and video and rewarded video get createVideo. Any
     * other type gets only displaymanagerver and instl.
     */
    private JSONArray createImpression(AdRequest adRequest, AdType adType) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();
        if (adType == AdType.BANNER || adType == AdType.INTERSTITIAL) {
            String w = adRequest.getAdSize().getWidth();
            String h = adRequest.getAdSize().getHeight();
            JSONObject banner = new JSONObject();
            // Width and height go in as the strings AdSize returns, not as numbers.
            banner.put(WIDTH, w);
            banner.put(HEIGHT, h);
            object.put(BANNER, banner);
            // Playable content adds the content type's battr list to the banner block; other
            // content types send no battr here.
            if (AdContentType.PLAYABLE.equals(adRequest.getAdContentType())) {
                JSONArray battr = new JSONArray();
                for (String s : adRequest.getAdContentType().getBattrValue()) {
                    battr.put(s);
                }
                banner.put(BATTR, battr);
            }

        } else if (adType == AdType.NATIVE) {
            JSONObject nativeAd = createNative();
            object.put(NATIVE, nativeAd);
        } else if (AdType.VIDEO.equals(adType) || AdType.REWARDED_VIDEO.equals(adType)) {
            JSONObject video = createVideo(adRequest.getAdSize());
            object.put(VIDEO, video);
        }
        // displaymanagerver is the string "1", not the number.
        object.put(DISPLAYMANAGERVER, String.valueOf(1));
        // instl is 1 only for interstitials. The check after it forces 0 for playable content, so
        // a playable interstitial is sent with instl 0 and a banner block that carries battr.
        object.put(INSTL, adType == AdType.INTERSTITIAL ? 1 : 0);
        if (AdContentType.PLAYABLE.equals(adRequest.getAdContentType())) {
            object.put(INSTL, 0);
        }
        jsonArray.put(object);
        return jsonArray;
    }

    private JSONObject createSegment(String segmentId) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ID, segmentId);
        return object;
    }

    /**
     * The user id is always written. Gender is added only when its JSON parameter value is
     * non-empty, and year of birth only when it is above 0, so an unknown year stored as 0 is left
     * out.
     */
    private JSONObject createUser(User user) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ID, user.getId());
        String gender = user.getGender().getJsonParamValue();
        if (!TextUtils.isEmpty(gender)) {
            object.put(USER_GENDER, gender);
        }
        int fourDigitYearOfBirth = user.getFourDigitYearOfBirth();
        if (fourDigitYearOfBirth > 0) {
            object.put(USER_YEAR_OF_BIRTH, fourDigitYearOfBirth);
        }
        return object;
    }

    /**
     * Copies the api and battr values from Native into new JSON arrays. Native.request is put as
     * it is.
     */
    private JSONObject createNative() throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray api = new JSONArray();
        JSONArray battr = new JSONArray();
        for (String apiVal : Native.api) {
            api.put(apiVal);
        }
        for (String battrVal : Native.battr) {
            battr.put(battrVal);
        }
        object.put(API, api);
        object.put(BATTR, battr);
        object.put(REQUEST, Native.request);
        return object;
    }

    /**
     * Only the width and height come from the ad size. Every other video field keeps the default
     * value of a new Video holder.
     */
    private JSONObject createVideo(AdSize adSize) throws JSONException {
        Video video = new Video();
        video.w = adSize.getWidth();
        video.h = adSize.getHeight();
        JSONObject object = new JSONObject();
        JSONArray mimes = new JSONArray();
        JSONArray companiontype = new JSONArray();
        JSONArray protocol = new JSONArray();
        object.put(BOXINGALLOWED, video.boxingallowed);
        for (String mime : video.mimes) {
            mimes.put(mime);
        }
        // protocol and companiontype are int arrays and go out as JSON numbers, while mimes go out
        // as strings.
        for (int i : video.protocol) {
            protocol.put(i);
        }
        for (int i : video.companiontype) {
            companiontype.put(i);
        }

        object.put(MIMES, mimes);
        JSONObject ext = new JSONObject();
        // skip is always the string "0".
        ext.put(SKIP, "0");
        // This reads the adType field, not a parameter, so it depends on createAdRequestJson
        // having set that field earlier in the same call. Every type except REWARDED_VIDEO gets an
        // empty videotype.
        if (AdType.REWARDED_VIDEO.equals(adType)) {
            ext.put(VIDEO_TYPE, "rewarded");
        } else {
            ext.put(VIDEO_TYPE, "");
        }
        object.put(EXT, ext);
        object.put(WIDTH, video.w);
        object.put(HEIGHT, video.h);
        object.put(LINEARITY, video.linearity);
        object.put(MAXBITRATE, video.maxbitrate);
        object.put(MAXDURATION, video.maxduration);
        object.put(MAXEXTENDED, video.maxextended);
        object.put(MINBITRATE, video.minbitrate);
        object.put(MINDURATION, video.minduration);
        object.put(POS, video.pos);
        object.put(PROTOCOL, protocol);
        object.put(COMPANIONTYPE, companiontype);
        object.put(SKIPMIN, video.skipmin);
        object.put(SKIPAFTER, video.skipafter);
        return object;
    }
}
