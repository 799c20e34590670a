/*
 * Shows a rating screen whose icons decide where the user goes next. Liking opens the app's store
 * listing, but only when online. Disliking and the contact button both hand off to
 * FeedbackActivity through the finishing helper. onCreate binds views and labels in initialize,
 * and setListener then attaches this activity as the click handler, so the views must be found
 * before listeners are set.
 */
package com.alvatia.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;

public class LikeActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView like_app_tv,contact_us_bt;
    private ImageView like_iv,unlike_iv;
    private Toolbar toolBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);

        initialize();
        setListener();
    }

    private void setListener() {
        like_iv.setOnClickListener(this);
        unlike_iv.setOnClickListener(this);
        contact_us_bt.setOnClickListener(this);
    }

    /**
     * setDrawer runs first, and then the views are looked up. setInitialLabels needs like_app_tv
     * and contact_us_bt to be assigned already, so it must come last.
     */
    private void initialize() {
        setDrawer();

        like_app_tv = (TextView) findViewById(R.id.like_app_tv);
        contact_us_bt = (TextView) findViewById(R.id.contact_us_bt);
        like_iv = (ImageView) findViewById(R.id.like_iv);
        unlike_iv = (ImageView) findViewById(R.id.unlike_iv);

        setInitialLabels();
    }

    private void setInitialLabels() {
        like_app_tv.setText(Util.getLabelString(this,63));
        contact_us_bt.setText(Util.getLabelString(this,64));
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(this,toolBar,Util.getLabelString(this,17),null,false);
    }

    /**
     * Clicks from any view other than the three registered ones fall through the switch and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.like_iv:
                // When offline, a short toast is shown instead of launching the store, and the
                // activity stays open.
                if (NetworkConnectivity.isConnected(this)){
                    goToPlayStore();
                }else {
                    Toast.makeText(this,R.string.no_internet_for_operation_txt,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.unlike_iv:
                Util.callActivityWithFinish(this,FeedbackActivity.class);
                break;
            case R.id.contact_us_bt:
                Util.callActivityWithFinish(this,FeedbackActivity.class);
                break;
        }
    }

    /**
     * Tries the market: scheme first so that an installed store app can handle it. If no activity
     * resolves that URI, ActivityNotFoundException switches to the web listing for the same
     * package id.
     */
    private void goToPlayStore() {
        String packageName = getPackageName();
        System.out.println("PackageName: " + packageName);
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }catch (ActivityNotFoundException e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Replaces the default back behaviour: instead of returning to the previous screen, it hands
     * LearnWordsActivity to Util.callActivityWithFinish.
     */
    @Override
    public void onBackPressed() {
        Util.callActivityWithFinish(this,LearnWordsActivity.class);
    }
}
