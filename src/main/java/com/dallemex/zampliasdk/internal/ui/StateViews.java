package com.dallemex.zampliasdk.internal.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.dallemex.zampliasdk.R;

/**
 * The illustrated state block.
 *
 * <p>One view, driven by data: each state only supplies an illustration, a title, a message and
 * its actions.
 */
public final class StateViews {

    private final View container;
    private final ImageView image;
    private final TextView highlight;
    private final TextView title;
    private final TextView message;
    private final MaterialButton primary;
    private final MaterialButton secondary;

    public StateViews(@NonNull View root, @NonNull DallemexStyler styler) {
        // The remaining views are looked up inside the state container, not the whole root.
        container = root.findViewById(R.id.dallemex_state);
        image = container.findViewById(R.id.dallemex_state_image);
        highlight = container.findViewById(R.id.dallemex_state_highlight);
        // Accent text colour from the styler's palette.
        highlight.setTextColor(styler.palette().accentText);
        title = container.findViewById(R.id.dallemex_state_title);
        message = container.findViewById(R.id.dallemex_state_message);
        primary = container.findViewById(R.id.dallemex_state_primary);
        secondary = container.findViewById(R.id.dallemex_state_secondary);
        styler.primaryButton(primary);
        styler.secondaryButton(secondary);
        // Cap the content width when the window is wider than the maximum content width.
        LinearLayout content = container.findViewById(R.id.dallemex_state_content);
        int maxWidth = root.getResources().getDimensionPixelSize(R.dimen.dallemex_content_max_width);
        int windowWidth = root.getResources().getDisplayMetrics().widthPixels;
        // Narrower windows keep the layout's own width; only wide ones are capped at the max
        // content width.
        if (windowWidth > maxWidth) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.width = maxWidth;
            content.setLayoutParams(params);
        }
    }

    /**
     * Shows a short highlighted phrase inside the state block, or hides it when {@code null}.
     */
    public void highlight(@Nullable CharSequence text) {
        highlight.setText(text);
        // Only null hides the phrase; an empty string leaves an empty visible view.
        highlight.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE counts as not shown; only VISIBLE does.
     */
    public boolean isShown() {
        return container.getVisibility() == View.VISIBLE;
    }

    /**
     * @param artDescription shown as the illustration's {@code contentDescription}, or null to
     *                       mark it decorative.
     * @param primaryLabel   null hides the primary action.
     * @param secondaryLabel null hides the secondary action.
     */
    public void show(Drawable art, @Nullable CharSequence artDescription,
                     CharSequence titleText, CharSequence messageText,
                     CharSequence primaryLabel, View.OnClickListener onPrimary,
                     @Nullable CharSequence secondaryLabel, @Nullable View.OnClickListener onSecondary) {
        image.setImageDrawable(art);
        image.setContentDescription(artDescription);
        // A null description also removes the illustration from accessibility, so it is skipped
        // rather than read as unlabeled.
        image.setImportantForAccessibility(artDescription == null
                ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        title.setText(titleText);
        message.setText(messageText);
        bind(primary, primaryLabel, onPrimary);
        bind(secondary, secondaryLabel, onSecondary);

        // Read before the block is made visible, so scrolling and announcing happen only on a
        // hidden-to-shown change. Re-showing an already visible block updates it silently.
        boolean wasHidden = container.getVisibility() != View.VISIBLE;
        container.setVisibility(View.VISIBLE);
        if (wasHidden) {
            // Reset to the top when the block appears.
            container.scrollTo(0, 0);
            // Announce the state so screen reader users hear the change.
            container.announceForAccessibility(titleText + ". " + messageText);
        }
    }

    private static void bind(MaterialButton button, @Nullable CharSequence label,
                             @Nullable View.OnClickListener listener) {
        if (label == null) {
            button.setVisibility(View.GONE);
            // The listener is cleared too, so a hidden button keeps no stale action.
            button.setOnClickListener(null);
        } else {
            button.setText(label);
            button.setOnClickListener(listener);
            // Text and listener are set before the button becomes visible.
            button.setVisibility(View.VISIBLE);
        }
    }
}
