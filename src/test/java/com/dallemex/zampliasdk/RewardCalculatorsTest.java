/*
 * Unit tests for two reward strategies. One converts a survey's CPI string to points at a rate,
 * 100 per unit by default. The other pays a rate per minute and falls back to the survey's own
 * reward.
 */
package com.dallemex.zampliasdk;

import static org.junit.Assert.assertEquals;

import com.dallemex.zampliasdk.callback.SurveyData;

import org.junit.Test;

public class RewardCalculatorsTest {

    /**
     * Arguments are id, CPI string, minutes and reward, in the order the tests below use them.
     */
    private static SurveyData survey(String cpi, int minutes, int reward) {
        return new SurveyData("1", cpi, minutes, reward);
    }

    @Test
    public void surveyValueConvertsTheCpiAtTheRate() {
        RewardCalculator hundred = RewardCalculators.fromSurveyValue();
        // Whitespace is trimmed: 1.25 × 100 = 125. A null, empty, non-numeric, non-finite or
        // negative CPI gives -1, and so does a negative rate. 1e300 × 100 is clamped to
        // Integer.MAX_VALUE.
        assertEquals(125, hundred.rewardFor(survey(" 1.25 ", 0, 0)));
        assertEquals(0, hundred.rewardFor(survey("0", 0, 0)));
        for (String unusable : new String[] {null, "", "abc", "NaN", "Infinity", "-0.5"}) {
            assertEquals(unusable, -1, hundred.rewardFor(survey(unusable, 0, 0)));
        }
        assertEquals(-1, RewardCalculators.fromSurveyValue(-2).rewardFor(survey("1", 0, 0)));
        assertEquals(Integer.MAX_VALUE, hundred.rewardFor(survey("1e300", 0, 0)));
    }

    @Test
    public void perMinuteFallsBackToTheSurveysRewardWithoutADuration() {
        // 15 minutes × 10 = 150 replaces the 900 reward. A zero duration or a negative rate falls
        // back to 900. 3 × MAX_VALUE saturates instead of wrapping.
        assertEquals(150, RewardCalculators.perMinute(10).rewardFor(survey("9", 15, 900)));
        assertEquals(900, RewardCalculators.perMinute(10).rewardFor(survey("9", 0, 900)));
        assertEquals(900, RewardCalculators.perMinute(-1).rewardFor(survey("9", 15, 900)));
        assertEquals(Integer.MAX_VALUE, RewardCalculators.perMinute(Integer.MAX_VALUE).rewardFor(survey("9", 3, 0)));
    }
}
