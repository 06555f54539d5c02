package pl.sysazo.Models;

import java.io.Serializable;

/**
 * Serializable because Service and SMSVariants, which hold it, travel in Intents.
 */
public class PackageId implements Serializable {
    private int id;

    public int getId() {
        return id;
    }
}
