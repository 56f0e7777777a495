package com.dallemex.zampliasdk.internal.ui;

/** Pure colour maths. */
public final class ColorMath {

    private ColorMath() {}

    public static final double CONTRAST_TEXT = 4.5;
    public static final double CONTRAST_UI = 3.0;

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /** WCAG relative luminance of an sRGB colour (alpha ignored). */
    public static double luminance(int color) {
        return 0.2126 * channel((color >> 16) & 0xFF)
                + 0.7152 * channel((color >> 8) & 0xFF)
                + 0.0722 * channel(color & 0xFF);
    }

    private static double channel(int value) {
        double c = value / 255.0;
        // sRGB channel to linear light: values at or below 0.03928 use the straight segment, the
        // rest the 2.4 power curve. For example, 255 gives 1.0 and 0 gives 0.0.
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    /** WCAG contrast ratio between two colours, in [1, 21]. */
    public static double contrast(int a, int b) {
        double la = luminance(a);
        double lb = luminance(b);
        // The 0.05 offset keeps the ratio finite against black. White on black gives 1.05 / 0.05 =
        // 21, and identical colours give 1.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /** Linear blend between two sRGB colours; {@code t} in [0, 1]. Alpha is opaque. */
    public static int blend(int from, int to, double t) {
        // Out-of-range t is pinned to an endpoint, so 1.5 returns the target colour.
        double clamped = Math.max(0, Math.min(1, t));
        int r = (int) Math.round(((from >> 16) & 0xFF) * (1 - clamped) + ((to >> 16) & 0xFF) * clamped);
        int g = (int) Math.round(((from >> 8) & 0xFF) * (1 - clamped) + ((to >> 8) & 0xFF) * clamped);
        int b = (int) Math.round((from & 0xFF) * (1 - clamped) + (to & 0xFF) * clamped);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /** The most readable of white/black against {@code background}. */
    public static int readableOn(int background) {
        // On equal contrast the choice is white.
        return contrast(WHITE, background) >= contrast(BLACK, background) ? WHITE : BLACK;
    }

    /**
     * Returns {@code color} when it meets {@code ratio} against every background, otherwise the
     * nearest blend toward a readable extreme that does.
     */
    public static int ensureContrast(int color, double ratio, int... backgrounds) {
        // With no backgrounds, meets() is true and the colour returns here, before the average
        // below would divide by zero.
        if (meets(color, ratio, backgrounds)) {
            return color;
        }
        double averageLuminance = 0.0;
        for (int bg : backgrounds) {
            averageLuminance += luminance(bg);
        }
        // Light backgrounds (average luminance above 0.4) push the colour toward black, darker
        // ones toward white.
        int towards = (averageLuminance / backgrounds.length) > 0.4 ? BLACK : WHITE;
        // Fifty steps of 0.02 each, so the first passing candidate is the least-altered blend.
        for (int i = 1; i <= 50; i++) {
            int candidate = blend(color, towards, i / 50.0);
            if (meets(candidate, ratio, backgrounds)) {
                return candidate;
            }
        }
        // No blend step met the ratio; fall back to the extreme itself.
        return towards;
    }

    private static boolean meets(int color, double ratio, int... backgrounds) {
        for (int bg : backgrounds) {
            if (contrast(color, bg) < ratio) {
                return false;
            }
        }
        return true;
    }
}
