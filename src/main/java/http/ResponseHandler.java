/*
 * onHttpResponse may throw IOException while the body is read from the dispatcher's target;
 * onHttpError carries only a status code and message.
 */
package http;

import java.io.IOException;

import sdk.callback.TaskDispatcher;

/**
 * Receives the raw outcome of an HTTP request on the request's thread: a non-200 status or a
 * failure, or the answer whose body stream is the target of the given dispatcher.
 */
public interface ResponseHandler {

    void onHttpError(int code, String message);

    void onHttpResponse(TaskDispatcher response) throws IOException;
}
