// Stand-in for the ad SDK's event URL builder: adds the event id and the ad's slot to the query.
package com.umeng.union.internal;

import android.net.Uri;

public class UrlBuilder {

    public static String build(int eventId, String url, AdInfo adInfo) {
        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("evt", String.valueOf(eventId));
        if (adInfo != null && adInfo.slotId != null) {
            builder.appendQueryParameter("slot", adInfo.slotId);
        }
        return builder.build().toString();
    }
}
