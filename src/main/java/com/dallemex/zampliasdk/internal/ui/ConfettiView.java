package com.dallemex.zampliasdk.internal.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Lightweight confetti burst.
 *
 * <p>Pieces fall under a constant gravity with a little horizontal drift and spin, fading out
 * towards the end. It runs once and stops itself; the view is {@link View#GONE} outside the single
 * burst so it can sit permanently in the layout without intercepting touches or adding draw
 * cost. With animations disabled it never appears.
 */
public final class ConfettiView extends View {

    private static final int PIECES = 70;
    private static final long DURATION_MS = 2600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Per-piece state, index-aligned. */
    private final float[] startX = new float[PIECES];
    private final float[] velocityX = new float[PIECES];
    private final float[] velocityY = new float[PIECES];
    private final float[] spin = new float[PIECES];
    private final float[] size = new float[PIECES];
    private final float[] delay = new float[PIECES];
    private final int[] color = new int[PIECES];

    /** Default palette; {@link #setAccent} replaces it. */
    private int[] palette = new int[] {
            0xFFFFB300, 0xFFE91E63, 0xFF00BFA5, 0xFF7C4DFF, 0xFF29B6F6
    };

    private ValueAnimator animator;
    /**
     * A negative value means no burst is running, and onDraw draws nothing.
     */
    private float progress = -1f;

    public ConfettiView(Context context) {
        this(context, null);
    }

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Purely decorative: kept out of accessibility, and it never takes clicks or focus.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        setClickable(false);
        setFocusable(false);
    }

    /** Folds the integrator's accent into the palette as the dominant colour. */
    public void setAccent(int accent) {
        // The accent fills two of the six slots, so about a third of the pieces take it.
        palette = new int[] {accent, 0xFFFFB300, 0xFFE91E63, 0xFF00BFA5, 0xFF7C4DFF, accent};
    }

    public void burst() {
        // A running burst is cancelled before the piece arrays are refilled. The system animator
        // check only exists from API 26; below that the burst always runs.
        stop();
        // With animations disabled system-wide, the confetti is skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        Random random = new Random();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < PIECES; i++) {
            startX[i] = random.nextFloat();
            // Drift sideways while falling at varying speeds.
            velocityX[i] = (random.nextFloat() - 0.5f) * 0.5f;
            // Fall speed in screen heights per run, from 0.55 to 1.3, before gravity.
            velocityY[i] = 0.55f + random.nextFloat() * 0.75f;
            spin[i] = (random.nextFloat() - 0.5f) * 1400f;
            size[i] = (5f + random.nextFloat() * 6f) * density;
            // A piece starts up to a quarter of the run late. onDraw compresses its remaining
            // time, so all pieces finish together.
            delay[i] = random.nextFloat() * 0.25f;
            color[i] = palette[random.nextInt(palette.length)];
        }
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame stores the progress and redraws; onDraw reads only this field.
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator a) {
                // onAnimationEnd also fires on cancel, so a cancelled burst hides the view too.
                progress = -1f;
                setVisibility(GONE);
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = -1f;
        setVisibility(GONE);
    }

    @Override protected void onDetachedFromWindow() {
        // No animator may outlive the view.
        stop();
        super.onDetachedFromWindow();
    }

    @Override protected void onDraw(Canvas canvas) {
        if (progress < 0f) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float gravity = 0.45f;
        for (int i = 0; i < PIECES; i++) {
            // Per-piece time from 0 to 1 after its delay. With delay 0.2 and progress 0.6, local
            // is 0.4 / 0.8 = 0.5.
            float local = (progress - delay[i]) / (1f - delay[i]);
            if (local <= 0f) {
                continue;
            }
            float x = (startX[i] + velocityX[i] * local) * width;
            // Pieces start just above the top edge. For example, velocityY 1.0 at local 1 lands at
            // (-0.05 + 1 + 0.45) = 1.4 heights, below the view.
            float y = (-0.05f + velocityY[i] * local + gravity * local * local) * height;
            paint.setColor(color[i]);
            // Fully opaque until local 2/3, then fades linearly to 0. At local 0.9, alpha is 255 ×
            // 0.3, which is 76.
            paint.setAlpha((int) (255 * Math.min(1f, (1f - local) * 3f)));
            int save = canvas.save();
            // Rotates about the piece's own centre. Spin is total degrees over the run, within
            // ±700.
            canvas.rotate(spin[i] * local, x, y);
            // Every third piece is a circle; the rest are rectangles.
            if (i % 3 == 0) {
                canvas.drawCircle(x, y, size[i] * 0.45f, paint);
            } else {
                canvas.drawRect(x - size[i] * 0.5f, y - size[i] * 0.3f,
                        x + size[i] * 0.5f, y + size[i] * 0.3f, paint);
            }
            // Restoring per piece stops rotations from piling up across pieces.
            canvas.restoreToCount(save);
        }
    }
}
