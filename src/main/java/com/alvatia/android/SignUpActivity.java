/*
 * Collects a name, email and password, checks them on the device, and posts them as form fields to
 * a registration endpoint through the shared Volley queue. onCreate binds the views and fills
 * their labels, then wires the button. A click passes a connectivity check before register runs. A
 * spinner is shown while the request is in flight and is hidden in both the success and error
 * callbacks. A 200 status with a Success message sends the returned user id to SetLanguageActivity
 * and closes this screen, while a 500 status shows the server's message.
 */
package com.alvatia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView sign_up_title_tv;
    private EditText name_et, email_et, password_et;
    private Button sign_up_bt;
    private GeometricProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initialize();
        setListener();
    }

    private void initialize() {
        sign_up_title_tv = (TextView) findViewById(R.id.sign_up_title_tv);
        name_et = (EditText) findViewById(R.id.name_et);
        email_et = (EditText) findViewById(R.id.email_et);
        password_et = (EditText) findViewById(R.id.password_et);
        sign_up_bt = (Button) findViewById(R.id.sign_up_bt);
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        setInitialLables();
    }

    /**
     * Text comes from Util.getLabelString by numeric index, so changing a label means changing
     * what that index returns, not this screen.
     */
    private void setInitialLables() {
        sign_up_title_tv.setText(Util.getLabelString(this, 7));
        name_et.setHint(Util.getLabelString(this, 8));
        email_et.setHint(Util.getLabelString(this, 9));
        password_et.setHint(Util.getLabelString(this, 10));
        sign_up_bt.setText(Util.getLabelString(this, 11));
    }

    private void setListener() {
        sign_up_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_bt:
                // When offline, only a toast appears, and validation and the request never run.
                if (NetworkConnectivity.isConnected(this)) {
                    register();
                } else {
                    Toast.makeText(this, R.string.no_internet_for_operation_txt, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order: name, email present, email format, then password. The first
     * failure marks its field, focuses it and returns before anything is sent. Values are trimmed
     * first, so a name of only spaces counts as empty.
     */
    private void register() {
        final String name = name_et.getText().toString().trim();
        final String email = email_et.getText().toString().trim();
        final String pass = password_et.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            name_et.setError("Please provide your name.");
            name_et.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(email)) {
            email_et.setError("Please provide your email.");
            email_et.requestFocus();
            return;
        }

        if (!email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            email_et.setError("Please provide a valid email.");
            email_et.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            password_et.setError("Please provide your password.");
            password_et.requestFocus();
            return;
        }

        // The spinner is shown before the request is queued, and each callback hides it first, so
        // it never stays visible after a reply or an error.
        progressView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://wordapp.example/api/register.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject userJson = new JSONObject(response);
                    System.out.println("RESPONSE: " + userJson.toString());
                    // A 200 status whose message is not Success, and any status other than 200 or
                    // 500, changes nothing beyond hiding the spinner.
                    if (userJson.getInt("Status") == 200) {
                        if (userJson.getString("Message").equalsIgnoreCase("Success")) {
                            // The id is read from the nested "User" object and sent as the int
                            // extra "user_id". Calling finish removes sign-up from the back stack.
                            int user_id = userJson.getJSONObject("User").getInt("id");
                            startActivity(new Intent(SignUpActivity.this, SetLanguageActivity.class).putExtra("user_id", user_id));
                            finish();
                        }
                    } else if (userJson.getInt("Status") == 500) {
                        Toast.makeText(getApplicationContext(), userJson.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("email", email);
                params.put("pass", pass);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
