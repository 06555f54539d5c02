/*
 * Service details: a name, extra information text that starts empty rather than null, and a list
 * of opening hours as Hours entries; every field has a getter and a setter.
 */
package pl.sysazo.Models;

import java.util.List;

public class ServiceDetails {
    private String name;
    private String additional_information = "";
    /**
     * Has no default, so it stays null until set.
     */
    private List<Hours> opening_hours;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdditional_information() {
        return additional_information;
    }

    public void setAdditional_information(String additional_information) {
        this.additional_information = additional_information;
    }

    public List<Hours> getOpening_hours() {
        return opening_hours;
    }

    public void setOpening_hours(List<Hours> opening_hours) {
        this.opening_hours = opening_hours;
    }
}
