package com.dallemex.zampliasdk;

/**
 * Optional branding for the survey list, supplied through {@link DallemexConfig}.
 *
 * <p>Every property has a default; an unset or blank property falls back to the default.
 */
public final class DallemexTheme {

  /** Background appearance selection. */
  public enum ColorMode {
    /** Mirrors the device's light/dark setting. */
    FOLLOW_SYSTEM,
    LIGHT,
    DARK
  }

  /** Corner-radius selection. */
  public enum CornerStyle {
    ROUNDED,
    SOFT,
    SQUARE
  }

  /**
   * This is boxed so that null can stand for "use the default colour".
   */
  private final Integer accentColor;
  private final String rewardCurrencyName;
  private final String screenTitle;
  private final ColorMode colorMode;
  private final CornerStyle cornerStyle;

  /**
   * All fields are copied once, so a built theme is immutable.
   */
  private DallemexTheme(Builder builder) {
    this.accentColor = builder.accentColor;
    this.rewardCurrencyName = builder.rewardCurrencyName;
    this.screenTitle = builder.screenTitle;
    this.colorMode = builder.colorMode;
    this.cornerStyle = builder.cornerStyle;
  }

  /**
   * The brand accent colour as an opaque ARGB value, or {@code null} to use the default.
   *
   * @return the accent colour, or {@code null} for the default.
   */
  public Integer getAccentColor() {
    return accentColor;
  }

  /**
   * The panel's reward currency name, or {@code null} for the default.
   *
   * @return the currency name, or {@code null} for the default.
   */
  public String getRewardCurrencyName() {
    return rewardCurrencyName;
  }

  /**
   * The toolbar title, or {@code null} for the default title.
   *
   * @return the toolbar title, or {@code null} for the default.
   */
  public String getScreenTitle() {
    return screenTitle;
  }

  /**
   * The background appearance selection.
   *
   * @return the colour mode; never {@code null}.
   */
  public ColorMode getColorMode() {
    return colorMode;
  }

  /**
   * The corner-radius selection.
   *
   * @return the corner style; never {@code null}.
   */
  public CornerStyle getCornerStyle() {
    return cornerStyle;
  }

  /**
   * Builder for {@link DallemexTheme}. Calling only {@link #build()} yields the default theme
   * (default currency and title, follow-system colours, rounded corners).
   */
  public static final class Builder {

    private Integer accentColor;
    private String rewardCurrencyName;
    private String screenTitle;
    private ColorMode colorMode = ColorMode.FOLLOW_SYSTEM;
    private CornerStyle cornerStyle = CornerStyle.ROUNDED;

    /**
     * @param opaqueRgb the brand accent colour (alpha is forced to {@code 0xFF}).
     * @return this builder for chaining.
     */
    public Builder setAccentColor(int opaqueRgb) {
      // OR-ing in the alpha mask always gives full opacity. Any alpha passed in is overwritten:
      // 0x3366CC and 0x803366CC both become 0xFF3366CC.
      this.accentColor = 0xFF000000 | opaqueRgb;
      return this;
    }

    /**
     * @param rewardCurrencyName the panel's currency name; a {@code null} or blank value falls
     *     back to the default.
     * @return this builder for chaining.
     */
    public Builder setRewardCurrencyName(String rewardCurrencyName) {
      // The getter returns either null or trimmed, non-blank text. For example, "  Coins " is
      // stored as "Coins", and "   " is stored as null.
      this.rewardCurrencyName = isBlank(rewardCurrencyName) ? null : rewardCurrencyName.trim();
      return this;
    }

    /**
     * @param screenTitle the toolbar title; a {@code null} or blank value falls back to the
     *     default title.
     * @return this builder for chaining.
     */
    public Builder setScreenTitle(String screenTitle) {
      // The same rule as the currency name: blank becomes null, otherwise the title is stored
      // trimmed.
      this.screenTitle = isBlank(screenTitle) ? null : screenTitle.trim();
      return this;
    }

    /**
     * @param colorMode the background appearance selection; a {@code null} value keeps the
     *     default.
     * @return this builder for chaining.
     */
    public Builder setColorMode(ColorMode colorMode) {
      // A null value resets to FOLLOW_SYSTEM, so getColorMode never returns null.
      this.colorMode = colorMode == null ? ColorMode.FOLLOW_SYSTEM : colorMode;
      return this;
    }

    /**
     * @param cornerStyle the corner-radius selection; a {@code null} value keeps the default.
     * @return this builder for chaining.
     */
    public Builder setCornerStyle(CornerStyle cornerStyle) {
      // A null value resets to ROUNDED, so getCornerStyle never returns null.
      this.cornerStyle = cornerStyle == null ? CornerStyle.ROUNDED : cornerStyle;
      return this;
    }

    public DallemexTheme build() {
      // Each build copies the current builder values, so later setter calls do not affect themes
      // already built.
      return new DallemexTheme(this);
    }

    private static boolean isBlank(String value) {
      return value == null || value.trim().isEmpty();
    }
  }
}
