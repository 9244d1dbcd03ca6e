/*
 * Holds the one SdkPlatform instance, created when this class is first loaded.
 */
package sdk.platform;

public abstract class PlatformHolder {
    public static final SdkPlatform platform = new SdkPlatform();
}
