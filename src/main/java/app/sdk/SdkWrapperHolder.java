/*
 * Holds one shared SDKWrapper, created with a null argument at class initialization.
 */
package app.sdk;

import com.cocos.service.SDKWrapper;

public abstract class SdkWrapperHolder {
    public static final SDKWrapper instance = new SDKWrapper(null);
}
