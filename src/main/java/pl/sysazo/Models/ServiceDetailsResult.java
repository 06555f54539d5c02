/*
 * Result holding a list of service tariffs and an information text. The list is exposed as
 * getServices and setServices, although the field is named service_tariffs.
 */
package pl.sysazo.Models;

import java.util.List;

public class ServiceDetailsResult {
    private List<ServiceDetails> service_tariffs;
    private String information;

    public List<ServiceDetails> getServices() {
        return service_tariffs;
    }

    public void setServices(List<ServiceDetails> value) {
        this.service_tariffs = value;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
