package sdk.callback;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import identifier.IdentifierStats;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.upload.UploadParams;

@RunWith(RobolectricTestRunner.class)
public class IdentifierStatsTaskTest {
    static final List<String> inserted = new ArrayList<>();
    static boolean failing;

    /** The statistics provider of the device-id service. */
    public static class StatsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (failing) {
                throw new IllegalStateException("provider down");
            }
            inserted.add(uri.getPath() + " " + values.getAsString("oaid") + " " + values.getAsString("vaid")
                    + " " + values.getAsString("aaid"));
            return uri;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        inserted.clear();
        failing = false;
        Robolectric.setupContentProvider(StatsProvider.class, "com.vivo.vms.IdProvider");
        UploadParams params = new UploadParams();
        params.context = RuntimeEnvironment.getApplication();
        IdentifierStats.uploadParams = params;
    }

    static void count() {
        IdentifierStats.oaidCountA = 1;
        IdentifierStats.oaidCountB = 2;
        IdentifierStats.oaidCountC = 3;
        IdentifierStats.oaidCountD = 4;
        IdentifierStats.vaidCountD = 5;
        IdentifierStats.aaidCountB = 6;
    }

    static int total() {
        return IdentifierStats.oaidCountA + IdentifierStats.oaidCountB + IdentifierStats.oaidCountC
                + IdentifierStats.oaidCountD + IdentifierStats.vaidCountA + IdentifierStats.vaidCountB
                + IdentifierStats.vaidCountC + IdentifierStats.vaidCountD + IdentifierStats.aaidCountA
                + IdentifierStats.aaidCountB + IdentifierStats.aaidCountC + IdentifierStats.aaidCountD;
    }

    @Test
    public void countersAreInsertedAndReset() {
        count();
        new TaskRunnable(new IdentifierStats(), 1).run();
        assertEquals(1, inserted.size());
        assertEquals("/IdentifierId/STATISTICS_vivo 1,2,3,4 0,0,0,5 0,6,0,0", inserted.get(0));
        assertEquals(0, total());

        // With nothing counted nothing is inserted.
        new TaskRunnable(new IdentifierStats(), 1).run();
        assertEquals(1, inserted.size());
    }

    @Test
    public void failedInsertStillResetsCounters() {
        failing = true;
        count();
        new TaskRunnable(new IdentifierStats(), 1).run();
        assertEquals(0, inserted.size());
        assertEquals(0, total());
    }
}
