package com.dallemex.zampliasdk.internal.ui;

import static org.junit.Assert.assertEquals;

import com.dallemex.zampliasdk.internal.model.Survey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Which card wears Top reward and which Best value. */
@RunWith(RobolectricTestRunner.class)
public class BadgeRulesTest {

    /** Surveys with ids 1, 2, ... and the given {reward, minutes}. */
    private static List<Survey> surveys(int[]... rewardAndMinutes) {
        List<Survey> surveys = new ArrayList<>();
        for (int[] survey : rewardAndMinutes) {
            surveys.add(new Survey(surveys.size() + 1, "", survey[1], null, "https://x.example", survey[0]));
        }
        return surveys;
    }

    @Test
    public void topRewardNeedsOneUntiedPositiveBestAmongTwoOrMore() {
        assertEquals(3, SurveyAdapter.findTopReward(surveys(new int[] {50, 5}, new int[] {50, 5}, new int[] {80, 5})));
        assertEquals(SurveyAdapter.NONE, SurveyAdapter.findTopReward(surveys(new int[] {50, 5}, new int[] {80, 5}, new int[] {80, 5})));
        assertEquals(SurveyAdapter.NONE, SurveyAdapter.findTopReward(surveys(new int[] {0, 5}, new int[] {-1, 5})));
        assertEquals(SurveyAdapter.NONE, SurveyAdapter.findTopReward(surveys(new int[] {80, 5})));
    }

    @Test
    public void bestValueIsTheUntiedBestRewardPerMinuteThatIsNotFeatured() {
        List<Survey> surveys = surveys(new int[] {120, 8}, new int[] {60, 2}, new int[] {90, 0}, new int[] {-1, 1});
        assertEquals(2, SurveyAdapter.findBestValue(surveys, 1));
        assertEquals(SurveyAdapter.NONE, SurveyAdapter.findBestValue(surveys, 2));
        assertEquals(SurveyAdapter.NONE, SurveyAdapter.findBestValue(surveys(new int[] {30, 3}, new int[] {10, 1}), SurveyAdapter.NONE));
    }
}
