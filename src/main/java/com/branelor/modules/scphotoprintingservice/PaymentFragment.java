/*
 * Collects card details for a photo-printing order, posts them as a form-encoded HTTP request to
 * the configured server and acts on the JSON reply. The text fields feed the shared CardFormData
 * through text watchers as the user types. The price label and the expiry spinners are read only
 * when submitPayment runs from the pay button. Once validateForm passes, PaymentTask locks the
 * form on the UI thread and sends the request on a background thread. It then unlocks the form and
 * either stores the charge details through ChargeStorage and notifies the PaymentCallback, or
 * shows the server's error. The host must set contentProvider before the view is built and
 * listener before a payment completes.
 */
package com.branelor.modules.scphotoprintingservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.branelor.modules.scphotoprintingservice.util.AutoResizeTextView;
import com.branelor.modules.scphotoprintingservice.util.ChargeStorage;
import com.branelor.modules.scphotoprintingservice.util.CustomScrollView;
import com.branelor.AppConfig;
import com.branelor.BaseFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen fragment; create it through newInstance so the PAGE_ID argument reaches onCreate.
 */
public class PaymentFragment extends BaseFragment {

    /**
     * Set by the host; notified only after a successful charge, from the success dialog. Left
     * null, the dialog closes without marking the payment done.
     */
    public PaymentFragment.PaymentCallback listener;

    /**
     * Page id read from the fragment arguments; it is used only to key the stored charge files.
     * The request body takes its page id from the activity intent instead.
     */
    private String pageId;

    /**
     * Lets the host move on once the charge is saved and the success dialog is answered or
     * dismissed.
     */
    public interface PaymentCallback {
        public void onPaymentComplete();
    }

    /**
     * Shared between PaymentTask's pre- and post-execute steps, which each look it up again from
     * the current view before showing or hiding it.
     */
    private ProgressBar progressBar = null;

