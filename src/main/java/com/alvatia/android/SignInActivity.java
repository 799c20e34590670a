/*
 * Signs a user in with email and password and saves the returned profile on the device. onCreate
 * sets up the views, sets their translated labels and registers this activity as the click
 * listener. A tap on the sign-in button runs login when the device is online. login checks the
 * fields and posts them through the shared Volley queue. Its response listener copies the user
 * into AlvatiaPrefs and moves on to LearnWordsActivity, closing this screen, while the sign-up
 * link opens SignUpActivity and leaves this one on the back stack.
 */
package com.alvatia.android;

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
import com.alvatia.android.model.User;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView sign_in_title_tv,new_user_tv,sign_up_tv;
    private Button sign_in_bt;
    private AlvatiaPrefs prefs;
    private EditText email_et,password_et;
    private GeometricProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initialize();
        setListener();
    }

    private void initialize() {
        prefs = AlvatiaPrefs.getInstance(this);
        sign_in_title_tv = (TextView) findViewById(R.id.sign_in_title_tv);
        new_user_tv = (TextView) findViewById(R.id.new_user_tv);
        sign_in_bt = (Button) findViewById(R.id.signin_bt);
        sign_up_tv = (TextView) findViewById(R.id.sign_up_tv);
        email_et = (EditText) findViewById(R.id.email_et);
        password_et = (EditText) findViewById(R.id.password_et);
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        setInitialLables();
    }

    /**
     * Each text is fetched from Util.getLabelString by a fixed numeric key, here the keys 1 to 6
     * in order.
     */
    private void setInitialLables() {
        sign_in_title_tv.setText(Util.getLabelString(this,1));
        email_et.setHint(Util.getLabelString(this,2));
        password_et.setHint(Util.getLabelString(this,3));
        sign_in_bt.setText(Util.getLabelString(this,4));
        new_user_tv.setText(Util.getLabelString(this,5));
        sign_up_tv.setText(Util.getLabelString(this,6));
    }

    private void setListener() {
        sign_in_bt.setOnClickListener(this);
        sign_up_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.signin_bt:
                // Connectivity is checked before any validation, so when offline the user sees
                // only this toast, even if the fields are empty.
                if(NetworkConnectivity.isConnected(this)){
                    login();
                }else{
                    Toast.makeText(this,R.string.no_internet_for_operation_txt,Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.sign_up_tv:
                // Sign-up opens without finishing this activity, so Back returns here.
                Util.callActivityWithoutFinish(SignInActivity.this,SignUpActivity.class);
                break;
        }
    }

    /**
     * The checks run in order: email empty, email format, password empty. The first one that fails
     * marks its field, focuses it and returns, so at most one error shows and no request is sent.
     */
    private void login() {
        final String email = email_et.getText().toString().trim();
        final String pass = password_et.getText().toString().trim();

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

        progressView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://wordapp.example/api/login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                // Volley calls these listeners on the main thread, so views and Toasts can be used
                // directly here.
                try {
                    JSONObject userJson = new JSONObject(response);
                    System.out.println("RESPONSE: "+userJson.toString());
                    // Only status 200 with the message Success, in any letter case, signs the user
                    // in. Status 200 with another message, or any status other than 200 and 500,
                    // just hides the spinner and leaves the form as it was.
                    if(userJson.getInt("Status")==200){
                        if(userJson.getString("Message").equalsIgnoreCase("Success")) {
                            JSONObject jsonObject=userJson.getJSONObject("User");
                            User user=new User();
                            user.setId(jsonObject.getInt("id"));
                            user.setUsername(jsonObject.getString("name"));
                            user.setEmail(jsonObject.getString("email"));
                            user.setLanguage(jsonObject.getString("interface_lang"));
                            // repeats arrives as a string and is converted here, so "3" becomes 3.
                            user.setRepeatation(Integer.parseInt(jsonObject.getString("repeats")));
                            // Premium is false only for the exact string 0; any other value, such
                            // as 1, counts as premium.
                            if(jsonObject.getString("premium").equals("0")){
                                user.setPremium(false);
                            }else{
                                user.setPremium(true);
                            }
                            // Every JSON read happens above these writes, so a parse failure never
                            // leaves the stored user half updated. The writes also finish before
                            // the next activity starts, so that activity can read the signed-in
                            // user.
                            prefs.setUserId(user.getId());
                            prefs.setUserName(user.getUsername());
                            prefs.setEmail(user.getEmail());
                            prefs.setLanguage(user.getLanguage());
                            prefs.setPremium(user.isPremium());
                            prefs.setNoOfRepeatation(user.getRepeatation());
                            Util.callActivityWithFinish(SignInActivity.this,LearnWordsActivity.class);
                        }
                    }
                    else if(userJson.getInt("Status")==500){
                        Toast.makeText(getApplicationContext(),userJson.getString("Message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.request_error_txt, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
                Toast.makeText(getApplicationContext(), R.string.request_error_txt, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("pass", pass);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

}
