package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.core.LogReporter;
import sdk.core.LogReporterTest;
import sdk.platform.BaseRequest;
import app.login.LoginTestSupport;
import server.StandInServer;

/** Crash capture: the handler in front of the default one, the crash file, its upload. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private Application app;
    private Thread.UncaughtExceptionHandler saved;
    /**
     * Holds the exceptions that reached the handler behind the reporter's; it is a copy-on-write
     * list because the crash thread adds to it while the test thread reads it.
     */
    private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
        LoginTestSupport.resetServer();
        // Clears LogReporter's static lastReportTimes so that entries left by an earlier test
        // carry nothing into this one.
        LogReporter.lastReportTimes.clear();
        app = RuntimeEnvironment.getApplication();
        CrashSdk.reporter.gameId = "1001";
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(BaseRequest.getLoginPrefsName(), 0);
    }

    /**
     * Throws on a fresh thread so the default uncaught handler runs there; join returns only after
     * that handler has finished, so the file and passedOn can be checked straight away.
     */
    private static void crash(RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        thread.join();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about ten seconds in all, draining the main looper
     * on each pass, then fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void aCrashIsWrittenThenTheNextInitUploadsIt() throws Exception {
        CrashSdk.reporter.init(app);
        crash(new IllegalStateException("boom"));
        assertEquals(1, passedOn.size());
        File file = new File(prefs().getString("crash-file-path", ""));
        assertEquals(app.getExternalFilesDir("logs"), file.getParentFile());
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));

        CrashSdk.reporter.init(app);
        // The second init uploads the saved file and then empties the stored path, which is what
        // this wait watches.
        await(() -> prefs().getString("crash-file-path", "").isEmpty());
        List<Map<String, String>> reports = LogReporterTest.reports();
        assertEquals(1, reports.size());
        assertEquals("崩溃日志上报", reports.get(0).get("action"));
        assertEquals(text.replace("\r", ""), reports.get(0).get("errorMsg"));
    }

    @Test
    public void aSecondInitKeepsTheEarlierHandlerAndNoMessageWritesNoFile() throws Exception {
        prefs().edit().remove("crash-file-path").commit();
        CrashSdk.reporter.init(app);
        CrashSdk.reporter.init(app);
        crash(new IllegalStateException());
        // A single pass-on shows that the second init did not wrap the reporter's handler again,
        // and an exception with no message leaves the path empty.
        assertEquals(1, passedOn.size());
        assertEquals("", prefs().getString("crash-file-path", ""));
    }
}
