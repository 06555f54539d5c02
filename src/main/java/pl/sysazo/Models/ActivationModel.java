/*
 * Activation answer: a message and the customer profiles, whose list starts empty rather than
 * null.
 */
package pl.sysazo.Models;

import java.util.ArrayList;
import java.util.List;

public class ActivationModel {
    private String message;
    private List<CustomerInfo> customerInfos = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public List<CustomerInfo> getCustomerInfos() {
        return customerInfos;
    }
}
