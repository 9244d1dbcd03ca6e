/*
 * onResponse may throw, so whoever hands over the body must deal with an exception from the
 * listener.
 */
package listener;

/**
 * What a request hands its answer to: the body of a successful answer, or the error code and
 * message of a failed one. Both are called on the main thread.
 */
public interface ErrorListener {

    void onResponse(String response) throws Exception;

    void onError(int code, String message);
}
