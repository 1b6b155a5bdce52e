/*
 * Stand-in for the VuMeter library view (io.gresse.hugo.vumeterlibrary.VuMeterView), in the form
 * this app uses: a row of bars in the theme's accent colour that jump between random heights while
 * playing and sink to short stubs when stopped.
 */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Arrays;
import java.util.Random;

public class VuMeterView extends View {

    private static final int BAR_COUNT = 3;
    /**
     * Time between two frames, in ms.
     */
    private static final int FRAME_DELAY = 80;
    /**
     * Share of the view's height a bar moves in one animated frame.
     */
    private static final float STEP = 0.15f;
    /**
     * Share of the view's height a stopped bar keeps.
     */
    private static final float STOP_HEIGHT = 0.1f;

    private final Paint paint = new Paint();
    private final Random random = new Random();
    /**
     * Bar heights drawn and the heights they move to, as shares of the view's height.
     */
    private final float[] heights = new float[BAR_COUNT];
    private final float[] targets = new float[BAR_COUNT];
    private boolean playing;
    /**
     * True: bars move STEP a frame toward their targets. False: they take them at once.
     */
    private boolean animated;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        paint.setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) ? value.data : Color.GRAY);
        Arrays.fill(heights, STOP_HEIGHT);
        Arrays.fill(targets, STOP_HEIGHT);
    }

    /**
     * Starts the bars moving, rising step by step with animation, else jumping.
     */
    public void resume(boolean withAnimation) {
        playing = true;
        animated = withAnimation;
        invalidate();
    }

    /**
     * Stops the bars: with animation they sink step by step, else they are stubs at once.
     */
    public void stop(boolean withAnimation) {
        playing = false;
        animated = withAnimation;
        Arrays.fill(targets, STOP_HEIGHT);
        if (!withAnimation) {
            Arrays.fill(heights, STOP_HEIGHT);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and the gaps between them share the width equally.
        float barWidth = getWidth() / (2f * BAR_COUNT - 1);
        int height = getHeight();
        boolean moving = false;
        for (int i = 0; i < BAR_COUNT; i++) {
            if (playing && heights[i] == targets[i]) {
                targets[i] = STOP_HEIGHT + random.nextFloat() * (1f - STOP_HEIGHT);
            }
            float diff = targets[i] - heights[i];
            heights[i] = !animated || Math.abs(diff) <= STEP ? targets[i] : heights[i] + Math.signum(diff) * STEP;
            moving |= heights[i] != targets[i];
            float left = 2 * i * barWidth;
            canvas.drawRect(left, height * (1f - heights[i]), left + barWidth, height, paint);
        }
        // Frames go on while playing or while bars still sink; they stop with the view unseen.
        if (playing || moving) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
