/*
 * Shared constants: an SMS phone number string and two integer flags set to 1.
 */
package pl.sysazo;

public class AppConstants {
    public static final String PHONE_NUMBER_TO_SMS = "555 010 000";
    public static final int SERVICE_MODE_ACTIVE = 1;
    public static final int GOOGLE_TOKEN_SOURCE = 1;
}
