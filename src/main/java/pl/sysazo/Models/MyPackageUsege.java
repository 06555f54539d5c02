/*
 * Bean describing the usage of one package: an entrance quantity, an end-date label and value, a
 * thumbnail URL, a name and a list of label/value detail rows. The constructor fills four text
 * fields. The end-date label and the detail list stay null until their setters run, so readers
 * must handle null for both.
 */
package pl.sysazo.Models;

import java.util.List;

public class MyPackageUsege {
    private String entrance_quantity;
    private String entrance_enddate_label;
    private String entrance_enddate_value;
    private String package_thumbnail_url;
    private String package_name;
    /**
     * Held by reference: getDetails returns the same list object that setDetails received, so
     * edits made through either one are shared.
     */
    private List<MyPackageUsegeDetails> details;

    /**
     * Parameter order differs from field order: the second argument is the end-date value, not the
     * label, and the third is the thumbnail URL.
     */
    public MyPackageUsege(String entrance_quantity, String entrance_enddate_value,
                          String package_thumbnail_url, String package_name) {
        this.entrance_quantity = entrance_quantity;
        this.entrance_enddate_value = entrance_enddate_value;
        this.package_thumbnail_url = package_thumbnail_url;
        this.package_name = package_name;
    }

    public String getEntrance_quantity() {
        return entrance_quantity;
    }

    public void setEntrance_quantity(String entrance_quantity) {
        this.entrance_quantity = entrance_quantity;
    }

    public String getPackage_thumbnail_url() {
        return package_thumbnail_url;
    }

    public void setPackage_thumbnail_url(String package_thumbnail_url) {
        this.package_thumbnail_url = package_thumbnail_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getEntrance_enddate_label() {
        return entrance_enddate_label;
    }

    public void setEntrance_enddate_label(String entrance_enddate_label) {
        this.entrance_enddate_label = entrance_enddate_label;
    }

    public String getEntrance_enddate_value() {
        return entrance_enddate_value;
    }

    public void setEntrance_enddate_value(String entrance_enddate_value) {
        this.entrance_enddate_value = entrance_enddate_value;
    }

    public List<MyPackageUsegeDetails> getDetails() {
        return details;
    }

    public void setDetails(List<MyPackageUsegeDetails> details) {
        this.details = details;
    }
}
