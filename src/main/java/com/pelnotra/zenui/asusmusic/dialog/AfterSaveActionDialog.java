/*
 * Offers three follow-up choices and reports the one picked through a Message the caller supplies.
 * The clicked option's view id goes into arg1, and the message is delivered to its target Handler
 * before the dialog closes.
 */
package com.pelnotra.zenui.asusmusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.pelnotra.zenui.asusmusic.R;

public class AfterSaveActionDialog extends Dialog {

    private Message message;

    public AfterSaveActionDialog(Context context, Message message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_after_save_action);
        findViewById(R.id.myTextViewDefaultRingtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionSelected(R.id.myTextViewDefaultRingtone);
            }
        });
        findViewById(R.id.myTextViewAssignContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionSelected(R.id.myTextViewAssignContact);
            }
        });
        findViewById(R.id.myTextViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionSelected(R.id.myTextViewClose);
            }
        });
        // Not cancelable, so back cannot close it; it closes only when one of the three choices is
        // reported.
        setCancelable(false);
        this.message = message;
    }

    private void onActionSelected(int action) {
        // The receiving handler can compare arg1 with these same ids; for example, Close arrives
        // as R.id.myTextViewClose.
        message.arg1 = action;
        message.sendToTarget();
        dismiss();
    }

}
