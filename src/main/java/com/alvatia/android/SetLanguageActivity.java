/*
 * Screen that saves a user's chosen native language on the server and then moves on to sign-in.
 * The user id arrives as an intent extra, and the spinner position picks a code from the language
 * code array. The start button runs a connectivity check and then setLanguage. setLanguage shows
 * the progress view, posts the id and the code, and on a status 200 Success reply opens
 * SignInActivity.
 */
package com.alvatia.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLanguageActivity extends AppCompatActivity implements View.OnClickListener {

    private GeometricProgressView progressView;
    private Spinner language_sp;
    private Button start_bt;
    /**
     * Taken from the user_id intent extra, or 0 when the extra is absent; it is posted as text.
     */
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
        initialize();
        setListener();
    }

    private void initialize() {
        start_bt = findViewById(R.id.start_bt);
        language_sp = findViewById(R.id.language_sp);
        user_id = getIntent().getIntExtra("user_id", 0);
        progressView = findViewById(R.id.progressView);
    }

    private void setListener() {
        start_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_bt:
                String language = getResources().getStringArray(R.array.language_code_ar)[language_sp.getSelectedItemPosition()];
                if (NetworkConnectivity.isConnected(this)) {
                    setLanguage();
                } else {
                    Toast.makeText(SetLanguageActivity.this, R.string.no_internet_for_operation_txt, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void setLanguage() {
        // The spinner position indexes the language code array, so the spinner entries and that
        // array must keep the same order and length; for example, position 2 sends the third code.
        // The value is final so the anonymous getParams can read it, and it is captured when the
        // request is built, not when it is sent.
        final String language = getResources().getStringArray(R.array.language_code_ar)[language_sp.getSelectedItemPosition()];
        progressView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/lang_set.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressView.setVisibility(View.GONE);
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            System.out.println("RESPONSE: " + mainObj.toString());
                            // Only status 200 with message Success leaves this screen; any other
                            // well-formed reply hides the progress view and leaves the user here.
                            if (mainObj.getInt("Status") == 200 && mainObj.getString("Message").equalsIgnoreCase("Success")) {
                                Util.callActivityWithFinish(SetLanguageActivity.this, SignInActivity.class);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SetLanguageActivity.this, R.string.request_error_txt, Toast.LENGTH_SHORT).show();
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
                params.put("id", user_id + "");
                params.put("native", language);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
