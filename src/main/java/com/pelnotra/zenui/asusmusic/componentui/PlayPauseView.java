package com.pelnotra.zenui.asusmusic.componentui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelnotra.zenui.asusmusic.R;

/**
 * Play/pause toggle drawn on a circle of the theme's accent colour: two pause bars while it shows
 * playing, a play triangle while it shows paused. It only displays the state; its click listener
 * decides when to switch.
 */
public class PlayPauseView extends View {

    private boolean playing = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private int circleColor;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        circleColor = value.data;
        paint.setStyle(Paint.Style.FILL);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Switches to the playing state, shown as the pause bars.
     */
    public void showPlaying() {
        playing = true;
        invalidate();
    }

    /**
     * Switches to the paused state, shown as the play triangle.
     */
    public void showPaused() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);

        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(Color.WHITE);
        if (playing) {
            // Two bars, each a quarter of the radius wide, with one bar width between them.
            float barWidth = radius * 0.25f;
            float halfHeight = radius * 0.45f;
            canvas.drawRect(cx - barWidth * 1.5f, cy - halfHeight, cx - barWidth * 0.5f, cy + halfHeight, paint);
            canvas.drawRect(cx + barWidth * 0.5f, cy - halfHeight, cx + barWidth * 1.5f, cy + halfHeight, paint);
        } else {
            // Triangle pointing right, moved a little right of the centre so it looks balanced.
            path.reset();
            path.moveTo(cx - radius * 0.3f, cy - radius * 0.45f);
            path.lineTo(cx - radius * 0.3f, cy + radius * 0.45f);
            path.lineTo(cx + radius * 0.5f, cy);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
