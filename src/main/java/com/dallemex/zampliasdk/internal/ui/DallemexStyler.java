/*
 * Applies a palette computed once from the context and theme to Material widgets, hand-built
 * drawables and the activity window. Colours come from the palette fields. Corner radii come from
 * the theme's corner style mapped to dimension resources. Each drawable-returning method builds
 * fresh, mutated drawables, so the instances can be used by separate views. `applyWindow` installs
 * an insets listener that keeps the root and the sheeted view padded as the system bars and
 * keyboard change.
 */
package com.dallemex.zampliasdk.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dallemex.zampliasdk.R;
import com.dallemex.zampliasdk.DallemexTheme;

/**
 * Applies the resolved {@link DallemexPalette} to the SDK's widgets. Anything hand-built here
 * (ripples, tiles, badges, the empty illustration) uses the SDK's own colour roles.
 */
public final class DallemexStyler {

    private final Context context;
    private final DallemexTheme theme;
    private final DallemexPalette palette;

    public DallemexStyler(Context context, DallemexTheme theme) {
        this.context = context;
        this.theme = theme;
        // The palette is fixed at construction; a later theme or night-mode change needs a new
        // styler.
        this.palette = DallemexPalette.from(context, theme);
    }

    public DallemexPalette palette() {
        return palette;
    }

    /**
     * Maps the theme's colour mode to an AppCompat night mode; any value other than LIGHT or DARK
     * follows the system. A null mode throws `NullPointerException` from the switch.
     */
    public static int nightMode(DallemexTheme.ColorMode mode) {
        switch (mode) {
            case LIGHT:
                return AppCompatDelegate.MODE_NIGHT_NO;
            case DARK:
                return AppCompatDelegate.MODE_NIGHT_YES;
            default:
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
    }

    /**
     * SOFT and SQUARE have their own dimensions; every other corner style uses the rounded card
     * radius.
     */
    public float cardRadius() {
        switch (theme.getCornerStyle()) {
            case SOFT:
                return px(R.dimen.dallemex_radius_card_soft);
            case SQUARE:
                return px(R.dimen.dallemex_radius_square);
            default:
                return px(R.dimen.dallemex_radius_card_rounded);
        }
    }

    /**
     * Same corner-style mapping as `cardRadius`, but for buttons, chips and badges; SQUARE shares
     * one dimension for both.
     */
    public float controlRadius() {
        switch (theme.getCornerStyle()) {
            case SOFT:
                return px(R.dimen.dallemex_radius_control_soft);
            case SQUARE:
                return px(R.dimen.dallemex_radius_square);
            default:
                return px(R.dimen.dallemex_radius_control_rounded);
        }
    }

    /**
     * `getDimension` returns pixels already scaled for the display density, as an unrounded float.
     */
    private float px(int dimen) {
        return context.getResources().getDimension(dimen);
    }

    public void primaryButton(MaterialButton button) {
        button.setBackgroundTintList(ColorStateList.valueOf(palette.accent));
        button.setTextColor(palette.onAccent);
        // A ripple of `onAccent` at alpha `0x33` (51/255, about 20%) over the accent fill.
        button.setRippleColor(ColorStateList.valueOf(withAlpha(palette.onAccent, 0x33)));
        // `MaterialButton` takes an integer radius, so the float dimension is rounded.
        button.setCornerRadius(Math.round(controlRadius()));
    }

    public void secondaryButton(MaterialButton button) {
        button.setTextColor(palette.accentText);
        // The outlined/text variant only recolours text and ripple (alpha `0x29`, about 16%); its
        // background is left as styled.
        button.setRippleColor(ColorStateList.valueOf(withAlpha(palette.accentText, 0x29)));
        button.setCornerRadius(Math.round(controlRadius()));
    }

    public void card(MaterialCardView card) {
        card.setRadius(cardRadius());
        // Card ripple uses `accentText` at alpha `0x1F`, about 12%.
        card.setRippleColor(ColorStateList.valueOf(withAlpha(palette.accentText, 0x1F)));
    }

    /** The tile's surface: a gradient of the tile roles with ripple on the tile's own foreground. */
    public Drawable tileBackground() {
        // A new `TileBackground` is built on every call because drawables keep per-view bounds.
        Drawable surface = new TileBackground(
                palette.tile,
                palette.tileEnd,
                palette.onTile,
                cardRadius()
        );
        // A ripple mask's colour is not drawn; only its shape matters, and the rounded mask keeps
        // the ripple inside the card corners.
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(Color.WHITE);
        mask.setCornerRadius(cardRadius());
        return new RippleDrawable(
                ColorStateList.valueOf(withAlpha(palette.onTile, 0x3D)),
                surface,
                mask
        );
    }

    /** Chip drawn over a tile. */
    public void tileChip(TextView chip) {
        // The chip inverts the tile: its fill is `onTile` and its text is `onTileChip`.
        GradientDrawable background = new GradientDrawable();
        background.setColor(palette.onTile);
        background.setCornerRadius(controlRadius());
        chip.setBackground(background);
        chip.setTextColor(palette.onTileChip);
    }

    /** Round action icon drawn over a tile. */
    public void tileAction(ImageView action) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(palette.onTile);
        action.setBackground(background);
        // `SRC_IN` replaces the icon's colour while keeping its alpha shape.
        action.setColorFilter(palette.onTileChip, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Same inverted colours as the chip, applied to a button's tint and text.
     */
    public void tileButton(MaterialButton button) {
        button.setBackgroundTintList(ColorStateList.valueOf(palette.onTile));
        button.setTextColor(palette.onTileChip);
        button.setCornerRadius(Math.round(controlRadius()));
    }

    /** A loading-skeleton block in the SDK's skeleton colour. */
    public Drawable skeletonBlock(float cornerRadius) {
        GradientDrawable block = new GradientDrawable();
        // The colour is resolved from resources on each call, not from the palette.
        block.setColor(ContextCompat.getColor(context, R.color.dallemex_skeleton));
        block.setCornerRadius(cornerRadius);
        return block;
    }

    public void badge(TextView badge) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(palette.accentContainer);
        background.setCornerRadius(controlRadius());
        badge.setBackground(background);
        badge.setTextColor(palette.onAccentContainer);
    }

    /** Tints the toolbar's title, navigation icon and menu icons. */
    public void toolbar(MaterialToolbar toolbar) {
        toolbar.setTitleTextColor(palette.onSurface);
        toolbar.setNavigationIconTint(palette.onSurface);
        // Only menu items that exist when this runs are tinted; items added or inflated later keep
        // their own colours.
        for (int index = 0; index < toolbar.getMenu().size(); index++) {
            Drawable icon = toolbar.getMenu().getItem(index).getIcon();
            if (icon != null) {
                // `mutate` keeps the tint from spreading to other drawables sharing the same
                // constant state; `wrap` allows compat tinting on older APIs.
                Drawable tinted = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(tinted, palette.onSurface);
                toolbar.getMenu().getItem(index).setIcon(tinted);
            }
        }
    }

    /**
     * The empty state's illustration: three layers, the base left as drawn, the accent layer
     * tinted with the accent and the detail layer with the on-accent colour.
     */
    public Drawable emptyIllustration() {
        Drawable panel = drawable(R.drawable.dallemex_ill_empty_base);
        // Layers are stacked in array order: the base at the bottom, the detail mark on top.
        Drawable ring = tinted(R.drawable.dallemex_ill_empty_accent, palette.accent);
        Drawable mark = tinted(R.drawable.dallemex_ill_empty_detail, palette.onAccent);
        return new LayerDrawable(new Drawable[]{panel, ring, mark});
    }

    /**
     * A two-layer status badge: tonal accent disc with an on-accent-container glyph, or a neutral
     * disc with an on-surface-variant glyph.
     */
    public Drawable stateBadge(int iconRes, boolean accented) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(
                accented
                        ? palette.accentContainer
                        : ColorMath.blend(palette.surface, palette.onSurfaceVariant, 0.14)
        );
        // An explicit size gives the oval an intrinsic size, which the `LayerDrawable` reports as
        // the badge's size.
        int size = context.getResources().getDimensionPixelSize(R.dimen.dallemex_state_badge);
        background.setSize(size, size);
        Drawable glyph = tinted(
                iconRes,
                accented ? palette.onAccentContainer : palette.onSurfaceVariant
        );
        LayerDrawable badge = new LayerDrawable(new Drawable[]{background, glyph});
        int inset = context.getResources().getDimensionPixelSize(
                R.dimen.dallemex_state_badge_icon_inset
        );
        // Layer index 1 is the glyph, inset equally on all sides inside the disc.
        badge.setLayerInset(1, inset, inset, inset, inset);
        return badge;
    }

