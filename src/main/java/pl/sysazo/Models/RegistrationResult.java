/*
 * Read-only registration answer holding an app id, a name and a description in HTML.
 */
package pl.sysazo.Models;

/**
 * description is HTML.
 */
public class RegistrationResult {
    private String appId;
    private String name;
    private String description;

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
