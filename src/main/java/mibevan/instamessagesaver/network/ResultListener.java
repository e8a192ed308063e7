/*
 * Callback interface that receives a Result object.
 */
package mibevan.instamessagesaver.network;

public interface ResultListener {
    void onResult(Result result);
}
