/*
 * Tests TaskDispatcher used as a header list, which keeps its headers in target as a flat name,
 * value, name, value sequence.
 */
package sdk.callback;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class TaskDispatcherHeadersTest {

    @Test
    public void headerListAddsSetsAndRemovesPairs() {
        TaskDispatcher headers = new TaskDispatcher(0);
        headers.addHeader("Accept", " text/html ");
        headers.addHeader("X-Id", "1");
        headers.addHeader("x-id", "2");
        headers.addHeader("Accept", "*/*");
        headers.setHeader("X-ID", "3");
        // addHeader trims the value and appends even for a repeated name. setHeader removes every
        // pair whose name matches ignoring case and appends one pair under the name as given, so
        // X-Id 1 and x-id 2 are replaced by X-ID 3 at the end.
        assertEquals(Arrays.asList("Accept", "text/html", "Accept", "*/*", "X-ID", "3"), headers.target);

        // Removal also ignores case, so lowercase accept takes out both Accept pairs and keeps
        // their order elsewhere.
        headers.removeByKey("accept");
        assertEquals(Arrays.asList("X-ID", "3"), headers.target);
    }

    @Test
    public void rejectedHeaderLeavesListUntouched() {
        TaskDispatcher headers = new TaskDispatcher(0);
        headers.addHeader("X-Id", "1");
        // An empty name, a space in a name, a newline in a value and a non-ASCII character each
        // throw IllegalArgumentException, and the list keeps the single X-Id pair.
        String[][] bad = {{"", "v"}, {"X Id", "v"}, {"X-Id", "a\nb"}, {"X-Id", "\u00e9"}};
        for (String[] header : bad) {
            try {
                headers.setHeader(header[0], header[1]);
                fail(header[0] + ": " + header[1]);
            } catch (IllegalArgumentException expected) {
            }
        }
        // A tab inside a value is accepted and replaces the earlier pair as usual.
        headers.setHeader("X-Id", "a\tb");
        assertEquals(Arrays.asList("X-Id", "a\tb"), headers.target);
    }
}
