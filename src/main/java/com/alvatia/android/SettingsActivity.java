/*
 * Settings screen that shows the stored profile and lets the user edit display name, interface
 * language and repeat count, open the password reset screen, and buy or restore premium. Stored
 * preferences fill the views when the screen is created. Saving validates the name, checks
 * connectivity and posts the profile; on success it writes the returned language, name and repeat
 * count back into the preferences. Buying premium goes through the BillingProcessor: callPurchase
 * starts the store flow, the result comes back through onActivityResult, and onProductPurchased
 * calls goPremium to record the flag on the server. The restore button reloads owned purchases,
 * and onPurchaseHistoryRestored sets the premium preference when the premium SKU is owned.
 */
package com.alvatia.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {

    private Toolbar toolBar;
    private AlvatiaPrefs prefs;
    private CardView go_premium_cv, go_premium_done_cv, reset_pass_cv;
    private TextView email_tv, premium_desc_tv, native_language_tv, account_details_tv, reset_password_tv, repeat_count_tv;
    private Spinner language_sp, repeat_count_sp;
    private EditText fullname_et;
    private Button save_bt;
    private GeometricProgressView progressView;
    /**
     * Created in initialize with this activity as its callback handler and released in onDestroy.
     * onActivityResult has to pass results to it, or store purchases cannot finish.
     */
    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initialize must come first, because setListener attaches listeners to views that
        // initialize looks up.
        initialize();
        setListener();
    }

    private void initialize() {
        setDrawer();
        prefs = AlvatiaPrefs.getInstance(this);
        // The license key comes from resources; passing this activity as the handler routes the
        // purchase, restore and error callbacks back into this class.
        billingProcessor = new BillingProcessor(this, getResources().getString(R.string.inapp_license_key), this);
        native_language_tv = findViewById(R.id.native_language_tv);
        account_details_tv = findViewById(R.id.account_details_tv);
        reset_password_tv = findViewById(R.id.reset_password_tv);
        repeat_count_tv = findViewById(R.id.repeat_count_tv);
        premium_desc_tv = findViewById(R.id.premium_desc_tv);
        language_sp = findViewById(R.id.language_sp);
        repeat_count_sp = findViewById(R.id.repeat_count_sp);
        fullname_et = findViewById(R.id.fullname_et);
        email_tv = findViewById(R.id.email_tv);
        reset_pass_cv = findViewById(R.id.reset_pass_cv);
        go_premium_cv = findViewById(R.id.go_premium_cv);
        go_premium_done_cv = findViewById(R.id.go_premium_done_cv);
        save_bt = findViewById(R.id.save_bt);
        progressView = findViewById(R.id.progressView);
        // Runs after prefs is set and after all views are found, because it reads the preferences
        // into those views.
        setData();
        setInitialLabels();
    }

    private void setInitialLabels() {
        native_language_tv.setText(Util.getLabelString(this, 70));
        account_details_tv.setText(Util.getLabelString(this, 71));
        reset_password_tv.setText(Util.getLabelString(this, 72));
        repeat_count_tv.setText(Util.getLabelString(this, 81));
        save_bt.setText(Util.getLabelString(this, 82));
    }

    private void setData() {
        // Html.fromHtml renders the markup inside the premium description string.
        premium_desc_tv.setText(Html.fromHtml(getResources().getString(R.string.premium_desc_txt)));
        email_tv.setText("" + prefs.getEmail());
        fullname_et.setText("" + prefs.getUserName());

        // The stored repeat count is looked up by its text in the repeat count array, and that
        // position selects the spinner entry; for example, a stored 3 matches the entry "3".
        List<String> languageList = Arrays.asList(getResources().getStringArray(R.array.repeat_count_ar));
        int indexLang = languageList.indexOf("" + prefs.getNoOfRepeatation());
        repeat_count_sp.setSelection(indexLang);

        // The same list variable is reused for the language codes; the code's position selects the
        // language spinner entry, so each array has to line up with its spinner.
        languageList = Arrays.asList(getResources().getStringArray(R.array.language_code_ar));
        indexLang = languageList.indexOf("" + prefs.getLanguage());
        language_sp.setSelection(indexLang);

        System.out.println("PREMIUM: " + prefs.isPremium());
        // Exactly one of the two premium cards is shown, based on the stored flag. The flag is
        // checked only here, when the screen is created.
        if (prefs.isPremium()) {
            go_premium_done_cv.setVisibility(View.VISIBLE);
            go_premium_cv.setVisibility(View.GONE);
        } else {
            go_premium_done_cv.setVisibility(View.GONE);
            go_premium_cv.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        reset_pass_cv.setOnClickListener(this);
        go_premium_cv.setOnClickListener(this);
        save_bt.setOnClickListener(this);
        // The restore button has no field; its listener is attached straight after the lookup.
        findViewById(R.id.restore_bt).setOnClickListener(this);
    }

    private void setDrawer() {
        toolBar = findViewById(R.id.toolBar);
        Util.setToolbarStyle(this, toolBar, Util.getLabelString(this, 18), null, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_pass_cv:
                Util.callActivityWithoutFinish(this, ResetPasswordActivity.class);
                break;
            case R.id.go_premium_cv:
                // Connectivity is checked before the store purchase flow starts.
                if (NetworkConnectivity.isConnected(this)) {
                    callPurchase();
                } else {
                    Toast.makeText(SettingsActivity.this, R.string.no_internet_for_operation_txt, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.restore_bt:
                // The outcome arrives later through onPurchaseHistoryRestored.
                billingProcessor.loadOwnedPurchasesFromGoogle();
                break;
            case R.id.save_bt:
                if (validate()) {
                    if (NetworkConnectivity.isConnected(this)) {
                        updateProfile();
                    } else {
                        Toast.makeText(SettingsActivity.this, R.string.no_internet_for_operation_txt, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Called only from onProductPurchased, after the store reports a purchase. Only a status 200
     * reply sets the local premium flag, shows the server's message and opens LearnWordsActivity.
     * Unlike the other requests here, this one does not also require Message to be Success.
     */
    private void goPremium() {
        progressView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/premium.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressView.setVisibility(View.GONE);
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            System.out.println("RESPONSE: " + mainObj.toString());
                            if (mainObj.getInt("Status") == 200) {
                                prefs.setPremium(true);
                                Toast.makeText(SettingsActivity.this, mainObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                Util.callActivityWithoutFinish(SettingsActivity.this, LearnWordsActivity.class);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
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
                // The premium flag is sent as the text "1".
                params.put("premium", "1");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the edited profile. On status 200 with Success, the preferences are updated from the
     * User object in the reply, not from the local inputs, so stored values match what the server
     * returned.
     */
    private void updateProfile() {
        progressView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/settings.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressView.setVisibility(View.GONE);
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            System.out.println("RESPONSE: " + mainObj.toString());
                            if (mainObj.getInt("Status") == 200 && mainObj.getString("Message").equalsIgnoreCase("Success")) {
                                JSONObject userObj = mainObj.getJSONObject("User");
                                prefs.setLanguage(userObj.getString("interface_lang"));
                                prefs.setUserName(userObj.getString("name"));
                                // repeats is read as a string and then parsed to an int, so it
                                // must hold digits, for example "5".
                                prefs.setNoOfRepeatation(Integer.parseInt(userObj.getString("repeats")));
                                Toast.makeText(SettingsActivity.this, R.string.profile_update_success_msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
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
                // Built at send time. The language code is chosen by spinner position, and repeats
                // is the selected item's text, for example "3", which is the same form setData
                // looks up.
                String language = getResources().getStringArray(R.array.language_code_ar)[language_sp.getSelectedItemPosition()];
                params.put("user", prefs.getUserId() + "");
                params.put("lang", language);
                params.put("name", fullname_et.getText().toString().trim());
                // The email comes from the preferences; this screen only displays it.
                params.put("email", prefs.getEmail() + "");
                params.put("repeats", repeat_count_sp.getSelectedItem() + "");
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Only the name is required; a name made only of spaces counts as empty because of the trim.
     */
    private boolean validate() {

        if (TextUtils.isEmpty(fullname_et.getText().toString().trim())) {
            fullname_et.setError(getString(R.string.full_name_error_txt));
            fullname_et.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        goPremium();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Only the premium SKU counts. Only the stored flag is updated; the premium cards are not
        // switched here.
        if (billingProcessor.isPurchased(getResources().getString(R.string.sku_premium))) {
            prefs.setPremium(true);
        }
    }

    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the billing processor consumed the result; any
        // other result goes to the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the processor in onDestroy ties its lifetime to this activity.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * The product id comes from the sku_premium string; the outcome returns through
     * onActivityResult and then onProductPurchased.
     */
    private void callPurchase() {
        String key = getResources().getString(R.string.sku_premium);
        billingProcessor.purchase(this, key);
    }

    @Override
    public void onBackPressed() {
        // Back does not use the default behavior; it goes through the helper to
        // LearnWordsActivity.
        Util.callActivityWithFinish(this, LearnWordsActivity.class);
    }
}
