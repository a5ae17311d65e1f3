/*
 * Parses a VAST XML string on a new background thread and reports the outcome through a
 * VASTControllerListener. loadVideoWithData hands the string to a VASTParser built with the screen
 * size. On success the resulting model is stored both here and on the Offer, and then vastReady
 * fires with the offer and request given to the constructor. Every failure, including any thrown
 * exception, ends in vastError with an int code, and a null listener makes both reports silent.
 */
package cn.telmelia.sdk.rendering.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.telmelia.sdk.logs.Logger;
import cn.telmelia.sdk.providers.models.Offer;
import cn.telmelia.sdk.providers.models.OfferRequest;
import cn.telmelia.sdk.rendering.vast.model.VASTModel;
import cn.telmelia.sdk.rendering.vast.processor.VASTParser;
import cn.telmelia.sdk.utils.GraphicUtils;

public class VASTController {

    public static final String VERSION = "1.3";
    private static final String TAG = "VASTPlayer";

    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_XML_OPEN_OR_READ = 2;
    public static final int ERROR_XML_PARSE = 3;
    public static final int ERROR_SCHEMA_VALIDATION = 4;
    public static final int ERROR_POST_VALIDATION = 5;
    public static final int ERROR_EXCEEDED_WRAPPER_LIMIT = 6;
    public static final int ERROR_VIDEO_PLAYBACK = 7;

    private Context context;
    private VASTModel vastModel = null;
    private Offer offer;
    private OfferRequest offerRequest;

    /**
     * Each controller answers its own listener.
     */
    private VASTControllerListener listener;

    public VASTController(Context context, Offer offer, OfferRequest offerRequest, VASTControllerListener listener) {
        this.context = context;
        this.offer = offer;
        this.offerRequest = offerRequest;

        this.listener = listener;
    }

    // Load video with existing vast data
    public void loadVideoWithData(final String vastXmlString) {
        // Each call starts its own thread; overlapping calls all write vastModel and the Offer,
        // and whichever finishes last leaves its model in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Index 0 is used as the width and index 1 as the height.
                    int[] screenSize = GraphicUtils.getScreenDimens(context);
                    final int screenWidth = screenSize[0];
                    final int screenHeight = screenSize[1];
                    VASTParser processor = new VASTParser(screenWidth, screenHeight);
                    int errorCode = processor.parse(vastXmlString);

                    // parse and validate
                    if (errorCode == ERROR_NONE) {
                        vastModel = processor.getModel();
                        // A model without a picked media file counts as a failure.
                        if (vastModel == null || vastModel.getPickedMediaFileURL() == null) {
                            sendError(ERROR_POST_VALIDATION);
                        } else {
                            offer.setVastModel(vastModel);
                            sendReady();
                        }
                    } else {
                        sendError(errorCode);
                    }
                } catch (Exception e) {
                    // Any exception in this block, whatever its cause (the screen size lookup
                    // included), is reported as ERROR_XML_PARSE.
                    Logger.e("error loading VAST data", e);
                    sendError(ERROR_XML_PARSE);
                }

            }
        }).start();
    }


    /**
     * Runs on the caller's thread, which from loadVideoWithData is the worker thread, whereas
     * sendError posts to the main looper.
     */
    private void sendReady() {
        if (listener != null) {
            listener.vastReady(offer, offerRequest);
        }
    }

    /**
     * Posts to the UI thread.
     */
    private void sendError(final int error) {
        if (listener != null) {
            // The null check runs on the worker thread; the posted runnable reads the listener
            // field later, on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.vastError(error);
                }
            });
        }

    }

    public interface VASTControllerListener {
        void vastReady(Offer offer, OfferRequest offerRequest);

        void vastError(int error);
    }


}
