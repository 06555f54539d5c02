/*
 * Wraps one response string; getValue and setValue read and replace it.
 */
package pl.sysazo.Models;

public class ResponseValue {
    private String response;

    public ResponseValue(String response) {
        this.response = response;
    }

    public String getValue() {
        return this.response;
    }

    public void setValue(String response) {
        this.response = response;
    }
}
