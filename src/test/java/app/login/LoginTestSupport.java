/*
 * Helpers shared by the login tests. start builds a Robolectric activity, gives its package a
 * signature, initialises the crash reporter for game 1234 and clears the static click timers,
 * report times and login-manager fields that an earlier test in the same JVM may have left set.
 * resetServer is used by start and by other test classes' set-up. It waits for the background
 * executor to drain before clearing the StandInServer log, so late requests from a previous test
 * are not counted in the next one. install, await and received let tests add packages, pump the
 * main looper until a condition holds, and count requests by path.
 */
package app.login;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import app.crash.CrashReporter;
import app.crash.CrashSdk;
import app.model.NetworkErrorResult;
import app.util.BackgroundExecutor;
import app.util.SdkUtils;
import server.StandInServer;

/** Shared set-up of the login tests: an initialised SDK, a fresh login manager, the stand-in. */
public final class LoginTestSupport {

    /** Records what reaches the login manager's listener slot. */
    public static final class Recorder implements LoginCallback {
        /**
         * Incremented by each onSuccess call; tests read the field directly.
         */
        public int successes;
        /**
         * Last error passed to onError; a later error replaces it, and it stays null until one
         * arrives.
         */
        public NetworkErrorResult error;

        @Override
        public void onSuccess() {
            successes++;
        }

        @Override
        public void onError(NetworkErrorResult error) {
            this.error = error;
        }
    }

    /** Makes SdkUtils.isQuickPlayHost see the quick-play host's wifi service. */
    @Implements(className = "android.os.ServiceManager", isInAndroidSdk = false)
    public static class QuickPlayHost extends ShadowServiceManager {
        @Implementation
        protected static IBinder getService(String name) {
            // Any service other than wifi falls through to the default shadow lookup.
            if (!"wifi".equals(name)) {
                return ShadowServiceManager.getService(name);
            }
            // The proxy is defined in a class loader whose toString gives a fixed APK path. It
            // delegates to the loader of IBinder, so the proxy's interface still resolves.
            ClassLoader host = new ClassLoader(IBinder.class.getClassLoader()) {
                @Override
                public String toString() {
                    return "PathClassLoader[/data/app/com.xmcy.hykb/base.apk]";
                }
            };
            // Every method call on the proxy is answered by the lambda with null, so what matters
            // is the class loader the binder comes from.
            return (IBinder) Proxy.newProxyInstance(host, new Class<?>[] {IBinder.class}, (p, m, a) -> null);
        }
    }

    /** An activity, the SDK initialised for game 1234, no login in progress, the stand-in reset. */
    public static Activity start() {
        StandInServer.start();
        resetServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's package gets exactly one signature, so code that reads its signatures finds a
        // non-empty array.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        CrashReporter reporter = CrashSdk.reporter;
        reporter.gameId = "1234";
        reporter.init(activity);
        // initialized is set directly after init, so the reporter counts as ready whatever init
        // left in that flag.
        reporter.initialized.set(true);
        // Static fields outlive a test. Zeroing these makes each test start with no earlier
        // ejection, click, report time, login handler or state store on record.
        reporter.ejection = 0;
        CrashReporter.orientation = 0;
        SdkUtils.lastClickTime = 0;
        SdkUtils.lastLoginClickTime = 0;
        sdk.core.LogReporter.lastReportTimes.clear();
        SdkUtils.startLoginHandler = null;
        SdkUtils.loginStateStore = null;
        // The login manager is a shared instance, so its user, listener, dialogs and grant code
        // are cleared rather than the manager being replaced.
        LoginManager manager = LoginSdkHolder.instance;
        manager.user = null;
        manager.loginListener = null;
        manager.guideDialog = null;
        manager.limitDialog = null;
        manager.loginCallback.grantCode = null;
        return activity;
    }

    /** Lets requests still running from an earlier test reach the stand-in (at most 10 s), then clears its log. */
    public static void resetServer() {
        try {
            // At most 200 rounds of 50 ms, so 10 s. The loop ends early once the executor has no
            // active task and an empty queue.
            for (int i = 0; i < 200 && (BackgroundExecutor.executor.getActiveCount() > 0
                    || !BackgroundExecutor.executor.getQueue().isEmpty()); i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the caller see it; the server log is still
            // cleared.
            Thread.currentThread().interrupt();
        }
        StandInServer.reset();
    }

    /** Installs a package at a version, with the given activities. */
    public static void install(Activity activity, String pkg, long version, String... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // setLongVersionCode stores the full 64-bit version.
        info.setLongVersionCode(version);
        shadowOf(activity.getPackageManager()).installPackage(info);
        for (String name : activities) {
            // addActivityIfNotPresent means a name passed twice gives no duplicate entry.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, name));
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // The looper is idled before each check, so a condition set by a posted callback can
            // already hold on the first round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // fail throws an AssertionError, ending the test with the description after 200 rounds of
        // 50 ms.
        fail("timed out waiting for " + what);
    }

    /** How many requests to this path the stand-in has received. */
    public static int received(String path) {
        int n = 0;
        for (StandInServer.Received r : StandInServer.requests()) {
            // Exact string match, so a longer path that only starts with this one is not counted.
            if (r.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    private LoginTestSupport() {
    }
}
