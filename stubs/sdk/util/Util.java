// Stand-in for the HTTP client's utilities: array intersection, natural string order, the empty byte array, quiet closing.
package sdk.util;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Util {
    public static final byte[] emptyBytes = new byte[0];

    public static final Comparator naturalOrder = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            return ((String) a).compareTo((String) b);
        }
    };

    private Util() {
    }

    /** The elements of first that the comparator finds in second, in first's order. */
    public static String[] intersect(Comparator comparator, String[] first, String[] second) {
        List<String> result = new ArrayList<>();
        for (String a : first) {
            for (String b : second) {
                if (comparator.compare(a, b) == 0) {
                    result.add(a);
                    break;
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /** Closes, ignoring a failure to close; null is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
