/*
 * handleResponse may throw, so whoever calls it must deal with a failure while the answer is
 * processed.
 */
package handler;

/**
 * What a kind-6 TaskDispatcher (the heartbeat GET) hands its answer to on the main thread: the
 * body of a 200 answer, or the error code and message.
 */
public interface ResponseHandler {

    void handleResponse(String response) throws Exception;

    void onError(int code, String message);
}
