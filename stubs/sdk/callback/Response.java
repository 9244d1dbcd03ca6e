// Stand-in for the HTTP client's response: status code, reason message, headers and body.
package sdk.callback;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Response implements Closeable {
    public final int code;
    public final String message;
    /** Header names at even indexes, each value at the following odd index. */
    public final List<String> headers;
    public final ResponseBody body;

    public Response(int code, String message, List<String> headers, ResponseBody body) {
        this.code = code;
        this.message = message;
        this.headers = headers != null ? headers : new ArrayList<String>();
        this.body = body;
    }

    /** The last value of the named header, in any case, or null. */
    public String header(String name) {
        String value = null;
        for (int i = 0; i + 1 < headers.size(); i += 2) {
            if (name.equalsIgnoreCase(headers.get(i))) {
                value = headers.get(i + 1);
            }
        }
        return value;
    }

    @Override
    public void close() throws IOException {
        if (body != null) {
            body.close();
        }
    }
}
