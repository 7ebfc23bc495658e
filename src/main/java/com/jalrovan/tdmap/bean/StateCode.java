/*
 * Location result states, each with an explicit numeric code.
 */
package com.jalrovan.tdmap.bean;

public enum StateCode {

    ADSORB_ERROR(6),
    UNKNOWN_ERROR(5),
    NETWORK_TIMEOUT(4),
    NETWORK_ERROR(3),
    AUTH_FAILURE_ERROR(7),
    LOCATION_SERVER_ERROR(2),
    LOCATION_FAILURE(1), LOCATION_OK(0);

    /**
     * Codes do not follow declaration order: LOCATION_OK has ordinal 7 but code 0, so use code,
     * not ordinal().
     */
    int code;

    StateCode(int code) {
        this.code = code;
    }
}
