package pl.sysazo.Models;

import java.util.Date;

import pl.sysazo.Common.DateUtil;

/**
 * Holds a token together with an expiry computed once, at construction.
 */
public class GoogleSessionTokenModel {
    private String token;
    private Date expiredDateTime;

    public GoogleSessionTokenModel(String token) {
        this.token = token;
        // The expiry is fixed from the construction time with an offset of 30 passed to DateUtil;
        // it is never refreshed.
        expiredDateTime = DateUtil.addHoursToJavaUtilDate(new Date(), 30);
    }

    /**
     * Returns an empty string rather than null when the expiry is unset or less than a minute
     * remains before it.
     */
    public String GetToken() {
        String resultToken = "";
        if (expiredDateTime == null) return resultToken;

        long different = expiredDateTime.getTime() - new Date().getTime();
        long elapsedMinutes = different / (60 * 1000);
        if (elapsedMinutes > 0) resultToken = token;
        return resultToken;
    }

}
