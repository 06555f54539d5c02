/*
 * A customer profile with an id, a name, a description and optionally a package. Two instances are
 * equal when all four fields are equal, each compared with Objects.equals, so null matches null.
 * hashCode hashes the same four fields, so equal instances give equal hashes.
 */
package pl.sysazo.Models;

import java.util.Objects;

/**
 * Equal by value, so a reloaded profile list equals the stored one when nothing changed.
 */
public class CustomerInfo {
    private String id;
    private String name;
    private String description;
    private Package profile;

    public CustomerInfo() {
    }

    public CustomerInfo(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * Wraps only a package; id, name and description stay null.
     */
    public CustomerInfo(Package profile) {
        this.profile = profile;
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

    public Package getProfile() {
        return profile;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomerInfo))
            return false;
        CustomerInfo c = (CustomerInfo) o;
        // profile is compared with Package.equals, which looks at the package id alone.
        return Objects.equals(id, c.id) && Objects.equals(name, c.name)
                && Objects.equals(description, c.description) && Objects.equals(profile, c.profile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, description, profile);
    }
}
