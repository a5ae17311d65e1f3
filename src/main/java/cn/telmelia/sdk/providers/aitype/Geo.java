package cn.telmelia.sdk.providers.aitype;

/**
 * Holds the values for the device's geo object. The SDK reads no location, so the coordinates stay
 * 0 and are then not sent.
 */
class Geo {
    private final String networkCountry;
    private double lat;
    private double lon;

    Geo(String networkCountry) {
        this.networkCountry = networkCountry;
    }

    String getNetworkCountry() {
        return networkCountry;
    }

    double getLat() {
        return lat;
    }

    double getLon() {
        return lon;
    }
}
