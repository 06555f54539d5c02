/*
 * Serializable bean for one SMS option: a name, a phone number, SMS text, a QR-code name and a
 * list of package ids. The constructor sets only the first three, so name_qrcode and package_ids
 * stay null until their setters run.
 */
package pl.sysazo.Models;

import java.io.Serializable;
import java.util.List;

public class SMSVariants implements Serializable {
    private String name;
    private String phone_number;
    private String sms_text;
    private String name_qrcode;
    /**
     * Held by reference: getPackage_ids returns the same list passed to setPackage_ids, or null if
     * that setter was never called.
     */
    private List<PackageId> package_ids;

    public SMSVariants(String name, String phone_number, String sms_text) {
        this.name = name;
        this.phone_number = phone_number;
        this.sms_text = sms_text;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_number() {
        return this.phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getSms_text() {
        return this.sms_text;
    }

    public void setSms_text(String sms_text) {
        this.sms_text = sms_text;
    }

    public String getName_qrcode() {
        return this.name_qrcode;
    }

    public void setName_qrcode(String name_qrcode) {
        this.name_qrcode = name_qrcode;
    }

    public List<PackageId> getPackage_ids() {
        return package_ids;
    }

    public void setPackage_ids(List<PackageId> package_ids) {
        this.package_ids = package_ids;
    }
}
