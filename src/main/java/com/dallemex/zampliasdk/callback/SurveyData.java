package com.dallemex.zampliasdk.callback;

/** Metadata delivered with survey callbacks. */
public class SurveyData {

    private final String surveyId;
    private final String cpi;
    private final int minutes;
    private final int reward;

    public SurveyData(String surveyId, String cpi) {
        // Duration is unknown here (0). The reward is derived from the CPI, for example "1.25"
        // gives 125.
        this(surveyId, cpi, 0, defaultReward(cpi));
    }

    public SurveyData(String surveyId, String cpi, int minutes, int reward) {
        this.surveyId = surveyId;
        this.cpi = cpi;
        // Negative durations clamp to 0. Every negative reward collapses to -1, the single
        // "unknown" marker.
        this.minutes = Math.max(0, minutes);
        this.reward = reward < 0 ? -1 : reward;
    }

    /** Survey id. May be {@code null}. */
    public String getSurveyId() { return surveyId; }

    /** CPI as given. May be {@code null}. */
    public String getCpi() { return cpi; }

    /** Expected duration in minutes. {@code 0} when unknown. */
    public int getMinutes() { return minutes; }

    /** Reward, or {@code -1} when unknown. */
    public int getReward() { return reward; }

    /**
     * Reward in hundredths of a unit ({@code cpi "1.25"} -> {@code 125}), or {@code -1} when
     * unknown.
     */
    static int defaultReward(String cpi) {
        if (cpi == null) return -1;
        try {
            double amount = Double.parseDouble(cpi.trim());
            // Double.parseDouble accepts "NaN" and "Infinity", so these and negative amounts are
            // treated as unknown.
            if (Double.isNaN(amount) || Double.isInfinite(amount) || amount < 0) return -1;
            // Rounds to whole hundredths, for example "2.40" gives 240. Amounts past
            // Integer.MAX_VALUE / 100 cap at Integer.MAX_VALUE instead of overflowing the cast.
            return (int) Math.min(Integer.MAX_VALUE, Math.round(amount * 100d));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }
}
