package com.pelnotra.zenui.asusmusic.componentui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.callbacks.OnPositionListener;

/**
 * Repeat mode button: 0 off, 1 all, 2 one. Each click moves to the next mode (2 goes back to 0),
 * shows its icon and hands the new mode to the OnPositionListener.
 */
public class RepeatButton extends ImageButton {

    private int mode = 0;
    private OnPositionListener repeatListener;

    public RepeatButton(Context context) {
        this(context, null);
    }

    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMode(mode);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode((mode + 1) % 3);
                if (repeatListener != null) {
                    repeatListener.onPosition(mode);
                }
            }
        });
    }

    public void setOnRepeatButtonClickListener(OnPositionListener listener) {
        this.repeatListener = listener;
    }

    /**
     * Shows the given mode without telling the listener, as when the stored mode is restored.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                setImageResource(R.drawable.ic_repeat_all);
                break;
            case 2:
                setImageResource(R.drawable.ic_repeat_one);
                break;
            default:
                setImageResource(R.drawable.ic_repeat_off);
                break;
        }
    }
}
