package cn.telmelia.sdk.providers.aitype;

/**
 * The video impression's settings: the size comes from the request, the rest are defaults. The
 * mimes are types that VASTParser accepts.
 */
class Video {
    String w;
    String h;
    int boxingallowed = 1;
    String[] mimes = {"video/mp4", "video/3gpp", "video/webm"};
    int[] protocol = {2, 3, 5, 6};
    int[] companiontype = {2};
    int linearity = 1;
    int maxbitrate = 2000;
    int maxduration = 30;
    int maxextended = 0;
    int minbitrate = 300;
    int minduration = 5;
    int pos = 7;
    int skipmin = 0;
    int skipafter = 5;
}
