/*
 * Read-only record of a favourite merchant: address text, coordinates, registration method, SMS
 * variants and today's hours. is_open_now starts false and opening_hour starts empty, so an entry
 * without them reads as closed, with no hours text.
 */
package pl.sysazo.Models;

/**
 * The Pos shape of merchants/favourite. opening_hour holds today's hours as text.
 */
public class Favorites {
    private String id;
    private String name;
    private String street;
    private String postalcode_city;
    private Boolean is_open_now = false;
    private float latitude;
    private float longitude;
    private int registration_method;
    /**
     * Has no default, so it stays null when it is not set; check it before iterating.
     */
    private SMSVariants[] sms_variants;
    private String opening_hour = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public String getPostalcode_city() {
        return postalcode_city;
    }

    public Boolean getIs_open_now() {
        return is_open_now;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getRegistration_method() {
        return registration_method;
    }

    public SMSVariants[] getSms_variants() {
        return sms_variants;
    }

    /**
     * The getter's name is plural, but it returns the single text field opening_hour.
     */
    public String getOpening_hours() {
        return opening_hour;
    }
}