    private Drawable drawable(int id) {
        Drawable drawable = AppCompatResources.getDrawable(context, id);
        if (drawable == null) {
            // `mutate()` below requires a non-null drawable, so a missing resource fails here with
            // a clear message.
            throw new IllegalStateException("Missing SDK drawable");
        }
        // Mutating first lets callers set colour filters without changing other users of the same
        // resource.
        return drawable.mutate();
    }

    public Drawable tinted(int id, int color) {
        Drawable drawable = drawable(id);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Replaces the alpha byte and keeps the RGB; for example `0xFF112233` with `0x33` gives
     * `0x33112233`. Alpha must be within 0–255.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Draws the window edge to edge, makes the system bars transparent below API 35, matches the
     * bar icons to the palette, and pads {@code root} for the system bars and cutout.
     *
     * @param sheeted the view padded at the bottom by the larger of the system bar and keyboard
     *     insets.
     */
    public void applyWindow(Activity activity, View root, View sheeted) {
        Window window = activity.getWindow();
        // Lets content draw behind the status and navigation bars; the insets listener below adds
        // padding back.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // From API 35 apps are drawn edge to edge and these bar colour setters no longer take
        // effect, so they are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Color.BLACK : Color.TRANSPARENT
            );
        }
        WindowInsetsControllerCompat insetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // Dark bar icons are requested on a light palette, and light icons on a dark one.
        insetsController.setAppearanceLightStatusBars(!palette.dark);
        insetsController.setAppearanceLightNavigationBars(!palette.dark);
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
            );
            Insets keyboard = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
            // The root takes no bottom padding; the bottom inset goes only to the sheeted view, so
            // it is not applied twice.
            root.setPadding(bars.left, bars.top, bars.right, 0);
            sheeted.setPadding(
                    sheeted.getPaddingLeft(),
                    sheeted.getPaddingTop(),
                    sheeted.getPaddingRight(),
                    Math.max(bars.bottom, keyboard.bottom)
            );
            // Consuming the insets stops child views from applying them again.
            return WindowInsetsCompat.CONSUMED;
        });
        // Triggers an insets pass so padding is applied even if the view is already attached.
        ViewCompat.requestApplyInsets(root);
    }
}
