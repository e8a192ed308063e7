/*
 * Callback reporting a success flag together with an error message.
 */
package mibevan.instamessagesaver.callbacks;

public interface StatusCallback {
    void onStatus(boolean status, String error);
}
