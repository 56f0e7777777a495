package com.dallemex.zampliasdk;

import com.dallemex.zampliasdk.callback.SurveyData;

/** Ready-made {@link RewardCalculator} implementations. */
public final class RewardCalculators {
  /**
   * Not instantiable; only the static factories are used.
   */
  private RewardCalculators() {}

  /**
   * Converts the reported CPI into units at a rate of 100 units per currency unit.
   *
   * @return a calculator that returns {@code -1} when an estimate is unavailable
   */
  public static RewardCalculator fromSurveyValue() {
    return fromSurveyValue(100d);
  }

  /**
   * Converts the reported CPI into units using an integration-supplied conversion rate.
   *
   * @param unitsPerCurrencyUnit units in one listing-currency unit
   * @return a calculator that returns {@code -1} when inputs are unusable
   */
  public static RewardCalculator fromSurveyValue(final double unitsPerCurrencyUnit) {
    return survey -> {
      double value = parse(survey.getCpi());
      // A CPI or rate below zero gives -1. A zero CPI or rate passes through and gives 0.
      if (value < 0d || unitsPerCurrencyUnit < 0d) {
        return -1;
      }
      // Math.round returns a long, which clamp caps at Integer.MAX_VALUE. Example: CPI " 1.25 " at
      // 100 units gives 125.
      return clamp(Math.round(value * unitsPerCurrencyUnit));
    };
  }

  /**
   * Estimates a reward from the survey's reported duration.
   *
   * @param unitsPerMinute units credited per minute
   * @return a calculator that falls back to {@link SurveyData#getReward()} for unknown duration
   */
  public static RewardCalculator perMinute(final int unitsPerMinute) {
    return survey -> {
      if (survey.getMinutes() <= 0 || unitsPerMinute < 0) {
        return survey.getReward();
      }
      // The widening to long keeps minutes * rate from overflowing int before clamp. Example: 15
      // minutes at 10 units gives 150.
      return clamp((long) survey.getMinutes() * unitsPerMinute);
    };
  }

  private static double parse(String cpi) {
    if (cpi == null) {
      return -1d;
    }
    try {
      double value = Double.parseDouble(cpi.trim());
      // NaN and infinite values count as unusable, the same as unparseable text.
      return Double.isNaN(value) || Double.isInfinite(value) ? -1d : value;
    } catch (NumberFormatException exception) {
      return -1d;
    }
  }

  private static int clamp(long value) {
    // Results always lie in -1..Integer.MAX_VALUE, and anything below -1 becomes -1.
    return (int) Math.max(-1L, Math.min(Integer.MAX_VALUE, value));
  }
}
