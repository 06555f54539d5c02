/*
 * Serializable model of a point of sale: identity and contact text, float coordinates, status
 * flags, opening hours, available services, SMS variants and more-ok data. It is a flat bean in
 * which every getter and setter is plain, with no validation, and nested arrays are stored and
 * returned by reference. Many Boolean flags and strings start as false or "", so even a partly
 * filled object returns non-null values for them. Others, such as address, phone number, opening
 * hours and services, start null.
 */
package pl.sysazo.Models;

import java.io.Serializable;

public class Pos implements Serializable {
    private String id;
    private String name;
    private String address;
    private String phone_number;
    /**
     * Empty strings rather than null, so a Pos with no web address or email still returns a
     * non-null value.
     */
    private String www = "";
    private String email = "";
    private String description;
    private float latitude;
    private float longitude;
    /**
     * Boxed flags default to false, so their getters return false rather than null unless a caller
     * explicitly sets null.
     */
    private Boolean is_new = false;
    private Boolean is_open_now = false;
    private Boolean is_recommended = false;
    private Boolean is_favourite = false;
    /**
     * Stored and returned by reference; null until setOpening_hours or setAvailable_services runs,
     * because no constructor sets them.
     */
    private Hours[] opening_hours;
    private Service[] available_services;
    /**
     * Null by field initialisation, but every constructor assigns it, starting with false.
     */
    private Boolean selected;
    private Boolean is_moreok = false;
    private Boolean has_terminal = false;

    /**
     * Address parts that stay null until set; they are kept separately from the address field.
     */
    private String postalcode_city;
    private String street;

    /**
     * More-ok data: a marked flag, a points count and an enabled flag, all non-null by default
     * (false, 0, false).
     */
    private Boolean marked_as_more_ok = false;
    private int more_ok_points = 0;
    private Boolean more_ok_enabled = false;

    /**
     * A single opening-hour text kept separately from the opening_hours array; it starts as "".
     */
    private String opening_hour = "";

    /**
     * Explicitly null, so getSms_variants returns null until set and callers must check before
     * iterating.
     */
    private SMSVariants[] sms_variants = null;
    private String map_details = "";

    /**
     * Integer code that starts at 0; this class defines no meaning for its values.
     */
    private int registration_method = 0;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalcode_city() {
        return postalcode_city;
    }

    public void setPostalcode_city(String postalcode_city) {
        this.postalcode_city = postalcode_city;
    }

    /**
     * Only selected is assigned, so id, name and description stay null and the coordinates stay 0.
     */
    public Pos() {
        this.selected = false;
    }

    /**
     * Sets identity, description and coordinates with selected false, leaving address, phone,
     * street, postal code, hours, services and SMS variants unset.
     */
    public Pos(String id, String name, String description, float latitude, float longitude) {
        this.selected = false;
        this.id = id;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Works like the five-argument constructor, but selected ends up as the given value, and
     * passing null makes getSelected return null.
     */
    public Pos(String id, String name, String description, float latitude, float longitude, Boolean selected) {
        this.selected = false;
        this.id = id;
        this.name = name;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.selected = selected;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone_number() {
        return this.phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getLatitude() {
        return this.latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return this.longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public Boolean getIs_new() {
        return this.is_new;
    }

    public void setIs_new(Boolean is_new) {
        this.is_new = is_new;
    }

    public Boolean getIs_open_now() {
        return this.is_open_now;
    }

    public void setIs_open_now(Boolean is_open_now) {
        this.is_open_now = is_open_now;
    }

    public Boolean getIs_favourite() {
        return this.is_favourite;
    }

    public void setIs_favourite(Boolean is_favourite) {
        this.is_favourite = is_favourite;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this Pos.
     */
    public Hours[] getOpening_hours() {
        return this.opening_hours;
    }

    public void setOpening_hours(Hours[] opening_hours) {
        this.opening_hours = opening_hours;
    }

    public Service[] getAvailable_services() {
        return this.available_services;
    }

    public void setAvailable_services(Service[] available_services) {
        this.available_services = available_services;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getOpening_hour() {
        return this.opening_hour;
    }

    public void setOpening_hour(String opening_hour) {
        this.opening_hour = opening_hour;
    }

    public Boolean getIs_moreok() {
        return this.is_moreok;
    }

    public void setIs_moreok(Boolean is_moreok) {
        this.is_moreok = is_moreok;
    }

    /**
     * Read and write the is_recommended field under this accessor spelling.
     */
    public Boolean getIs_recomended() {
        return this.is_recommended;
    }

    public void setIs_recomended(Boolean is_recommended) {
        this.is_recommended = is_recommended;
    }

    public String getWww() {
        return this.www;
    }

    public void setWww(String www) {
        this.www = www;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getMarked_as_more_ok() {
        return this.marked_as_more_ok;
    }

    public void setMarked_as_more_ok(Boolean marked_as_more_ok) {
        this.marked_as_more_ok = marked_as_more_ok;
    }

    public int getMore_ok_points() {
        return this.more_ok_points;
    }

    public void setMore_ok_points(int more_ok_points) {
        this.more_ok_points = more_ok_points;
    }

    public Boolean getMore_ok_enabled() {
        return this.more_ok_enabled;
    }

    public void setMore_ok_enabled(Boolean more_ok_enabled) {
        this.more_ok_enabled = more_ok_enabled;
    }

    public String getMap_details() {
        return this.map_details;
    }

    public void setMap_details(String map_details) {
        this.map_details = map_details;
    }

    public SMSVariants[] getSms_variants() {
        return this.sms_variants;
    }

    public void setSms_variants(SMSVariants[] sms_variants) {
        this.sms_variants = sms_variants;
    }

    public Boolean getHas_terminal() {
        return has_terminal;
    }

    public void setHas_terminal(Boolean has_terminal) {
        this.has_terminal = has_terminal;
    }

    public int getRegistration_method() {
        return registration_method;
    }

    public void setRegistration_method(int registration_method) {
        this.registration_method = registration_method;
    }
}