    /**
     * Holds the values that are validated and sent. It is created in onCreateView right after the
     * watchers are attached; the watchers only read it when text changes, so it exists by then.
     */
    protected CardFormData cardForm = null;
    /**
     * Optional source of the price and description shown on the form. It is read once in
     * onCreateView, so setting it later has no effect on the labels.
     */
    public ContentProvider contentProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Without arguments pageId stays null, and the charge-file lookups after a successful
        // payment receive null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.pageId = bundle.getString("PAGE_ID");
            Log.d("Payment, PAGE_ID", this.pageId);
        }
    }

    /**
     * Attaches the given bundle, which is expected to carry a PAGE_ID string.
     */
    public static PaymentFragment newInstance(Bundle args) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus; with
     * no focused view it does nothing.
     */
    public static void hideKeyboard(Activity activity){
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
    }

    // Touching anything but a text field closes the soft keyboard
    public void hideKeyboardOnTouch(View view) {

        // Every non-EditText view in the tree gets the listener, including containers, so a tap on
        // empty space or on a label also closes the keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    hideKeyboard(getActivity());
                    // Returning false leaves the touch unconsumed, so buttons, spinners and
                    // scrolling still receive it.
                    return false;
                }
            });
        }

        // Walks the whole subtree depth-first, so fields nested in inner layouts are covered too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouch(innerView);
            }
        }
    }

    /**
     * Copies the values that have no text watcher (the price label and both spinners) into
     * cardForm; it must run before validateForm reads them.
     */
    private void storeFormValues() {

        View v = getView();
        TextView txtPrice = (TextView) v.findViewById(R.id.scphotoprintingservice_payment_txt_price);
        if (txtPrice != null) {
            // Strips the label down to a bare number. For example, "Total Price $12.5" becomes
            // "total price 12.5", then " 12.5", then "12.5", which parses to 12.5f. Any other text
            // left in the label makes parseFloat throw.
            this.cardForm.setPrice(Float.parseFloat(txtPrice.getText().toString().replace("$","").toLowerCase().replace("total price", "").replaceAll("\\s+","").trim()));
        }
        // A selection such as "7 - Jul" is stored as "7". The placeholder "-" has no digits and
        // becomes "", which validateForm reports as a missing month.
        Spinner spnMonth = (Spinner) v.findViewById(R.id.scphotoprintingservice_payment_txt_card_month);
        if (spnMonth != null)
        {
            // keep only the month number
            this.cardForm.setCardExpMonth(spnMonth.getSelectedItem().toString().replaceAll("\\D+",""));
        }
        Spinner spnYear = (Spinner) v.findViewById(R.id.scphotoprintingservice_payment_txt_card_year);
        if (spnYear != null)
        {
            // The year is stored exactly as listed, so the "-" placeholder is kept and
            // validateForm checks for it.
            this.cardForm.setCardExpYear(spnYear.getSelectedItem().toString());
        }
    }

    /**
     * Runs from the pay button; no request starts unless every required field is filled.
     */
    public void submitPayment() {

        // Must come first: the text fields are already current through their watchers, but the
        // price and expiry values are only captured here.
        storeFormValues();

        Log.v("executePayment", "click");
        // On failure validateForm has already shown the alert listing the missing fields.
        if(validateForm()) {
            Log.v("form", "is Valid");
            new PaymentFragment.PaymentTask().execute("");
        }else
            Log.v("form", "is Invalid");
    }

    /**
     * Fills the expiry spinners and wires each text field so cardForm always holds its latest
     * text, including the empty string after the user clears a field.
     */
    public void bindFormFields(View layout) {

        EditText txtCardNumber =  (EditText) layout.findViewById(R.id.scphotoprintingservice_payment_txt_card_nr);
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        txtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                PaymentFragment.this.cardForm.setCardNumber(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        EditText txtCardCode = (EditText) layout.findViewById(R.id.scphotoprintingservice_payment_txt_card_code);
        txtCardCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                PaymentFragment.this.cardForm.setCardCode(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        Spinner spnMonth = (Spinner) layout.findViewById(R.id.scphotoprintingservice_payment_txt_card_month);
        // The month list is "-" followed by twelve entries of the form "number - short month
        // name", in the default locale.
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        List<String> listMonth = new ArrayList<>();
        listMonth.add("-");
        for (int i = 1; i < 13; i++) {
            // Only the month is printed by the formatter, so the year argument has no effect on
            // the text. The month argument is zero-based, hence i - 1; i = 1 gives "1 - Jan" in an
            // English locale.
            java.util.Date month = new Date(2000, i - 1, 1);
            listMonth.add(i + " - " + month_date.format(month));
        }
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listMonth);
        spnMonth.setAdapter(monthAdapter);

        Spinner spnYear = (Spinner) layout.findViewById(R.id.scphotoprintingservice_payment_txt_card_year);
        // The year list is "-" followed by the current year and the 19 years after it, 21 entries
        // in all.
        SimpleDateFormat year_date = new SimpleDateFormat("yyyy");
        List<String> listYear = new ArrayList<>();
        listYear.add("-");
        String currentYear = year_date.format(new Date());
        // The current year is parsed once from the formatted date and offset by i for each entry.
        for (int i = 0; i < 20; i++) {
            int intYear = Integer.parseInt(currentYear) + i;
            listYear.add(Integer.toString(intYear));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listYear);
        spnYear.setAdapter(yearAdapter);

        EditText txtFirstName = (EditText) layout.findViewById(R.id.scphotoprintingservice_payment_txt_card_fname);
        txtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                PaymentFragment.this.cardForm.setFirstName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        EditText txtLastName = (EditText) layout.findViewById(R.id.scphotoprintingservice_payment_txt_card_lname);
        txtLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                PaymentFragment.this.cardForm.setLastName(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("PPSPaymentFragment", "onCreateView");
        setTitle(R.string.scphotoprintingservice_payment_title);
        Log.d("loaded payment fragment", "Payment fragment was loaded");
        View v = inflater.inflate(R.layout.scphotoprintingservice_fragment_payment, container, false);
        // Applies the keyboard-closing touch handling to everything under the fragment's container
        // before the fields are wired.
        hideKeyboardOnTouch(v.findViewById(R.id.fragment_container_p));
        bindFormFields(v);
        // Created after bindFormFields but before any typing can happen, so the watchers never see
        // a missing form.
        this.cardForm = new CardFormData();
        Button btnPayment = (Button) v.findViewById(R.id.scphotoprintingservice_btn_pay);
        btnPayment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("btn click", "Request btn click");
                submitPayment();
            }
        });
        TextView txtView = (TextView)v.findViewById(R.id.scphotoprintingservice_payment_txtDescription);
        if (txtView != null)
        {
            txtView.setMovementMethod(new ScrollingMovementMethod());
        }
        // Without a content provider the price label keeps its layout text. storeFormValues then
        // parses whatever that text is.
        if (contentProvider != null) {
            TextView lblPrice = (TextView)v.findViewById(R.id.scphotoprintingservice_payment_txt_price);
            if(lblPrice != null)
            {
                // The price string resource is used as a format with the price in place of its
                // placeholder. For example, 12.5f is passed as "$12.5", and storeFormValues later
                // strips it back to a number.
                lblPrice.setText(String.format(getResources().getString(R.string.scphotoprintingservice_lbl_price), "$" + Float.toString(contentProvider.getPrice())));
            }
            AutoResizeTextView txtDescription = (AutoResizeTextView)v.findViewById(R.id.scphotoprintingservice_payment_txtDescription);
            if(txtDescription != null)
            {
                txtDescription.setText(contentProvider.getDescription());
            }
        }
        return v;
    }

    /**
     * Locks or unlocks input while a request is in flight. The scan goes only two levels deep: the
     * LinearLayout children of the main container and their direct EditText or Spinner children.
     * Fields placed anywhere else keep their state.
     */
    protected void setFormEnabled(boolean enabled) {

        LinearLayout layoutAll = (LinearLayout) getView().findViewById(R.id.scphotoprintingservice_PaymentMainContainer);
        // Focusability is switched along with the enabled flag so disabled fields cannot take
        // focus.
        for (int i = 0; i < layoutAll.getChildCount(); i++) {
            if (layoutAll.getChildAt(i) instanceof LinearLayout) {
                LinearLayout currentSubLayout = (LinearLayout) layoutAll.getChildAt(i);
                for (int j = 0; j < currentSubLayout.getChildCount(); j++) {
                    if (currentSubLayout.getChildAt(j) instanceof EditText) {
                        EditText editText = (EditText) currentSubLayout.getChildAt(j);
                        editText.setEnabled(enabled);
                        editText.setFocusable(enabled);
                    }
                    if (currentSubLayout.getChildAt(j) instanceof Spinner) {
                        Spinner spinner = (Spinner) currentSubLayout.getChildAt(j);
                        spinner.setEnabled(enabled);
                        spinner.setFocusable(enabled);
                    }
                }
            }
        }

        // The pay button is looked up separately, so it is locked even though it is not reached by
        // the scan above.
        Button btnPayment = (Button) getView().findViewById(R.id.scphotoprintingservice_btn_pay);
        if (btnPayment != null){
            btnPayment.setEnabled(enabled);
        }
    }

    /**
     * Builds one alert message from a resource string for each missing value and shows it in a
     * single dialog. It returns whether every required field is filled.
     */
    protected boolean validateForm() {
        String price = Float.toString(this.cardForm.getPrice());
        String cardNumber = this.cardForm.getCardNumber();
        String cardCode = this.cardForm.getCardCode();
        String cardExpMonth = this.cardForm.getCardExpMonth();
        String cardExpYear = this.cardForm.getCardExpYear();
        String firstName = this.cardForm.getFirstName();
        String lastName = this.cardForm.getLastName();

        boolean formIsValid = true;
        StringBuilder message = new StringBuilder();

        if ("".equalsIgnoreCase(price)) {
            message.append(getResources().getString(R.string.scphotoprintingservice_alert_price));
        }

        if ("".equalsIgnoreCase(cardNumber)) {
            message.append(getResources().getString(R.string.scphotoprintingservice_alert_card_nr));
        }
        if ("".equalsIgnoreCase(cardCode)) {
            message.append(getResources().getString(R.string.scphotoprintingservice_alert_card_code));
        }
        // The "-" check matters only if the month placeholder reaches cardForm unstripped;
        // storeFormValues already turns it into "".
        if ("".equalsIgnoreCase(cardExpMonth) || "-".equalsIgnoreCase(cardExpMonth)) {
            message.append(getResources().getString(R.string.scphotoprintingservice_alert_expir_month));
        }
        if ("".equalsIgnoreCase(cardExpYear) || "-".equalsIgnoreCase(cardExpYear)) {
            message.append(getResources().getString(R.string.scphotoprintingservice_alert_expir_year));
        }
        if ("".equalsIgnoreCase(firstName)) {
            message.append(getResources().getString(R.string.scphotoprintingservice_alert_first_name));
        }
        if ("".equalsIgnoreCase(lastName)) {
            message.append(getResources().getString(R.string.scphotoprintingservice_alert_last_name));
        }

        // The overall result is recomputed from the same values instead of from whether any
        // message was appended.
        formIsValid = !"".equalsIgnoreCase(price) && !"".equalsIgnoreCase(cardNumber) && !"".equalsIgnoreCase(cardCode)
                && !"".equalsIgnoreCase(cardExpMonth) && !"".equalsIgnoreCase(cardExpYear) && !"-".equalsIgnoreCase(cardExpYear)
                && !"".equalsIgnoreCase(firstName) && !"".equalsIgnoreCase(lastName);

        // The dialog has just an OK button with no handler, so the user stays on the form to
        // correct it.
        if (!formIsValid) {

            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle(R.string.scphotoprintingservice_alert_error_title);
            adb.setMessage(message.toString());
            adb.setPositiveButton("OK", null);
            adb.show();
        }

        return formIsValid;
    }

    /**
     * Runs one payment round trip: UI locking before, the HTTP call on a background thread, and
     * the result handling back on the UI thread.
     */
    private class PaymentTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the request, so the progress bar and disabled form
            // appear before any network work starts.
            View v =  getView();
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_frame);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            CustomScrollView scrollView = (CustomScrollView)v.findViewById(R.id.payment_custom_scroll_view);
            if(scrollView != null) {
                scrollView.setEnableScrolling(false);
            }

            // Prevents edits and a second pay tap while the request is in flight.
            setFormEnabled(false);

            // Clears the stored done flag, which is set to true again only from the success
            // dialog.
            ChargeStorage.setPaymentDone(PaymentFragment.this.getActivity().getApplicationContext(), false);
        }

        @Override
        protected String doInBackground(String... params) {

            return postPayment(params);
        }

        @Override
        protected void onProgressUpdate(Void... values) { }

        @Override
        protected void onPostExecute(String result) {

            handleResponse(result);
        }

        /**
         * Builds the body from the app config, the page id in the activity intent and the card
         * form. It sends the body as one POST and returns the raw response text, or "" when no
         * input stream can be opened.
         */
        protected String postPayment(String[] params)
        {
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // The endpoint host comes from AppConfig; the path is fixed.
            String url = "https://" +  AppConfig.getInstance().getServerHost() + "/processPhotoPrintingService.ashx";
            URL loadURL = null;
            try {
                loadURL = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A LinkedHashMap keeps the body fields in insertion order.
            Map<String,Object> postParams = new LinkedHashMap<>();
            postParams.put("publisherId", AppConfig.getInstance().getPublisherId());
            postParams.put("username", AppConfig.getInstance().getUsername());
            postParams.put("appId", AppConfig.getInstance().getAppId());

            // The page id is sent only if the activity intent has extras; otherwise the field is
            // left out of the body.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                String pageId = extras.getString("PAGE_ID");
                postParams.put("pageId", pageId);
            }
            postParams.put("cardNumber", PaymentFragment.this.cardForm.getCardNumber());
            postParams.put("cardCode", PaymentFragment.this.cardForm.getCardCode());
            postParams.put("cardExpMonth", PaymentFragment.this.cardForm.getCardExpMonth());
            postParams.put("cardExpYear", PaymentFragment.this.cardForm.getCardExpYear());
            postParams.put("firstName", PaymentFragment.this.cardForm.getFirstName());
            postParams.put("lastName", PaymentFragment.this.cardForm.getLastName());
            postParams.put("price", PaymentFragment.this.cardForm.getPrice());
            StringBuilder postData = new StringBuilder();
            // Joins the fields as key=value pairs separated by '&', each side URL-encoded. For
            // example, a first name "Ann Lee" becomes "firstName=Ann+Lee", and a price of 12.5f
            // becomes "price=12.5".
            for (Map.Entry<String,Object> param : postParams.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                try {
                    postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                postData.append('=');
                try {
                    postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Content-Length must be the encoded byte count, not the character count, hence the
            // UTF-8 byte conversion before the headers are set.
            byte[] postDataBytes = new byte[0];
            try {
                postDataBytes = postData.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection)loadURL.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                conn.setRequestMethod("POST");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // setDoOutput must be set before the output stream is requested, or the connection
            // refuses to send a body.
            conn.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
            conn.setDoOutput(true);
            try {
                conn.getOutputStream().write(postDataBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Reader in = null;
            try {
                in = new BufferedReader( new InputStreamReader(conn.getInputStream(), "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
                // No answer: handleResponse reports the "" as an error.
                return "";
            }

            String response = "";
            try {
                // Reads one character at a time until the stream ends, so the whole reply is
                // collected before it is logged and returned.
                for (int c; (c = in.read()) != -1; ) {
                    response += ((char) c);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.v("response", response.replace("\r", "").replace("\n", ""));

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * Runs on the UI thread with the response text. It unlocks the form, then treats the reply
         * as success only when its JSON "success" field equals "OK", ignoring case.
         */
        protected void handleResponse(String result)
        {
            // Nothing to show the result in once the form's view is gone.
            if (getView() == null) {
                return;
            }
            // The form is unlocked whatever the outcome, so a failed attempt can be retried.
            PaymentFragment.this.setFormEnabled(true);
            Activity activity = getActivity();
            View v = getView();
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_frame);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            CustomScrollView scrollView = (CustomScrollView)v.findViewById(R.id.payment_custom_scroll_view);
            if(scrollView != null) {
                scrollView.setEnableScrolling(true);
            }

            // An empty or non-JSON response leaves jsonObj null and success "", which falls
            // through to the error branch.
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String success = "";
            try {
                if (jsonObj != null)
                    success = (String)jsonObj.get("success");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Any other value, or a missing "success" field, is handled as a failure.
            if(success.equalsIgnoreCase("OK")){

                Log.d("Payment Success", "YES");

                try {

                    // The charge fields are copied into a new JSON object. amount is stored as
                    // text, so 12.5 becomes "12.5". A missing field throws JSONException, and then
                    // no dialog is shown.
                    JSONObject chargeResponse = (JSONObject) jsonObj.get("chargeResponse");
                    if (chargeResponse != null) {
                        String transaction_id  = (String) chargeResponse.get("transaction_id");
                        Log.d("transaction_id=>", transaction_id);
                        String last_name = (String) chargeResponse.get("user_last_name");
                        String first_name = (String) chargeResponse.get("user_first_name");
                        double amountNr =chargeResponse.getDouble("amount");
                        String amount = Double.toString(amountNr);
                        Map<String, Object> attrsJson = new HashMap<String, Object>();
                        attrsJson.put("transaction_id", transaction_id);
                        attrsJson.put("user_last_name", last_name);
                        attrsJson.put("user_first_name", first_name);
                        attrsJson.put("amount", amount);

                        // The file name is the current order id with "_chargeResponse" appended.
                        // It must be read before finishOrder closes that order.
                        String fileName = ChargeStorage.getCurrentOrderId(getActivity().getApplicationContext(), PaymentFragment.this.pageId);
                        fileName = fileName + "_" + "chargeResponse";
                        // The save result is only logged; the order is finished and the dialog
                        // shown even when saving fails.
                        boolean chargeSaved = ChargeStorage.saveJson(getActivity().getApplicationContext(), new JSONObject(attrsJson), fileName, PaymentFragment.this.pageId);
                        Log.d("savedChargeResponse", chargeSaved ?"True":"False");
                        // Closes the order for this page before the user confirms the dialog.
                        ChargeStorage.finishOrder(getActivity().getApplicationContext(), PaymentFragment.this.pageId);
                        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
                        adb.setTitle(R.string.scphotoprintingservice_payment_Successfuly_message);
                        // Confirming marks the payment done and hands control to the host, but
                        // only when a listener is set.
                        adb.setPositiveButton(R.string.scphotoprintingservice_payment_OK_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    ChargeStorage.setPaymentDone(getActivity().getApplicationContext(), true);
                                    listener.onPaymentComplete();
                                }
                            }
                        });
                        AlertDialog alertDialog = adb.create();
                        // The dismiss handler does the same work as the OK button, so closing the
                        // dialog in any way also completes the flow.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (listener != null) {
                                    ChargeStorage.setPaymentDone(getActivity().getApplicationContext(), true);
                                    listener.onPaymentComplete();
                                }
                            }
                        });
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {

                // Shows the server's "error" text if present; a missing or empty field gives the
                // generic "Unexpected Error" message.
                String error_mess = "";
                try {
                    if (jsonObj != null)
                        error_mess = (String) jsonObj.get("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                // Both branches use the same title and button and differ only in the message.
                if(error_mess != null && !error_mess.isEmpty()) {
                    adb.setTitle("ERROR");
                    adb.setPositiveButton(R.string.scphotoprintingservice_payment_OK_btn, null);
                    adb.setMessage(error_mess);
                } else
                {
                    adb.setTitle("ERROR");
                    adb.setPositiveButton(R.string.scphotoprintingservice_payment_OK_btn, null);
                    adb.setMessage("Unexpected Error");
                }

                adb.show();
                Log.d("Payment Success", "NO");
                Log.d("ERROR:", error_mess);
            }
        }
    }
}
