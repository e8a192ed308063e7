/*
 * Turns an HTTP status code and response body into a Result.
 */
package mibevan.instamessagesaver.network;

public interface ResponseParser {
     Result parse(int statusCode,String response);
}
