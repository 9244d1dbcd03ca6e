/*
 * Builds one shared PlatformSdk at class load and gives it an SdkRequestFactory bound back to it.
 */
package app.login;

public abstract class SdkHolder {
    public static final PlatformSdk sdk;

    static {
        PlatformSdk platformSdk = new PlatformSdk();
        platformSdk.requestFactory = new SdkRequestFactory(platformSdk);
        sdk = platformSdk;
    }
}
