package com.pelnotra.zenui.asusmusic;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;

/**
 * One seek bar per band of the equalizer; moving a bar sets that band's level. The player does
 * not expose its audio session, so the equalizer works on session 0, the global output mix.
 */
public class EqualizerActivity extends AppCompatActivity {

    private Equalizer equalizer;
    private LinearLayout bandContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, as in SettingActivity.
        int theme = PlaybackControl.getTheme(this);
        AppUtils.applyTheme(this, theme < 0 ? 0 : theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleView = toolbar.findViewById(R.id.myTextViewTitle);
        titleView.setText(getString(R.string.title_equalizer));

        bandContainer = findViewById(R.id.myLayoutBands);
        equalizer = new Equalizer(0, 0);
        equalizer.setEnabled(true);
        addBandViews();
    }

    /**
     * Adds a label with the centre frequency and a seek bar for each band. The bar runs from 0 to
     * max - min of the level range, so the level is min + progress (millibels). The listener is set
     * after the starting progress, so building the bars sets no level.
     */
    private void addBandViews() {
        short[] range = equalizer.getBandLevelRange();
        final short minLevel = range[0];
        short maxLevel = range[1];
        short bands = equalizer.getNumberOfBands();
        for (short i = 0; i < bands; i++) {
            final short band = i;
            TextView label = new TextView(this);
            // getCenterFreq is in milliHertz.
            label.setText(getString(R.string.equalizer_band_hz, equalizer.getCenterFreq(band) / 1000));
            bandContainer.addView(label);

            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(maxLevel - minLevel);
            // A newly created equalizer is flat: every band at 0 mB.
            seekBar.setProgress(-minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(band, (short) (minLevel + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bandContainer.addView(seekBar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        equalizer.release();
    }
}
