package cn.telmelia.sdk.providers.aitype;

import cn.telmelia.sdk.storage.model.UserGender;

/**
 * Holds the values for the request's user object. The year of birth stays 0, unknown, and is then
 * not sent.
 */
class User {
    private final UserGender gender;
    private final String id;
    private int fourDigitYearOfBirth;

    User(UserGender gender, String userId) {
        this.gender = gender;
        this.id = userId;
    }

    String getId() {
        return id;
    }

    UserGender getGender() {
        return gender;
    }

    int getFourDigitYearOfBirth() {
        return fourDigitYearOfBirth;
    }
}
