/*
 * Checks TaskRunnable kind 1 on IdentifierStats, which writes the static oaid, vaid and aaid
 * counters to a statistics content provider and then zeroes them. StatsProvider is registered
 * through Robolectric and records each insert as its path plus the three comma-joined counter
 * groups, in the shared inserted list that each test clears first. count seeds six counters with
 * the distinct values 1 to 6 and gives uploadParams the application context. assertReset then
 * checks that all six are zero again, whether or not the insert reached a provider.
 */
package sdk.callback;

import static org.junit.Assert.*;
import static identifier.IdentifierStats.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import identifier.IdentifierStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.upload.UploadParams;

@RunWith(RobolectricTestRunner.class)
public class IdentifierStatsTaskTest {
    /**
     * Static so the provider instance that Robolectric creates and the test methods fill and read
     * the same list.
     */
    static final List<String> inserted = new ArrayList<>();

    /** The device-id service's statistics provider. */
    public static class StatsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            // Each counter group arrives as one string value, so a recorded line reads path, then
            // the oaid, vaid and aaid groups in that order.
            inserted.add(uri.getPath() + " " + v.get("oaid") + " " + v.get("vaid") + " " + v.get("aaid"));
            return uri;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Distinct values make every slot traceable: oaid A to D give 1,2,3,4, vaid D gives 5 in the
     * last slot and aaid B gives 6 in the second slot.
     */
    static void count() {
        oaidCountA = 1;
        oaidCountB = 2;
        oaidCountC = 3;
        oaidCountD = 4;
        vaidCountD = 5;
        aaidCountB = 6;
        uploadParams = new UploadParams();
        uploadParams.context = RuntimeEnvironment.getApplication();
    }

    static void assertReset() {
        // The sum is a valid reset check only because every counter here starts out non-negative,
        // so a zero sum means all six are zero.
        assertEquals(0, oaidCountA + oaidCountB + oaidCountC + oaidCountD + vaidCountD + aaidCountB);
    }

    @Test
    public void countersAreInsertedAndReset() {
        inserted.clear();
        // Registers the provider under the authority the task inserts into; the second test leaves
        // this out, so its insert finds no provider.
        Robolectric.setupContentProvider(StatsProvider.class, "com.vivo.vms.IdProvider");
        count();
        new TaskRunnable(new IdentifierStats(), 1).run();
        assertEquals(List.of("/IdentifierId/STATISTICS_vivo 1,2,3,4 0,0,0,5 0,6,0,0"), inserted);
        assertReset();

        // With nothing counted nothing is inserted; oaid counter D alone counts.
        new TaskRunnable(new IdentifierStats(), 1).run();
        // The second run finds every counter at zero and inserts nothing, so the list still holds
        // one line.
        assertEquals(1, inserted.size());
        oaidCountD = 6;
        new TaskRunnable(new IdentifierStats(), 1).run();
        // Even with one counter set, the line carries all twelve slots, the other eleven written
        // as zero.
        assertEquals("/IdentifierId/STATISTICS_vivo 0,0,0,6 0,0,0,0 0,0,0,0", inserted.get(1));
        assertReset();
    }

    @Test
    public void failedInsertStillResetsCounters() {
        // No provider answers for the authority.
        inserted.clear();
        count();
        // The insert has nowhere to go, yet the counters are still zeroed, so a failed write drops
        // the counts instead of keeping them for a later run.
        new TaskRunnable(new IdentifierStats(), 1).run();
        assertTrue(inserted.isEmpty());
        assertReset();
    }
}
