/*
 * Runs the settings screen: a theme picker, a quantity spinner, a row that opens the equalizer,
 * and the version text. Picking a new theme saves it through PlaybackControl, recreates this
 * screen, and broadcasts UPDATE_THEME so MainActivity recreates as well. The spinner writes the
 * chosen number straight to PlaybackControl. The three clickable rows pass their clicks to the
 * theme dialog, the equalizer screen or the spinner.
 */
package com.pelnotra.zenui.asusmusic;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.dialog.ThemeDialog;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleView;
    private ArrayAdapter adapter;
    private Spinner spinner;
    private TextView aboutText;
    private ThemeDialog themeDialog;
    private View themeView;

    /**
     * These are indexed by the stored theme number, so the themes that have a picture are 0 to 9.
     * applyStoredTheme turns a negative value into 0 before onCreate uses it as an index.
     */
    private final int[] themeDrawables = {R.drawable.bg_circle_theme1, R.drawable.bg_circle_theme2, R.drawable.bg_circle_theme3,
            R.drawable.bg_circle_theme4, R.drawable.bg_circle_theme5, R.drawable.bg_circle_theme6,
            R.drawable.bg_circle_theme7, R.drawable.bg_circle_theme8, R.drawable.bg_circle_theme9,
            R.drawable.bg_circle_theme10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the theme is applied before the layout
        // is inflated.
        applyStoredTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        themeDialog = new ThemeDialog(this);
        themeDialog.setListener(new ThemeDialog.OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(int theme) {
                // Choosing the theme already stored does nothing. Otherwise the theme is saved
                // before recreate so the rebuilt screen reads it, and the broadcast reaches
                // MainActivity's themeReceiver.
                if (theme != PlaybackControl.getTheme(SettingActivity.this)) {
                    PlaybackControl.setTheme(SettingActivity.this, theme);
                    recreate();
                    Intent intent = new Intent("com.pelnotra.zenui.asusmusic.UPDATE_THEME");
                    sendBroadcast(intent);
                }
            }
        });
        themeView.setBackgroundResource(themeDrawables[PlaybackControl.getTheme(this)]);
    }

    public void applyStoredTheme() {
        int theme = PlaybackControl.getTheme(this);
        // A negative stored theme becomes 0 and is written back, so later reads see a valid index.
        if (theme < 0) {
            theme = 0;
            PlaybackControl.setTheme(this, theme);
        }
        AppUtils.applyTheme(this, theme);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The options are strings so the adapter can show them. onItemSelected parses the chosen one
     * back to an int.
     */
    private String[] quantityOptions = {"10", "20", "25", "30", "40", "50"};

    private int selectedIndex = 0;

    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = toolbar.findViewById(R.id.myTextViewTitle);
        titleView.setText(getString(R.string.settings));

        aboutText = findViewById(R.id.myTextViewAbout);
        themeView = findViewById(R.id.myViewCurTheme);
        findViewById(R.id.myLayoutQuantityRecently).setOnClickListener(this);
        findViewById(R.id.myLayoutTheme).setOnClickListener(this);
        findViewById(R.id.myLayoutEqualizer).setOnClickListener(this);

        spinner = findViewById(R.id.mySpinner);
        adapter = new ArrayAdapter(this, R.layout.simple_text_adapter, R.id.myTextViewTitle, quantityOptions);
        spinner.setAdapter(adapter);
        // Looks for the option whose text equals the stored quantity; for example, 30 gives index
        // 3. If nothing matches, selectedIndex stays 0 and the spinner shows 10.
        for (int i = 0; i < quantityOptions.length; i++) {
            if (("" + PlaybackControl.getQuantity(this)).equals(quantityOptions[i])) {
                selectedIndex = i;
                break;
            }
        }
        spinner.setSelection(selectedIndex, true);
        // The listener is attached after the initial setSelection.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PlaybackControl.setQuantity(SettingActivity.this, Integer.parseInt(quantityOptions[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // If the package is not found, the exception is only printed and the about text stays as
        // the layout set it.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (versionName != null) {
                aboutText.setText("Version: " + versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this screen, going back to the one that started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows only its up button.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void openEqualizer() {
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myLayoutTheme:
                themeDialog.show();
                // The dialog is shown first, then loadSavedTheme is called on it.
                themeDialog.loadSavedTheme();
                break;
            case R.id.myLayoutEqualizer:
                openEqualizer();
                break;
            case R.id.myLayoutQuantityRecently:
                // performClick opens the spinner's dropdown, so the whole row acts as the spinner.
                spinner.performClick();
                break;
        }
    }
}
