/*
 * Derives a fixed set of colour roles from five surface colours, the night-mode flag and one
 * accent colour. `from` reads night mode, the partner accent (or the brand colour as fallback) and
 * the surface colour resources. It hands them to `compute`, which forces the accent opaque and
 * calls the constructor. The constructor fills every field once, in dependency order, through
 * `ColorMath`. The resulting object is immutable and is read by the styler.
 */
package com.dallemex.zampliasdk.internal.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.dallemex.zampliasdk.R;
import com.dallemex.zampliasdk.DallemexTheme;

/**
 * The colour roles the views actually paint with, derived from the SDK's surface colours and the
 * partner's accent.
 */
public final class DallemexPalette {

    /**
     * True when the configuration's night bits are `UI_MODE_NIGHT_YES`. It chooses which accent
     * variant and which container blend strength are used.
     */
    public final boolean dark;
    /** The window background. */
    public final int background;
    public final int surface;
    public final int onSurface;
    public final int onSurfaceVariant;
    public final int outline;

    /** Accent that is guaranteed readable as text/icon on {@link #background} and {@link #surface}. */
    public final int accentText;
    /** Fill accent with readable content drawn on top. */
    public final int accent;
    /**
     * Content colour for anything painted on `accent`, chosen by `ColorMath.readableOn`.
     */
    public final int onAccent;
    /**
     * Tonal fill for badges and accented state discs.
     */
    public final int accentContainer;
    public final int onAccentContainer;
    /** Survey tile surface. */
    public final int tile;
    /**
     * Content colour for anything painted on `tile`; `tileEnd` and `onTileChip` both depend on it.
     */
    public final int onTile;
    /**
     * The far end of the tile gradient.
     */
    public final int tileEnd;
    /** Tile-derived content on a chip painted in {@link #onTile}. */
    public final int onTileChip;

    private DallemexPalette(
            boolean dark,
            int background,
            int surface,
            int onSurface,
            int onSurfaceVariant,
            int outline,
            int accent
    ) {
        this.dark = dark;
        this.background = background;
        this.surface = surface;
        this.onSurface = onSurface;
        this.onSurfaceVariant = onSurfaceVariant;
        this.outline = outline;
        // Assignment order matters: `accent`, `onAccentContainer` and `onTileChip` below read
        // fields assigned earlier in this constructor, so reordering would read zero.
        this.accentText = ColorMath.ensureContrast(accent, ColorMath.CONTRAST_TEXT, surface, background);
        // In dark mode the fill accent reuses the text-contrast variant; in light mode it is
        // adjusted with the UI threshold instead.
        this.accent = dark ? accentText : ColorMath.ensureContrast(accent, ColorMath.CONTRAST_UI, surface, background);
        this.onAccent = ColorMath.readableOn(this.accent);
        // Blends from the raw accent parameter, not the adjusted field, with weight 0.26 in dark
        // mode and 0.12 in light mode.
        this.accentContainer = ColorMath.blend(surface, accent, dark ? 0.26 : 0.12);
        this.onAccentContainer = ColorMath.ensureContrast(accentText, ColorMath.CONTRAST_TEXT, accentContainer);
        // Same inputs as the light-mode `accent` above, but also used in dark mode.
        this.tile = ColorMath.ensureContrast(accent, ColorMath.CONTRAST_UI, surface, background);
        this.onTile = ColorMath.readableOn(tile);
        // Blends the tile 0.32 toward the constant colour when the tile's content is white,
        // otherwise toward white.
        this.tileEnd = ColorMath.blend(tile, onTile == Color.WHITE ? 0xFF0B1220 : Color.WHITE, 0.32);
        // The tile colour adjusted against `onTile`, so a chip filled with `onTile` shows
        // tile-like content.
        this.onTileChip = ColorMath.ensureContrast(tile, ColorMath.CONTRAST_TEXT, onTile);
    }

    /** Pure derivation from the given colours; the accent is made fully opaque. */
    public static DallemexPalette compute(
            int accent,
            boolean dark,
            int background,
            int surface,
            int onSurface,
            int onSurfaceVariant,
            int outline
    ) {
        // OR-ing with `0xFF000000` sets the alpha byte to full; for example `0x003366CC` becomes
        // `0xFF3366CC`.
        return new DallemexPalette(
                dark,
                background,
                surface,
                onSurface,
                onSurfaceVariant,
                outline,
                accent | 0xFF000000
        );
    }

    public static DallemexPalette from(Context context, DallemexTheme theme) {
        boolean dark = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        Integer partner = theme.getAccentColor();
        // A null partner accent falls back to the SDK brand colour resource.
        int accent = partner != null
                ? partner
                : ContextCompat.getColor(context, R.color.dallemex_brand);
        return compute(
                accent,
                dark,
                ContextCompat.getColor(context, R.color.dallemex_background),
                ContextCompat.getColor(context, R.color.dallemex_surface),
                ContextCompat.getColor(context, R.color.dallemex_on_surface),
                ContextCompat.getColor(context, R.color.dallemex_on_surface_variant),
                ContextCompat.getColor(context, R.color.dallemex_outline)
        );
    }
}
