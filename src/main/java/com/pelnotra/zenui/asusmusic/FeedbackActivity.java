/*
 * Collects three text fields and posts them through the comment service from ServiceFactory, along
 * with fixed path and type values and the app's package name. onCreate applies the stored theme,
 * inflates the layout and calls initViews, which sets up the toolbar, binds the inputs and makes
 * this activity the send button's listener. Taps reach sendFeedback through onClick, so the input
 * fields must already be bound. A successful post shows a toast and closes the screen. A failure
 * shows a toast and keeps the typed text so the user can send again.
 */
package com.pelnotra.zenui.asusmusic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.zenui.asusmusic.network.ServiceFactory;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.PlaybackControl;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Feedback form: subject, email and content are posted to the comment server. An empty field
 * shows its error and nothing is sent.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Path under ServerConfig.commentEndpoint that the form is posted to.
     */
    private static final String FEEDBACK_PATH = "feedback";
    /**
     * Sent in the form's type field.
     */
    private static final String FEEDBACK_TYPE = "feedback";

    private EditText subjectInput;
    private EditText emailInput;
    private EditText contentInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, as in SettingActivity.
        int theme = PlaybackControl.getTheme(this);
        // A negative stored theme falls back to 0; for example, -1 applies theme 0.
        AppUtils.applyTheme(this, theme < 0 ? 0 : theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar's own title is hidden because the title goes on the toolbar's TextView
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView titleView = toolbar.findViewById(R.id.myTextViewTitle);
        titleView.setText(getString(R.string.title_feedback));

        subjectInput = findViewById(R.id.myEditTextSubject);
        emailInput = findViewById(R.id.myEditTextEmail);
        contentInput = findViewById(R.id.myEditTextContent);
        // This activity is the click listener, and onClick picks the action by view id.
        findViewById(R.id.myButtonSend).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow just finishes, returning to whichever screen opened this one.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the send button is handled; clicks from any other view do nothing.
            case R.id.myButtonSend:
                sendFeedback();
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first empty one; a full form is posted.
     */
    private void sendFeedback() {
        String subject = AppUtils.getInputText(this, subjectInput);
        // A null result counts as an empty field. Checking subject before email means that when
        // both are empty, only the subject error appears.
        if (subject == null) {
            AppUtils.showError(subjectInput, getString(R.string.feedback_empty_subject));
            return;
        }
        String email = AppUtils.getInputText(this, emailInput);
        if (email == null) {
            AppUtils.showError(emailInput, getString(R.string.feedback_empty_email));
            return;
        }
        String content = AppUtils.getInputText(this, contentInput);
        if (content == null) {
            AppUtils.showError(contentInput, getString(R.string.feedback_empty_content));
            return;
        }
        // Nothing reaches this call unless all three fields have passed their checks.
        ServiceFactory.getCommentServices(true).comment(FEEDBACK_PATH, subject, email, FEEDBACK_TYPE, content,
                getPackageName(), new Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        // FeedbackActivity.this is needed because inside the anonymous Callback,
                        // this is the callback itself.
                        ToastHelper.getInstance(FeedbackActivity.this).show(getString(R.string.feedback_sent));
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The activity is not finished here, so the form keeps its contents.
                        ToastHelper.getInstance(FeedbackActivity.this).show(getString(R.string.feedback_failed));
                    }
                });
    }
}
