package com.dallemex.zampliasdk;

import com.dallemex.zampliasdk.callback.Environment;

/**
 * SDK-wide configuration, registered via {@link DallemexApp#initialize(android.content.Context,
 * DallemexConfig)}. Built from {@link DallemexConfig.Builder}, which takes the environment up
 * front and applies the defaults below.
 *
 * @see DallemexTheme
 */
public final class DallemexConfig {

  /**
   * All fields are final and copied from the builder. Later builder calls never change a config
   * that is already built.
   */
  private final Environment environment;
  private final DallemexTheme theme;
  private final boolean showResultScreen;
  private final boolean closeAfterSurvey;
  private final boolean debugLogging;
  private final MockScenario mockScenario;
  private final RewardCalculator rewardCalculator;

  private DallemexConfig(Builder builder) {
    this.environment = builder.environment;
    this.theme = builder.theme;
    this.showResultScreen = builder.showResultScreen;
    this.closeAfterSurvey = builder.closeAfterSurvey;
    this.debugLogging = builder.debugLogging;
    this.mockScenario = builder.mockScenario;
    this.rewardCalculator = builder.rewardCalculator;
  }

  /**
   * The backend environment.
   *
   * @return the configured environment.
   */
  public Environment getEnvironment() {
    return environment;
  }

  /**
   * The branding in effect, or the defaults when none was configured.
   *
   * @return the effective theme.
   */
  public DallemexTheme getTheme() {
    return theme;
  }

  /**
   * Whether the SDK shows the result screen after a survey.
   *
   * @return {@code true} to show it.
   */
  public boolean isShowResultScreen() {
    return showResultScreen;
  }

  /**
   * Whether the SDK closes the survey after it ends.
   *
   * @return {@code true} to close after a survey.
   */
  public boolean isCloseAfterSurvey() {
    return closeAfterSurvey;
  }

  /**
   * Whether SDK-owned diagnostic logs are enabled.
   *
   * @return {@code true} when diagnostics are emitted.
   */
  public boolean isDebugLogging() {
    return debugLogging;
  }

  /**
   * The selected {@link Environment#MOCK} scenario.
   *
   * @return the mock list scenario.
   */
  public MockScenario getMockScenario() {
    return mockScenario;
  }

  /**
   * Returns the reward calculator.
   *
   * @return the configured reward calculator.
   */
  public RewardCalculator getRewardCalculator() {
    return rewardCalculator;
  }

  /**
   * Builder for {@link DallemexConfig}.
   *
   * <p>Defaults: the {@link Environment#PRODUCTION Environment.PRODUCTION} environment, a default
   * {@link DallemexTheme}, result screen on, close-after-survey on, logging off, the
   * {@link MockScenario#SURVEYS SURVEYS} preview scenario and
   * {@link RewardCalculators#fromSurveyValue()}.
   */
  public static final class Builder {

    private final Environment environment;
    /**
     * Each builder gets its own default theme.
     */
    private DallemexTheme theme = new DallemexTheme.Builder().build();
    private boolean showResultScreen = true;
    private boolean closeAfterSurvey = true;
    private boolean debugLogging = false;
    private MockScenario mockScenario = MockScenario.SURVEYS;
    /**
     * The default is 100 units per currency unit of CPI.
     */
    private RewardCalculator rewardCalculator = RewardCalculators.fromSurveyValue();

    public Builder(Environment environment) {
      // A null environment becomes PRODUCTION, so getEnvironment never returns null.
      this.environment = environment == null ? Environment.PRODUCTION : environment;
    }

    /**
     * @param theme branding to apply; a {@code null} value keeps the default theme.
     */
    public Builder setTheme(DallemexTheme theme) {
      // A null theme resets to a fresh default rather than being stored, so getTheme never returns
      // null.
      this.theme = theme == null ? new DallemexTheme.Builder().build() : theme;
      return this;
    }

    public Builder setShowResultScreen(boolean showResultScreen) {
      this.showResultScreen = showResultScreen;
      return this;
    }

    public Builder setCloseAfterSurvey(boolean closeAfterSurvey) {
      this.closeAfterSurvey = closeAfterSurvey;
      return this;
    }

    /**
     * Enables SDK-owned diagnostic logs.
     */
    public Builder setDebugLogging(boolean debugLogging) {
      this.debugLogging = debugLogging;
      return this;
    }

    /**
     * Selects the preview scenario for {@link Environment#MOCK}.
     *
     * @param mockScenario mock scenario.
     * @return the builder.
     */
    public Builder setMockScenario(MockScenario mockScenario) {
      // A null scenario resets to SURVEYS, so getMockScenario never returns null.
      this.mockScenario = mockScenario == null ? MockScenario.SURVEYS : mockScenario;
      return this;
    }

    /**
     * Sets the reward calculator.
     *
     * @param rewardCalculator reward calculator.
     * @return the builder.
     */
    public Builder setRewardCalculator(RewardCalculator rewardCalculator) {
      // A null calculator resets to the default, so getRewardCalculator never returns null.
      this.rewardCalculator =
          rewardCalculator == null ? RewardCalculators.fromSurveyValue() : rewardCalculator;
      return this;
    }

    public DallemexConfig build() {
      // A builder can be reused. Each build snapshots its current values.
      return new DallemexConfig(this);
    }
  }
}
