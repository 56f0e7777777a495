package com.dallemex.zampliasdk;

import com.dallemex.zampliasdk.callback.SurveyData;

/** Calculates the reward shown for a survey. */
public interface RewardCalculator {

  /**
   * Calculates the reward for one survey.
   *
   * @param survey the survey to calculate for
   * @return the reward, or {@code -1} when it cannot be calculated
   */
  int rewardFor(SurveyData survey);
}
