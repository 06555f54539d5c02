/*
 * Serializable model of a service: id, name, description, thumbnail URL, merchant counts, a GPS
 * flag, a selection flag and a list of package ids. The counts and the GPS flag are strings that
 * default to "0". The thumbnail getter depends on the app-wide night-mode state read from
 * AppController. isInMyPackage scans the package id list for a match.
 */
package pl.sysazo.Models;

import java.io.Serializable;
import java.util.List;

import pl.sysazo.AppController;

public class Service implements Serializable {
    private String id;
    private String name;
    private String thumbnail_url;
    private String description;
    private String number_of_merchants = "0";
    private String number_of_new_merchants = "0";
    private String gpsenabled = "0";
    /**
     * Boxed, so setSelected(null) can leave it null; getSelected turns that null into false.
     */
    private Boolean selected;
    private List<PackageId> package_ids;

    public Service(String id, String name) {
        this.selected = false;
        this.id = id;
        this.name = name;
        this.selected = false;
    }

    public Service(String id, String name, String thumbnail_url) {
        this.selected = false;
        this.id = id;
        this.name = name;
        this.thumbnail_url = thumbnail_url;
        this.selected = false;
    }

    /**
     * Also sets description and merchant count; number_of_new_merchants and gpsenabled keep their
     * "0" defaults.
     */
    public Service(String id, String name, String description, String number_of_merchants, String thumbnail_url) {
        this.selected = false;
        this.id = id;
        this.name = name;
        this.description = description;
        this.number_of_merchants = number_of_merchants;
        this.thumbnail_url = thumbnail_url;
    }

    /**
     * selected ends up as isSelected, a primitive, so it cannot be null after this constructor.
     */
    public Service(String id, String name, String thumbnail_url, boolean isSelected) {
        this.selected = false;
        this.id = id;
        this.name = name;
        this.thumbnail_url = thumbnail_url;
        this.selected = isSelected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber_of_merchants() {
        return number_of_merchants;
    }

    public void setNumber_of_merchants(String number_of_merchants) {
        this.number_of_merchants = number_of_merchants;
    }

    /**
     * Returns false for a null flag, so callers can unbox the result without a null check.
     */
    public Boolean getSelected() {
        if (this.selected == null) {
            return false;
        }
        return this.selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the stored URL unchanged, unlike getThumbnail_url, which may swap in a night-mode
     * variant; both read and write the same field.
     */
    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    public void setThumbnailUrl(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getNumber_of_new_merchants() {
        return number_of_new_merchants;
    }

    public void setNumber_of_new_merchants(String number_of_new_merchants) {
        this.number_of_new_merchants = number_of_new_merchants;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGpsenabled() {
        return gpsenabled;
    }

    public void setGpsenabled(String value) {
        this.gpsenabled = value;
    }

    /**
     * In night mode, swaps every ".png" for "_night.png", so "icons/bus.png" becomes
     * "icons/bus_night.png". A URL without ".png" comes back unchanged, and a null URL skips the
     * replacement.
     */
    public String getThumbnail_url() {
        if(AppController.getInstance().IsNightModeActive() && thumbnail_url != null)
            return thumbnail_url.replace(".png", "_night.png");
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public List<PackageId> getPackage_ids() {
        return package_ids;
    }

    public void setPackage_ids(List<PackageId> package_ids) {
        this.package_ids = package_ids;
    }

    /**
     * Linear scan that returns true at the first entry whose getId equals id. It returns false for
     * a null or empty list or when nothing matches.
     */
    public boolean isInMyPackage(int id) {
        if(getPackage_ids() == null)
            return false;

        for (int i = 0; i < getPackage_ids().size(); i++) {
            if(getPackage_ids().get(i).getId() == id)
                return true;
        }
        return false;
    }
}
