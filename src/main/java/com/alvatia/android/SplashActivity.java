/*
 * Loads the interface labels at start-up, then sends the user to the next screen. When online,
 * getLables fetches the labels through the Volley queue, stores the raw response in AlvatiaPrefs
 * and parses that stored copy with Gson. A status of 200 opens LearnWordsActivity if a user id
 * above zero is stored, or SignInActivity otherwise, and the splash finishes in both cases.
 * Offline, on a non-200 status or on a request error, only a toast is shown and the splash stays
 * open.
 */
package com.alvatia.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.alvatia.android.model.Labels;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;

import net.bohush.geometricprogressview.GeometricProgressView;

public class SplashActivity extends AppCompatActivity {

    private AlvatiaPrefs prefs;
    private Gson gson;
    private GeometricProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initialize();

        // prefs is assigned inside initialize, so this line must stay after that call.
        System.out.println("CURRENT USER ID: "+prefs.getUserId());
    }

    private void initialize() {
        prefs=AlvatiaPrefs.getInstance(this);
        gson=new Gson();
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        if(NetworkConnectivity.isConnected(this)){
            getLables();
        }else{
            Toast.makeText(this,R.string.no_internet_txt,Toast.LENGTH_SHORT).show();
        }

    }

    private void getLables() {
        progressView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://wordapp.example/api/interface_lang.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                System.out.println("Labels: "+response);
                // The response is stored before its status is checked, so even a non-200 reply
                // replaces the saved labels.
                prefs.setJsonLabels("");
                prefs.setJsonLabels(response);
                Labels labels=gson.fromJson(prefs.getJsonLabels(),Labels.class);
                if(labels.getStatus()==200){
                    // A stored id above zero counts as an existing sign-in; an id of 0 or less
                    // sends the user to SignInActivity.
                    if(prefs.getUserId()>0){
                        Util.callActivityWithFinish(SplashActivity.this,LearnWordsActivity.class);
                    }else{
                        Util.callActivityWithFinish(SplashActivity.this,SignInActivity.class);
                    }
                }else{
                    Toast.makeText(SplashActivity.this,labels.getMessage().toString(),Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                System.out.println(error.getMessage());
                Toast.makeText(SplashActivity.this, R.string.request_error_txt, Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
