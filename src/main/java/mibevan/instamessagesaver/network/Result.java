/*
 * Holds a message and a numeric status: 1 by default or false, 2 when true.
 */
package mibevan.instamessagesaver.network;

public class Result {
    public String message;
    public int status=1;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(boolean status) {
        this.status = status?2:1;
    }
}
