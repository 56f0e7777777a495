package com.dallemex.zampliasdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorMathTest {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    @Test
    public void contrastFollowsWcag() {
        assertEquals(21.0, ColorMath.contrast(WHITE, BLACK), 1e-9);
        assertEquals(1.0, ColorMath.contrast(0xFF3366CC, 0xFF3366CC), 1e-9);
        assertEquals(BLACK, ColorMath.readableOn(0xFFFFEB3B));
        assertEquals(WHITE, ColorMath.readableOn(0xFF1F5FD6));
    }

    @Test
    public void ensureContrastKeepsAReadableColourAndFixesAnUnreadableOne() {
        assertEquals(0xFF1F5FD6, ColorMath.ensureContrast(0xFF1F5FD6, 4.5, WHITE));
        int onLight = ColorMath.ensureContrast(0xFFFFEB3B, 4.5, WHITE, 0xFFF6F7FB);
        assertTrue(ColorMath.contrast(onLight, WHITE) >= 4.5 && ColorMath.contrast(onLight, 0xFFF6F7FB) >= 4.5);
        assertTrue(ColorMath.luminance(onLight) < ColorMath.luminance(0xFFFFEB3B));
        int onDark = ColorMath.ensureContrast(0xFF1A237E, 4.5, 0xFF0E1320);
        assertTrue(ColorMath.luminance(onDark) > ColorMath.luminance(0xFF1A237E));

        DallemexPalette palette = DallemexPalette.compute(0xFFEB3B, false, 0xFFF6F7FB, WHITE, BLACK, BLACK, BLACK);
        assertTrue(ColorMath.contrast(palette.accentText, WHITE) >= 4.5);
        assertTrue(ColorMath.contrast(palette.onTileChip, palette.onTile) >= 4.5);
    }
}
