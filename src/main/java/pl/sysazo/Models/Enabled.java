/*
 * One feature flag from the server: its name, a status code and a message, all read-only.
 */
package pl.sysazo.Models;

/**
 * A feature flag: status 1 means on.
 */
public class Enabled {
    private String name;
    private int status;
    private String message;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
