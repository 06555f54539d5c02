/*
 * Two-string bean carrying a status and a message; both start null, and the setters store values
 * unchecked.
 */
package pl.sysazo.Models;

public class ResponseMessage {
    private String Status;
    private String Message;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
