// Stand-in for the ad SDK's description of one ad: the slot it was shown in.
package com.umeng.union.internal;

public class AdInfo {

    public String slotId;
}
