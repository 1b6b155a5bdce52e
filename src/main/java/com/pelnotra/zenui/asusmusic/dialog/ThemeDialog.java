/*
 * Lets the user pick one of ten color themes, drawn as circles, and reports the chosen index on
 * OK. It opens with the theme stored by PlaybackControl highlighted. A tap on a circle only
 * updates selectedTheme and the highlight, so nothing reaches the listener until OK. Cancel closes
 * without reporting.
 */
package com.pelnotra.zenui.asusmusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;

public class ThemeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int selectedTheme;

    private View[] themeViews;
    public OnThemeSelectedListener listener;
    /**
     * This array and the two drawable arrays below are parallel: index i picks the toggle view,
     * its normal drawable and its highlighted drawable. All three must keep the ten entries the
     * loops assume.
     */
    private final int[] themeToggleIds = {
            R.id.myToggleTheme1, R.id.myToggleTheme2, R.id.myToggleTheme3, R.id.myToggleTheme4,
            R.id.myToggleTheme5, R.id.myToggleTheme6, R.id.myToggleTheme7, R.id.myToggleTheme8,
            R.id.myToggleTheme9, R.id.myToggleTheme10,

    };

    private final int[] inactiveBackgrounds = {
            R.drawable.bg_circle_theme1, R.drawable.bg_circle_theme2, R.drawable.bg_circle_theme3,
            R.drawable.bg_circle_theme4, R.drawable.bg_circle_theme5, R.drawable.bg_circle_theme6,
            R.drawable.bg_circle_theme7, R.drawable.bg_circle_theme8, R.drawable.bg_circle_theme9,
            R.drawable.bg_circle_theme10
    };

    private final int[] activeBackgrounds = {
            R.drawable.bg_circle_theme1_active, R.drawable.bg_circle_theme2_active,
            R.drawable.bg_circle_theme3_active, R.drawable.bg_circle_theme4_active,
            R.drawable.bg_circle_theme5_active, R.drawable.bg_circle_theme6_active,
            R.drawable.bg_circle_theme7_active, R.drawable.bg_circle_theme8_active,
            R.drawable.bg_circle_theme9_active, R.drawable.bg_circle_theme10_active
    };

    public ThemeDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_dialog);
        initViews();
        loadSavedTheme();
    }

    private void initViews() {
        themeViews = new View[10];
        for (int i = 0; i < 10; i++) {
            themeViews[i] = findViewById(themeToggleIds[i]);
            themeViews[i].setOnClickListener(this);
        }
        findViewById(R.id.myButtonCancel).setOnClickListener(this);
        findViewById(R.id.myButtonOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.myButtonCancel) {
            dismiss();
        } else if (v.getId() == R.id.myButtonOk) {
            // Without a listener, OK just closes. If no circle was tapped, the reported index is
            // the saved theme.
            if (listener != null) {
                listener.onThemeSelected(selectedTheme);
            }
            dismiss();
        } else {
            for (int i = 0; i < 10; i++) {
                if (v.getId() == themeToggleIds[i]) {
                    // For example, tapping myToggleTheme3 gives index 2, which draws
                    // bg_circle_theme3_active on that circle and the inactive drawable on the
                    // other nine.
                    selectedTheme = i;
                    highlightTheme(selectedTheme);
                }
            }
        }
    }

    public void setListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Public, so a caller can run it again to resync the highlight with the stored theme.
     */
    public void loadSavedTheme() {
        selectedTheme = PlaybackControl.getTheme(context);
        highlightTheme(selectedTheme);
    }

    /**
     * An index outside 0 to 9 matches no circle, which leaves all ten inactive rather than
     * throwing.
     */
    private void highlightTheme(int index) {
        for (int i = 0; i < 10; i++) {
            if (i == index) {
                setThemeActive(i, true);
            } else {
                setThemeActive(i, false);
            }
        }
    }

    private void setThemeActive(int index, boolean active) {
        if (active) {
            themeViews[index].setBackgroundResource(activeBackgrounds[index]);
        } else {
            themeViews[index].setBackgroundResource(inactiveBackgrounds[index]);
        }
    }

    public interface OnThemeSelectedListener {
        public void onThemeSelected(int index);
    }

}
