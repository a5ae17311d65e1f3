/*
 * Lists the gender values a user can have, each carrying the short code used for it as a JSON
 * parameter value.
 */
package cn.telmelia.sdk.storage.model;

public enum UserGender {

    /**
     * Unknown gender.
     */
    UNKNOWN(null),
    /**
     * Male gender.
     */
    MALE("M"),
    /**
     * Female gender.
     */
    FEMALE("F"),
    /**
     * Other gender.
     */
    KNOWN_OTHER("O");

    /**
     * Null for UNKNOWN, so that gender has no code to send.
     */
    private final String jsonParamValue;

    UserGender(final String jsonParamValue) {
        this.jsonParamValue = jsonParamValue;
    }

    public String getJsonParamValue() {
        return this.jsonParamValue;
    }
}
