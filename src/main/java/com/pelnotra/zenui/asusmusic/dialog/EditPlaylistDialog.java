/*
 * Shows a no-title, non-cancelable dialog for renaming an existing playlist record. setPlaylist
 * supplies the record and fills the name field, and a text watcher copies each edit into
 * playlistName. Save writes the new label through PlaylistDao, passes the new name to the optional
 * OnSelectListener, then closes. setPlaylist has to be called before Save is pressed, because the
 * save writes to that record.
 */
package com.pelnotra.zenui.asusmusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.pelnotra.zenui.asusmusic.R;
import com.pelnotra.zenui.asusmusic.util.AppUtils;
import com.pelnotra.zenui.asusmusic.util.ToastHelper;
import com.pelnotra.zenui.asusmusic.callbacks.OnSelectListener;
import com.pelnotra.zenui.asusmusic.data.PlaylistDao;
import com.pelnotra.zenui.asusmusic.model.SyncRecord;

public class EditPlaylistDialog extends Dialog implements View.OnClickListener {
    private EditText nameInput;
    private Context context;
    private PlaylistDao playlistDatabase;
    private SyncRecord playlist;
    private String playlistName;
    /**
     * Optional; when null the rename still happens, just without a callback.
     */
    private OnSelectListener listener;

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public EditPlaylistDialog(Context context) {
        super(context);
        this.context = context;
        playlistDatabase = PlaylistDao.getInstance(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_playlist);
        setCancelable(false);
        this.context = context;

        initViews();
    }

    /**
     * Setting the text runs the watcher, so playlistName starts out as the read value of the
     * current label.
     */
    public void setPlaylist(SyncRecord playlist) {
        this.playlist = playlist;
        nameInput.setText(playlist.label);
    }

    /**
     * The dialog is not cancelable, so the base handling does nothing here and dismiss is what
     * closes it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    private void initViews() {
        nameInput = findViewById(R.id.myEditTextPlaylistName);
        findViewById(R.id.myButtonCancel).setOnClickListener(this);
        findViewById(R.id.myButtonSave).setOnClickListener(this);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    playlistName = AppUtils.getInputText(context, nameInput);
                } catch (NumberFormatException e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myButtonCancel:
                dismiss();
                break;
            case R.id.myButtonSave:
                onSaveClicked();
                break;
        }
    }

    /**
     * Any existing playlist with the entered name, including the one being edited, blocks the save
     * with a toast; only a name no playlist holds gets written.
     */
    private void onSaveClicked() {
        if (playlistName == null) {
            AppUtils.showError(nameInput, context.getString(R.string.can_not_be_null));
        } else if (playlistDatabase.findPlaylistByName(playlistName) != null) {
            ToastHelper.getInstance(context).show(context.getString(R.string.existed_playlist));
        } else {
            // The record is changed in place and then persisted, and the listener is called only
            // after the update so it sees the stored name.
            playlist.label = playlistName;
            playlistDatabase.updatePlaylist(playlist);
            if (listener != null) {
                listener.onSelect(playlistName);
            }
            dismiss();
            ToastHelper.getInstance(context).show(context.getString(R.string.successful));
        }
    }
}
