// Stand-in for the device-id SDK's statistics: per identifier (OAID, VAID, AAID) four counters of lookups, and where they are uploaded.
package identifier;

import sdk.upload.UploadParams;

public final class IdentifierStats {
    /** Counters A to D of each identifier, added to by the lookups of that identifier. */
    public static int oaidCountA;
    public static int oaidCountB;
    public static int oaidCountC;
    public static int oaidCountD;
    public static int vaidCountA;
    public static int vaidCountB;
    public static int vaidCountC;
    public static int vaidCountD;
    public static int aaidCountA;
    public static int aaidCountB;
    public static int aaidCountC;
    public static int aaidCountD;

    /** Holds the context whose content resolver takes the statistics. */
    public static UploadParams uploadParams;

    /** The four counters of one identifier as the statistics provider stores them: "a,b,c,d". */
    public static String countOf(IdentifierStats stats, int a, int b, int c, int d) {
        return a + "," + b + "," + c + "," + d;
    }
}
