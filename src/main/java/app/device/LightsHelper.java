/*
 * Static pass-throughs for building Android light requests: factories for LightState and
 * LightsRequest builders, plus setters for colour, player id and the light-to-state mapping. Each
 * setter forwards one call to the builder it is given.
 */
package app.device;

import android.hardware.lights.Light;
import android.hardware.lights.LightState;
import android.hardware.lights.LightsRequest;

public abstract class LightsHelper {

    public static LightState.Builder newLightStateBuilder() {
        return new LightState.Builder();
    }

    public static LightsRequest.Builder newLightsRequestBuilder() {
        return new LightsRequest.Builder();
    }

    public static void reservePlaceholder() { }

    public static void setLightPlayerId(LightState.Builder builder, int playerId) {
        builder.setPlayerId(playerId);
    }

    public static void addLight(LightsRequest.Builder builder, Light light, LightState state) {
        builder.addLight(light, state);
    }

    public static void reserveSecondPlaceholder() { }

    /**
     * The int goes straight to setColor with no conversion.
     */
    public static void setLightColor(LightState.Builder builder, int color) {
        builder.setColor(color);
    }
}
