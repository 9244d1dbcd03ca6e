/*
 * Receives an Exchange's outcome: an IOException, or the Exchange with its Response.
 */
package sdk.callback;

import java.io.IOException;

public interface ResponseCallback {
    void onFailure(IOException e);

    void onResponse(Exchange call, Response response);
}
