/*
 * Serializable bean for one opening-hours entry: a days text, an hours text and optional surcharge
 * and acces strings, all stored as raw text with no parsing or validation.
 */
package pl.sysazo.Models;

import java.io.Serializable;

public class Hours implements Serializable {
    private String days;
    private String hours;
    private String surcharge;
    private String acces;
    private String surcharge_currency;

    /**
     * Leaves every field null.
     */
    public Hours() {
    }

    /**
     * Leaves surcharge and acces null, so anyone reading them must handle null.
     */
    public Hours(String days, String hours) {
        this.days = days;
        this.hours = hours;
    }
    /**
     * Sets all four fields that have accessors.
     */
    public Hours(String days, String hours, String surcharge, String acces) {
        this.days = days;
        this.hours = hours;
        this.surcharge = surcharge;
        this.acces = acces;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(String surcharge) {
        this.surcharge = surcharge;
    }

    public String getAcces() {
        return acces;
    }

    public void setAcces(String acces) {
        this.acces = acces;
    }
}
