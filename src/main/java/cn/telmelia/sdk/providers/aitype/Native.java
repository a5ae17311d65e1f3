package cn.telmelia.sdk.providers.aitype;

/**
 * The native impression's settings. The request asks for the assets in the order that
 * AitypeFeedResponseFactory reads them back: 0 call to action, 1 title, 2 main image, 3 icon,
 * 4 description.
 */
class Native {
    static final String ver = "1.2";
    static final String[] api = {"3", "5"};
    static final String[] battr = {"1", "2"};
    static final String request = "{\"ver\":\"1.2\",\"assets\":["
            + "{\"id\":0,\"required\":1,\"data\":{\"type\":12,\"len\":15}},"
            + "{\"id\":1,\"required\":1,\"title\":{\"len\":25}},"
            + "{\"id\":2,\"required\":1,\"img\":{\"type\":3,\"wmin\":300,\"hmin\":157}},"
            + "{\"id\":3,\"required\":1,\"img\":{\"type\":1,\"wmin\":50,\"hmin\":50}},"
            + "{\"id\":4,\"required\":1,\"data\":{\"type\":2,\"len\":90}}]}";
}
