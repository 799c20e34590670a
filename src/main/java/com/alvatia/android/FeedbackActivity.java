/*
 * Collects a feedback subject and message and hands them to an email app. Send first checks that
 * both fields are non-blank and that the device is online. It then builds an ACTION_SEND intent
 * addressed to the recipient string resource and opens an app chooser; if no app can handle the
 * intent, a toast says so. Back calls Util.callActivityWithFinish with LearnWordsActivity.
 */
package com.alvatia.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolBar;

    private EditText message_et, subject_et;

    private Button send_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        
        initialize();
        setListener();
    }

    private void initialize() {
        setDrawer();
        message_et = (EditText) findViewById(R.id.message_et);
        subject_et = (EditText) findViewById(R.id.subject_et);
        send_bt = (Button) findViewById(R.id.send_bt);

        setInitialLabels();
    }

    private void setInitialLabels() {
        message_et.setHint(Util.getLabelString(this, 65));
        subject_et.setHint(Util.getLabelString(this, 66));
        send_bt.setHint(Util.getLabelString(this, 67));
    }

    private void setListener() {
        send_bt.setOnClickListener(this);
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(FeedbackActivity.this, toolBar, Util.getLabelString
                (FeedbackActivity.this,17), null, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.send_bt:
                if(validate()) {
                    // Connectivity is checked here, although the mail itself is sent by whichever
                    // app the user picks.
                    if(NetworkConnectivity.isConnected(FeedbackActivity.this)) {
                        sendMail(v);
                    } else {
                        Toast.makeText(FeedbackActivity.this,
                                R.string.no_internet_for_operation_txt, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void sendMail(View view) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in a
        // one-element array.
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                getString(R.string.FEEDBACK_RECIPIENT_EMAIL)
        });
        i.putExtra(Intent.EXTRA_SUBJECT, subject_et.getText().toString().trim());
        i.putExtra(Intent.EXTRA_TEXT, message_et.getText().toString().trim());

        try {
            // The chooser shows the app picker every time. ActivityNotFoundException means no
            // installed app accepts the intent, and it is reported with a toast instead of
            // crashing the screen.
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FeedbackActivity.this,
                    R.string.no_email_client_error_msg, Toast.LENGTH_SHORT).show ();
        }
    }

    private boolean validate() {
        // The subject is checked before the message, and only the first blank field gets the error
        // and focus, so the user fixes them one at a time.
        if(TextUtils.isEmpty(subject_et.getText().toString().trim())) {
            subject_et.setError(getString(R.string.feedback_subject_txt));
            subject_et.requestFocus();
            return  false;
        }
        if(TextUtils.isEmpty(message_et.getText().toString().trim())) {
            message_et.setError(getString(R.string.feedback_msg_txt));
            message_et.requestFocus();
            return  false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Util.callActivityWithFinish(this, LearnWordsActivity.class);
    }

}
