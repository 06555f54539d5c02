package pl.sysazo.Models;

/**
 * Pairs a Service with a boxed package id. createRow builds a pair in one call, and the setters
 * let either part be replaced later.
 */
public class ServicePackageModel {
    private Service service;
    /**
     * An Integer, so null is accepted and getPackageid can return null.
     */
    private Integer packageid;

    public static ServicePackageModel createRow(Service service, Integer packageid) {
        ServicePackageModel model = new ServicePackageModel();
        model.service = service;
        model.packageid = packageid;
        return model;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Integer getPackageid() {
        return packageid;
    }

    public void setPackageid(Integer packageid) {
        this.packageid = packageid;
    }
}
