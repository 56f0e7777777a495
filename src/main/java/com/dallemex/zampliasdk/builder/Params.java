/*
 * Immutable holder for four request strings, filled through the nested Builder. The API key is
 * fixed when the Builder is constructed, the other three fields are set with chained setters, and
 * build() copies all four into a new Params. Any field never set stays null, and nothing here
 * checks the values.
 */
package com.dallemex.zampliasdk.builder;

/**
 * Request parameters. Build with {@link Params.Builder}.
 */
public class Params {

    private final String apiKey;
    private final String platform;
    private final String respondentId;
    private final String panelId;

    /**
     * Copies the builder's current values into final fields, so later setter calls on the same
     * builder do not change a Params that was already built.
     */
    public Params(Builder builder) {
        this.apiKey = builder.apiKey;
        this.platform = builder.platform;
        this.respondentId = builder.respondentId;
        this.panelId = builder.panelId;
    }

    public String getApiKey() { return apiKey; }
    public String getPlatform() { return platform; }

    public String getRespondentId() { return respondentId; }

    public String getPanelId() { return panelId; }

    /** @deprecated Use {@link #getRespondentId()}. */
    @Deprecated
    public String getTransactionId() { return respondentId; }

    /** @deprecated Use {@link #getPanelId()}. */
    @Deprecated
    public String getUserId() { return panelId; }

    public static class Builder {
        private final String apiKey;
        private String platform;
        private String respondentId;
        private String panelId;

        /**
         * The key is stored as given, null included, and neither this constructor nor build()
         * checks it.
         */
        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setRespondentId(String respondentId) {
            this.respondentId = respondentId;
            return this;
        }

        public Builder setPanelId(String panelId) {
            this.panelId = panelId;
            return this;
        }

        /** @deprecated Use {@link #setRespondentId(String)}. */
        @Deprecated
        public Builder setTransactionId(String respondentId) {
            // Writes the same field as setRespondentId, so whichever of the two is called last
            // wins.
            this.respondentId = respondentId;
            return this;
        }

        /** @deprecated Use {@link #setPanelId(String)}. */
        @Deprecated
        public Builder setUserId(String panelId) {
            // Writes the same field as setPanelId, so whichever of the two is called last wins.
            this.panelId = panelId;
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }
}
