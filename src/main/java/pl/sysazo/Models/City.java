/*
 * A city's id and name, plus a boxed selection flag that starts false and changes only through
 * setSelected.
 */
package pl.sysazo.Models;

/**
 * selected is client-side state, not part of the JSON.
 */
public class City {
    private String id;
    private String name;
    private Boolean selected = false;

    public City() {
    }

    /**
     * Builds a city in code; selected stays false.
     */
    public City(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
