/*
 * Holds the single CrashReporter that other code reaches, such as NetworkErrorResult.
 */
package app.crash;

public abstract class CrashSdk {

    public static final CrashReporter reporter = new CrashReporter();

}
