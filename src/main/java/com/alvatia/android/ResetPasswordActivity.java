/*
 * Screen where a signed-in user changes their password. It labels the three fields and the save
 * button from label strings, checks the input on the device, then posts the old and new password
 * to the settings endpoint. A tap on save runs validate, then a connectivity check, and only then
 * resetPassword. resetPassword shows the progress view and queues a POST on the shared Volley
 * queue. The response handler hides the progress view again. It closes the screen when the JSON
 * reports status 200 with message Success; otherwise it shows the server's message or a generic
 * error toast.
 */
package com.alvatia.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolBar;
    /**
     * Preference store that supplies the user id sent with the reset request.
     */
    private AlvatiaPrefs prefs;
    private EditText old_pass_et, new_pass_et, confirm_pass_et;
    private Button save_bt;
    /**
     * Shown while a request is in flight; both the success listener and the error listener hide it
     * again.
     */
    private GeometricProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // initialize must run before setListener, because setListener uses save_bt, which is only
        // assigned by findViewById inside initialize.
        initialize();
        setListener();
    }

    private void initialize() {
        setDrawer();
        prefs = AlvatiaPrefs.getInstance(this);
        old_pass_et = findViewById(R.id.old_pass_et);
        new_pass_et = findViewById(R.id.new_pass_et);
        confirm_pass_et = findViewById(R.id.confirm_pass_et);
        save_bt = findViewById(R.id.save_bt);
        progressView = findViewById(R.id.progressView);
        // Runs after every view lookup, because it sets hints and text on those views.
        setInitialLabels();
    }

    private void setInitialLabels() {
        old_pass_et.setHint(Util.getLabelString(this, 73));
        new_pass_et.setHint(Util.getLabelString(this, 74));
        confirm_pass_et.setHint(Util.getLabelString(this, 75));
        save_bt.setText(Util.getLabelString(this, 76));
    }

    private void setListener() {
        save_bt.setOnClickListener(this);
    }

    private void setDrawer() {
        toolBar = findViewById(R.id.toolBar);
        Util.setToolbarStyle(this, toolBar, Util.getLabelString(this, 72), null, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_bt:
                // When validation fails, the bad field is marked and nothing else happens: no
                // connectivity check and no request.
                if (validate()) {
                    if (NetworkConnectivity.isConnected(this)) {
                        resetPassword();
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, R.string.no_internet_for_operation_txt, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void resetPassword() {
        progressView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/settings.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressView.setVisibility(View.GONE);
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            System.out.println("RESPONSE: " + mainObj.toString());
                            // Success needs status 200 and a Message equal to Success, with case
                            // ignored. A 200 with any other message goes to the else branch, which
                            // shows that message as it is.
                            if (mainObj.getInt("Status") == 200 && mainObj.getString("Message").equalsIgnoreCase("Success")) {
                                Toast.makeText(ResetPasswordActivity.this, "Your password has been updated successfully.", Toast.LENGTH_SHORT).show();
                                // The screen closes only on success, so after a rejected change
                                // the entered values stay for another try.
                                finish();
                            } else {
                                Toast.makeText(ResetPasswordActivity.this, mainObj.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ResetPasswordActivity.this, R.string.request_error_txt, Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressView.setVisibility(View.GONE);
                        System.out.println(error.getMessage());

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user", prefs.getUserId() + "");
                params.put("passOld", old_pass_et.getText().toString().trim());
                params.put("pass", new_pass_et.getText().toString().trim());
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Checks old, new and confirm in that order and stops at the first problem, so only one error
     * shows and focus moves to that field. For example, an empty old password together with
     * mismatched new ones reports only the old field. Because of the trim, input made only of
     * spaces counts as empty.
     */
    private boolean validate() {
        String old_pass = old_pass_et.getText().toString().trim();
        String new_pass = new_pass_et.getText().toString().trim();
        String confirm_pass = confirm_pass_et.getText().toString().trim();

        if (TextUtils.isEmpty(old_pass)) {
            old_pass_et.setError("Please provide old password.");
            old_pass_et.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(new_pass)) {
            new_pass_et.setError("Please provide new password.");
            new_pass_et.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(confirm_pass)) {
            confirm_pass_et.setError("Please provide confirm password.");
            confirm_pass_et.requestFocus();
            return false;
        }
        // Both values are compared after trimming, so "abc " and "abc" count as equal.
        if (!new_pass.equals(confirm_pass)) {
            confirm_pass_et.setError("New password and Confirm password are not same.");
            confirm_pass_et.requestFocus();
            return false;
        }

        return true;
    }
}
