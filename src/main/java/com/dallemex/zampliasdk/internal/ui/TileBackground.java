/*
 * Draws a rounded rectangle filled with a diagonal two-colour gradient and overlays two faint
 * circles clipped to the same shape. `onBoundsChange` rebuilds the path and gradient shader
 * whenever the bounds change. `draw` then only clips, fills and paints the circles. `getOutline`
 * reports the same clamped corner radius so shadows and outline clipping match the painted shape.
 */
package com.dallemex.zampliasdk.internal.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Paints the gradient for survey tiles with two translucent decorative circles. */
final class TileBackground extends Drawable {

    private final int startColor;
    private final int endColor;
    private final float radius;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint decoration = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shape = new Path();
    private final RectF bounds = new RectF();

    TileBackground(int startColor, int endColor, int onTileColor, float radius) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.radius = radius;
        // The circles use the tile content colour at alpha `0x14` (20/255, about 8%).
        decoration.setColor((onTileColor & 0x00FFFFFF) | 0x14000000);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        this.bounds.set(bounds);
        shape.reset();
        // The radius is clamped to half the shorter side; for example 200×80 bounds with radius 60
        // use 40.
        float clipped = Math.min(radius, Math.min(this.bounds.width(), this.bounds.height()) / 2f);
        shape.addRoundRect(this.bounds, clipped, clipped, Path.Direction.CW);
        // The gradient runs corner to corner, top-left to bottom-right; `CLAMP` holds the end
        // colours at the edges.
        fill.setShader(new LinearGradient(
                this.bounds.left,
                this.bounds.top,
                this.bounds.right,
                this.bounds.bottom,
                startColor,
                endColor,
                Shader.TileMode.CLAMP
        ));
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds stay empty until `onBoundsChange` has run, and then there is no path or shader to
        // draw.
        if (bounds.isEmpty()) {
            return;
        }
        int save = canvas.save();
        // Clipping to the rounded shape trims the circles, which extend past the edges.
        canvas.clipPath(shape);
        canvas.drawPath(shape, fill);
        float size = Math.min(bounds.width(), bounds.height());
        // For a short side of 100, this circle is centred 8 px left of the right edge and 5 px
        // below the top, with a radius of 52.
        canvas.drawCircle(
                bounds.right - size * 0.08f,
                bounds.top + size * 0.05f,
                size * 0.52f,
                decoration
        );
        // Centred 10% outside the right edge and 10% above the bottom, so only part of it shows.
        canvas.drawCircle(
                bounds.right + size * 0.10f,
                bounds.bottom - size * 0.10f,
                size * 0.34f,
                decoration
        );
        canvas.restoreToCount(save);
    }

    @Override
    public void getOutline(Outline outline) {
        Rect rect = getBounds();
        // Uses the same clamp as `onBoundsChange`, computed from the current bounds.
        outline.setRoundRect(rect, Math.min(radius, Math.min(rect.width(), rect.height()) / 2f));
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the gradient fill takes the alpha; the decoration paint keeps its own fixed alpha.
        fill.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fill.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels.
        return android.graphics.PixelFormat.TRANSLUCENT;
    }
}
