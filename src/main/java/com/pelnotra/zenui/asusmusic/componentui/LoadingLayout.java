package com.pelnotra.zenui.asusmusic.componentui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.R;

/**
 * Overlay laid over a list: a spinner while loading, or a message such as the empty list text.
 * The whole overlay takes the taps given to setOnclick.
 */
public class LoadingLayout extends LinearLayout {

    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_loading_layout, this, true);
        progressBar = findViewById(R.id.myLoadingProgress);
        messageView = findViewById(R.id.myLoadingMessage);
    }

    public void setOnclick(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * true shows the spinner and hides the message; false hides the spinner and shows the message.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(VISIBLE);
            messageView.setVisibility(GONE);
        } else {
            progressBar.setVisibility(GONE);
            messageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the message, with the spinner beside it when showProgress is true.
     */
    public void showMessage(String message, boolean showProgress) {
        messageView.setText(message);
        messageView.setVisibility(VISIBLE);
        progressBar.setVisibility(showProgress ? VISIBLE : GONE);
    }
}
