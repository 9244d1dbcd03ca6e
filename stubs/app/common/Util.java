// Stand-in for the HTTP client's utility that wraps an unexpected exception in an AssertionError.
package app.common;

public final class Util {
    private Util() {
    }

    public static AssertionError wrapException(String message, Exception e) {
        AssertionError error = new AssertionError(message);
        error.initCause(e);
        return error;
    }
}
