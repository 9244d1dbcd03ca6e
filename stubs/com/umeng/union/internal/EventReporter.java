// Stand-in for the ad SDK's event reporter: keeps the events in memory and logs them; nothing is sent.
package com.umeng.union.internal;

import com.umeng.union.common.UMUnionLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventReporter {

    private static final EventReporter INSTANCE = new EventReporter();

    /** Every event reported so far, oldest first. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void reportRequestFailure(AdInfo adInfo, int eventId, int code, String host) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            data.put("host", host);
        } catch (JSONException ignored) {
        }
        reportEvent(adInfo, eventId, data);
    }

    public void reportEvent(AdInfo adInfo, int eventId, JSONObject data) {
        JSONObject event = new JSONObject();
        try {
            event.put("evt", eventId);
            event.put("slot", adInfo == null ? null : adInfo.slotId);
            event.put("data", data);
        } catch (JSONException ignored) {
        }
        events.add(event);
        UMUnionLog.debug("EventReporter", event);
    }
}
