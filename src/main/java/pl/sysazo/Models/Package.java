/*
 * A package a member holds: id, name, description, thumbnail URL, level text and a selection flag.
 * equals and hashCode both use only id, so two packages with the same id but different names,
 * thumbnails or selection count as one in a HashSet and match in List.contains.
 */
package pl.sysazo.Models;

import java.util.Objects;

/**
 * Equal by id only, so a refreshed copy of the same package equals the stored one.
 */
public class Package {
    private String id;
    private String name;
    private String description;
    /**
     * Starts empty, not null; the four-argument constructor overwrites it with whatever it is
     * given, null included.
     */
    private String thumbnail_url = "";
    private String packagelevel;
    private Boolean selected = false;

    public Package() {
    }

    public Package(String id, String name, String description, String thumbnailUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.thumbnail_url = thumbnailUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    public void setThumbnailUrl(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getPackagelevel() {
        return packagelevel;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // False for null, since instanceof fails on null; two packages whose ids are both null are
        // equal.
        return o instanceof Package && Objects.equals(id, ((Package) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
