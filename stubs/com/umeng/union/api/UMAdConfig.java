// Stand-in for the ad SDK's ad request settings (UMAdConfig and its Builder).
package com.umeng.union.api;

public class UMAdConfig {

    final String slotId;

    private UMAdConfig(String slotId) {
        this.slotId = slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public UMAdConfig build() {
            return new UMAdConfig(slotId);
        }
    }
}
