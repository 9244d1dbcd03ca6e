/*
 * A raw Comparator over Strings; any other argument type fails with ClassCastException.
 */
package sdk.callback;

import java.util.Comparator;

/** Compares strings from the fifth character on, then by length. */
public final class StringSuffixComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object a, Object b) {
        String str1 = (String) a;
        String str2 = (String) b;
        int minLen = Math.min(str1.length(), str2.length());
        // Indices 0 to 3 are skipped, so "xxxxB" sorts after "yyyyA", and strings shorter than
        // five characters compare by length alone.
        for (int i = 4; i < minLen; i++) {
            char char1 = str1.charAt(i);
            char char2 = str2.charAt(i);
            if (char1 != char2) {
                return char1 < char2 ? -1 : 1;
            }
        }
        int length1 = str1.length();
        int length2 = str2.length();
        // Strings that differ only in their first four characters compare as 0, so a sorted set or
        // map keeps just one of them; "ab" and "zz" compare equal.
        if (length1 == length2) {
            return 0;
        }
        return length1 < length2 ? -1 : 1;
    }
}
