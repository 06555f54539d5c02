package pl.sysazo.Models;

/**
 * The getter keeps the callers' spelling geValue(); Gson maps the field value.
 */
public class ResultValueAndMessage {
    private String value;
    private int type;
    private String title;
    private String message;

    public String geValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
