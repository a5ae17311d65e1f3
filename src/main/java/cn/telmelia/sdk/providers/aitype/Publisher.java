package cn.telmelia.sdk.providers.aitype;

/**
 * Holds the value for the request's publisher object.
 */
class Publisher {
    private final String publisherId;

    Publisher(String publisherId) {
        this.publisherId = publisherId;
    }

    String getPublisherId() {
        return publisherId;
    }
}
