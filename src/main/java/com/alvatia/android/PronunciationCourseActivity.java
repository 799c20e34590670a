/*
 * Presents a paid pronunciation course and gates its lessons on a purchase flag kept in prefs.
 * That flag is fed both by in-app billing through BillingProcessor and by a remote service that
 * records buyers. On each resume while online, checkCourseStatus stores the server's answer and
 * only then calls setData to load the course details, so the price views reflect the fresh flag.
 * The start button reads the same flag: owners fetch their completed lessons and move on, and
 * others start a purchase whose SKU depends on premium status.
 */
package com.alvatia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.alvatia.android.prefs.AlvatiaPrefs;
import com.alvatia.android.util.NetworkConnectivity;
import com.alvatia.android.util.Util;
import com.alvatia.android.volley.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class PronunciationCourseActivity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {

    /**
     * Created in initialize with the license key string and this activity as its handler. It is
     * released in onDestroy and gets first pick of results in onActivityResult.
     */
    private BillingProcessor billingProcessor;
    private AlvatiaPrefs prefs;
    private Button start_course_bt;
    private GeometricProgressView progressView;
    private TextView lessons_tv,exercises_tv,course_desc_tv,price_tv,buy_now_price_tv;
    private ImageView course_logo_iv;
    private Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronunciation_course);

        initialize();
        setListener();
    }

    private void initialize() {
        setDrawer();

        prefs = AlvatiaPrefs.getInstance(this);
        // Billing callbacks arrive on this activity, so onProductPurchased and
        // onPurchaseHistoryRestored update prefs from here.
        billingProcessor = new BillingProcessor(this,getResources().getString(R.string.inapp_license_key),this);

        start_course_bt = (Button) findViewById(R.id.start_course_bt);
        progressView = (GeometricProgressView) findViewById(R.id.progressView);
        lessons_tv = (TextView) findViewById(R.id.lessons_tv);
        exercises_tv = (TextView) findViewById(R.id.exercises_tv);
        course_desc_tv = (TextView) findViewById(R.id.course_desc_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        buy_now_price_tv = (TextView) findViewById(R.id.buy_now_price_tv);
        course_logo_iv = (ImageView) findViewById(R.id.course_logo_iv);

        setInitialLabels();
    }

    private void setInitialLabels() {
        start_course_bt.setText(Util.getLabelString(this,92));
    }

    /**
     * The status is checked again on every resume, so the server's answer replaces whatever flag
     * prefs held before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkConnectivity.isConnected(this)){
            checkCourseStatus();
        }else {
            Toast.makeText(this,R.string.no_internet_txt,Toast.LENGTH_SHORT).show();
        }
    }

    private void checkCourseStatus() {
        progressView.setVisibility(View.VISIBLE);
        // Sent as a POST with the user id as a form parameter from getParams; the reply decides
        // the purchased flag.
        StringRequest request = new StringRequest(Request.Method.POST, "https://vocab-service.example/api.vocab/course_status.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    System.out.println("Course Purchased Status: " + response);
                    if (object.getInt("Status")==200){
                        // Only Status 200 with Return equal to TRUE, ignoring case, marks the
                        // course purchased. Any other Return, or any other Status, clears the
                        // flag, so the server's answer overrides a locally set flag.
                        if (object.getString("Return").equalsIgnoreCase("TRUE")){
                            System.out.println("STATUS: TRUE");
                            prefs.setCoursePurchased(true);
                        }else {
                            System.out.println("STATUS: FALSE");
                            prefs.setCoursePurchased(false);
                        }
                    }else {
                        System.out.println("STATUS: FALSE");
                        prefs.setCoursePurchased(false);
                    }
                    // setData is chained here rather than called from onResume so that the price
                    // views read the flag just written. If parsing throws before this line, the
                    // course details are never requested.
                    setData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("user",prefs.getUserId()+"");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void setData() {
        progressView.setVisibility(View.VISIBLE);
        // The second request in the chain shows the spinner again, because checkCourseStatus's
        // callback has just hidden it.
        StringRequest request = new StringRequest(Request.Method.GET, "https://vocab-service.example/api.vocab/course/get_course.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    System.out.println("Course RESPONSE: " + object.toString());
                    if (object.getInt("Status")==200){
                        JSONObject courseObject = object.getJSONObject("course");
                        int lessons = courseObject.getInt("lessons");
                        lessons_tv.setText(lessons + " "+getString(R.string.lessons_txt));
                        // The exercise count is a fixed label, while the lesson count comes from
                        // the reply. For example, lessons 12 shows "12 " followed by the lessons
                        // string.
                        exercises_tv.setText("50+ "+getString(R.string.exercises_txt));
                        String description = courseObject.getString("description");
                        course_desc_tv.setText(description+"");
                        String image = courseObject.getString("image");
                        Picasso.with(PronunciationCourseActivity.this).load(image).error(R.drawable.img_placeholder).placeholder(R.drawable.img_placeholder).into(course_logo_iv);
                        // Owners see no price. Non-owners see the discounted price text when
                        // premium and the regular price otherwise, which matches the SKU that
                        // callPurchase buys.
                        if (prefs.isCoursePurchased()){
                            price_tv.setVisibility(View.GONE);
                            buy_now_price_tv.setVisibility(View.GONE);
                        }else {
                            price_tv.setVisibility(View.VISIBLE);
                            buy_now_price_tv.setVisibility(View.VISIBLE);
                            String start_course_bt_text = prefs.isPremium()?getResources().getString(R.string.purchase_course_with_disc_price):getResources().getString(R.string.purchase_course_price);
                            price_tv.setText(start_course_bt_text);
                        }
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
        });

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void setListener() {
        start_course_bt.setOnClickListener(this);
        // The restore button is looked up inline because no field holds it.
        findViewById(R.id.restore_bt).setOnClickListener(this);
    }

    private void setDrawer() {
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        Util.setToolbarStyle(this,toolBar,getString(R.string.pronunciation_express_course_txt),getResources().getDrawable(R.drawable.action_bar_blue_background_drawable),false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_course_bt:
                if (NetworkConnectivity.isConnected(this)){
                    // The branch depends on the prefs flag that checkCourseStatus or a billing
                    // callback last wrote.
                    if (prefs.isCoursePurchased()){
                        getCompletedLessons();
                    }else {
                        callPurchase();
                    }
                }else {
                    Toast.makeText(this,R.string.no_internet_for_operation_txt,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.restore_bt:
                if (NetworkConnectivity.isConnected(this)){
                    // The outcome arrives in onPurchaseHistoryRestored, which only sets the prefs
                    // flag.
                    billingProcessor.loadOwnedPurchasesFromGoogle();
                }else {
                    Toast.makeText(this,R.string.no_internet_for_operation_txt,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Fetches how many lessons the user has finished and stores the count in prefs before opening
     * the lessons screen. This request sends the user under the key id, whereas the other posts
     * use user.
     */
    private void getCompletedLessons() {
        progressView.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://vocab-service.example/api.vocab/user_lesson.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    System.out.println("Lessons Completed RESPONSE: " + object.toString());
                    // Lesson arrives as a string and is parsed to an int, so "3" is stored as 3.
                    prefs.setCompletedLessons(Integer.parseInt(object.getString("Lesson")));
                    startActivity(new Intent(PronunciationCourseActivity.this,PronunciationCourseLessonsActivity.class));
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id",prefs.getUserId()+"");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Purchases of other products are ignored. For either course SKU the local flag is set before
     * the purchase is reported to the server, so the flag stands even if that report fails.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        if (!isCourseSku(productId)){
            return;
        }
        prefs.setCoursePurchased(true);
        setCoursePurchased();
    }

    /**
     * Both the regular and the disc10 course SKU strings count as the course.
     */
    private boolean isCourseSku(String productId) {
        return getResources().getString(R.string.sku_course_purchase).equals(productId)
                || getResources().getString(R.string.sku_course_purchase_disc10).equals(productId);
    }

    /**
     * Checks the billing processor's record of owned purchases for either course SKU, so a
     * purchase through either path counts.
     */
    private boolean ownsCourse() {
        return billingProcessor.isPurchased(getResources().getString(R.string.sku_course_purchase))
                || billingProcessor.isPurchased(getResources().getString(R.string.sku_course_purchase_disc10));
    }

    /**
     * Posts course_purchase as 1 for the user. Any reply that parses as JSON opens the lessons
     * screen while keeping this one, and a network error only hides the spinner.
     */
    private void setCoursePurchased() {
        progressView.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://vocab-service.example/api.vocab/course_purch.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    System.out.println("Course Purchased RESPONSE: " + object.toString());
                    Util.callActivityWithoutFinish(PronunciationCourseActivity.this,PronunciationCourseLessonsActivity.class);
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("user",prefs.getUserId()+"");
                params.put("course_purchase","1");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Only ever raises the flag: when neither SKU is owned, the existing flag is left unchanged.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        if (ownsCourse()){
            prefs.setCoursePurchased(true);
        }
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Releases the billing processor before teardown; the null check skips release when the field
     * was never assigned.
     */
    @Override
    protected void onDestroy() {
        if (billingProcessor!=null){
            billingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * The billing processor gets the first chance at results from the purchase flow, and only
     * results it does not handle reach the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode,resultCode,data)){
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Premium users are charged the disc10 SKU and others the regular one. isCourseSku accepts
     * both when the purchase completes.
     */
    private void callPurchase() {
        if (prefs.isPremium()){
            billingProcessor.purchase(this,getResources().getString(R.string.sku_course_purchase_disc10));
        }else {
            billingProcessor.purchase(this,getResources().getString(R.string.sku_course_purchase));
        }
    }

    /**
     * Back goes to LearnWordsActivity through the finishing helper rather than to the previous
     * screen.
     */
    @Override
    public void onBackPressed() {
        Util.callActivityWithFinish(this,LearnWordsActivity.class);
    }
}
