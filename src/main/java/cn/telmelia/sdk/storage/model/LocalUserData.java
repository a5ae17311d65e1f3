/*
 * Holds a user's group, server id, gender, age and age range, each read through a getter.
 */
package cn.telmelia.sdk.storage.model;

public class LocalUserData {
    private int userGroup;
    private String userServerId;
    private UserGender userGender;
    private int userAge;
    private int userAgeRangeMin;
    private int userAgeRangeMax;

    /**
     * Gender starts as UNKNOWN and age as -1, marking both as not yet known, while group and both
     * age range bounds stay 0 and the server id stays null.
     */
    public LocalUserData() {
        this.userGender = UserGender.UNKNOWN;
        this.userAge = -1;
    }

    public int getUserGroup() {
        return this.userGroup;
    }

    public String getUserServerId() {
        return userServerId;
    }

    public int getUserAge() {
        return this.userAge;
    }

    public int getUserAgeRangeMin() {
        return this.userAgeRangeMin;
    }

    public int getUserAgeRangeMax() {
        return this.userAgeRangeMax;
    }

    public UserGender getUserGender() {
        return this.userGender;
    }
}
