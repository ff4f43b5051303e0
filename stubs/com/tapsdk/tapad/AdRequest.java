// Stand-in for TapTap's ad SDK: one ad request.
package com.tapsdk.tapad;

public final class AdRequest {
    long spaceId;
    String extra1;
    String userId;
    String rewardName;
    int rewardAmount;
    String query;
    int expressWidth;
    int expressHeight;
    long minaId;

    private AdRequest() {
    }

    public static final class Builder {
        private final AdRequest request = new AdRequest();

        public Builder withSpaceId(long spaceId) { request.spaceId = spaceId; return this; }
        public Builder withExtra1(String extra1) { request.extra1 = extra1; return this; }
        public Builder withUserId(String userId) { request.userId = userId; return this; }
        public Builder withRewardName(String rewardName) { request.rewardName = rewardName; return this; }
        public Builder withRewardAmount(int rewardAmount) { request.rewardAmount = rewardAmount; return this; }
        public Builder withQuery(String query) { request.query = query; return this; }
        public Builder withMinaId(long minaId) { request.minaId = minaId; return this; }

        public Builder withExpressViewAcceptedSize(int width, int height) {
            request.expressWidth = width;
            request.expressHeight = height;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
