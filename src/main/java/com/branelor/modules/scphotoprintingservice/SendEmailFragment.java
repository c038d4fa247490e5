/*
 * Collects contact details and a message for a photo print order, checks them, then uploads them
 * with the order's stored charge data and image files as a multipart POST to the server's order
 * handler, and shows a confirmation or error dialog. A text watcher on each field copies every
 * edit into the shared EmailFormData object, which both validateForm and sendRequest read. submit
 * validates on the UI thread and starts SendEmailTask only when the form passes. The task locks
 * the form in onPreExecute, sends the request in the background and unlocks and reads the JSON
 * reply in handleResponse. ChargeStorage's order-complete flag is cleared before sending and set
 * again after a successful reply once a listener is attached.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branelor.modules.scphotoprintingservice.mosaic.ImgMetadata;
import com.branelor.modules.scphotoprintingservice.util.ChargeStorage;
import com.branelor.modules.scphotoprintingservice.util.CustomScrollView;
import com.branelor.modules.scphotoprintingservice.util.ImageListParser;
import com.branelor.modules.scphotoprintingservice.util.MultipartForm;
import com.branelor.AppConfig;
import com.branelor.BaseFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailFragment extends BaseFragment {

	/**
	 * Called after the server has accepted the order and the user has closed the confirmation
	 * dialog.
	 */
	public interface OnSendListener {
		public void onSendComplete();
	}

	public SendEmailFragment() {
	}

	/**
	 * The arguments bundle is where onCreateView later reads PAGE_ID.
	 */
	public static SendEmailFragment newInstance(Bundle arguments) {
		SendEmailFragment f = new SendEmailFragment();
		f.setArguments(arguments);
		return f;
	}

	/**
	 * Read only in onCreateView, so it must be assigned before the view is created; if it is null,
	 * confirmationMessage stays "".
	 */
	public ContentProvider contentProvider;
	/**
	 * Checked only when the success dialog is closed; if it is null then, the listener is not
	 * notified and the order-complete flag stays false.
	 */
	public OnSendListener listener;
	/**
	 * Replaced by a new instance in every onCreateView call and filled in only by the text
	 * watchers.
	 */
	protected EmailFormData form;
	protected String confirmationMessage = "";
	/**
	 * Taken from the fragment arguments and used for the ChargeStorage lookups; the "pageId" form
	 * field is read separately from the activity's intent extras.
	 */
	private String pageId;
	private ProgressBar progressBar = null;
	/**
	 * Set once the confirmation button has notified the listener, so the dismiss handler that runs
	 * afterwards does not notify it a second time; nothing resets it.
	 */
	private boolean orderPlaced = false;

	/**
	 * Uses the focused view's window token; if no view has focus, the keyboard is left as it is.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void submit() {
		Log.v("save", "click");
		if (this.validateForm()) {
			new SendEmailTask().execute("");
		} else {
			Log.v("form", "is Invalid");
		}
	}

	/**
	 * Returning false from onTouch lets each touched view still handle the touch normally after
	 * the keyboard is hidden.
	 */
	public void setupKeyboardDismiss(View view) {
		//Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(getActivity());
					return false;
				}
			});
		}
		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupKeyboardDismiss(innerView);
			}
		}
	}

	/**
	 * Only EditTexts that are direct children of a LinearLayout directly inside contentPanel are
	 * toggled; fields nested any deeper keep their state. Needs the fragment's view to exist.
	 */
	protected void setFormEnabled(boolean enabled) {
		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.contentPanel);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof LinearLayout) {
				LinearLayout childLayout = (LinearLayout) layout.getChildAt(i);

				for (int j = 0; j < childLayout.getChildCount(); j++) {
					View childView = childLayout.getChildAt(j);
					if (childView instanceof EditText) {
						EditText editText = (EditText) childView;
						editText.setEnabled(enabled);
						editText.setFocusable(enabled);
					}
				}

			}
		}
		Button button = (Button) getView().findViewById(R.id.scphotoprintingservice_btn_send_request);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	public boolean isValidEmail(String email) {

		String EMAIL_PATTERN = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]" +
				"{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		java.util.regex.Matcher m;
		Pattern p = Pattern.compile(EMAIL_PATTERN);

		m = p.matcher(email);

		return m.matches();
	}

	/**
	 * Adds one alert string for each failing field, in field order, to a single message; isValid
	 * is then worked out again from the same conditions.
	 */
	protected boolean validateForm() {
		String name = this.form.getName();
		String email = this.form.getEmail();
		String phone = this.form.getPhone();
		String address = this.form.getAddress();
		String message = this.form.getMessage();

		StringBuilder builder = new StringBuilder();

		if ("".equalsIgnoreCase(name)) {
			builder.append(getResources().getString(R.string.scphotoprintingservice_alert_name));
		}
		// An empty email gets only the "missing" alert, not the structure alert as well.
		if ("".equalsIgnoreCase(email)) {
			builder.append(getResources().getString(R.string.scphotoprintingservice_alert_email));
		} else if (!isValidEmail(email)) {
			builder.append(getResources().getString(R.string.scphotoprintingservice_alert_structure_email));
		}
		if ("".equalsIgnoreCase(phone)) {
			builder.append(getResources().getString(R.string.scphotoprintingservice_alert_phone_nr));
		}
		// Address and message count as empty when they hold only whitespace or newlines. Name and
		// phone are not trimmed, so a single space passes.
		if ("".equalsIgnoreCase(address.trim().replace("\n", ""))) {
			builder.append(getResources().getString(R.string.scphotoprintingservice_alert_address));
		}
		if ("".equalsIgnoreCase(message.trim().replace("\n", ""))) {
			builder.append(getResources().getString(R.string.scphotoprintingservice_alert_message));
		}

		boolean isValid = !"".equalsIgnoreCase(name) && !"".equalsIgnoreCase(email) && this.isValidEmail(email) &&
				!"".equalsIgnoreCase(phone) && !"".equalsIgnoreCase(address.trim().replace("\n", "")) &&
				!"".equalsIgnoreCase(message.trim().replace("\n", ""));

		// The dialog is shown only on failure; submit then logs the result and starts no task.
		if (!isValid) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			alertBuilder.setTitle(R.string.scphotoprintingservice_alert_error_title);
			alertBuilder.setMessage(builder.toString());
			alertBuilder.setPositiveButton("OK", null);
			alertBuilder.show();
		}

		return isValid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}


	/**
	 * Builds a new EmailFormData, so any values held from a previous view are dropped until the
	 * watchers fire again.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setTitle(R.string.scphotoprintingservice_send_email_title);
		this.form = new EmailFormData();

		View view = inflater.inflate(R.layout.scphotoprintingservice_fragment_send_email, container, false);

		//Set up touch listener for non-text box views to hide keyboard.
		setupKeyboardDismiss(view.findViewById(R.id.fragment_container_s));

		if (null != this.contentProvider) {
			this.confirmationMessage = this.contentProvider.getConfirmationMessage();
		}

		Bundle bundle = getArguments();
		if (bundle != null) {
			pageId = bundle.getString("PAGE_ID");
			Log.d("SendEmail, PAGE_ID", pageId);
		}

		EditText name = (EditText) view.findViewById(R.id.scphotoprintingservice_txt_name);
		// afterTextChanged stores the whole current text on every change, so the form always
		// mirrors the field.
		name.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Log.v("title Name value", s.toString());
				form.setName(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//nothing
			}
		});

		EditText email = (EditText) view.findViewById(R.id.scphotoprintingservice_txt_email);
		email.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Log.v("title Email value", s.toString());
				form.setEmail(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//nothing
			}
		});

		EditText number = (EditText) view.findViewById(R.id.scphotoprintingservice_txt_number);
		number.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Log.v("title Number value", s.toString());
				form.setPhone(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//nothing
			}
		});

		EditText toAddress = (EditText) view.findViewById(R.id.scphotoprintingservice_txt_to_address);
		toAddress.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Log.v("title ToAddress value", s.toString());
				// Only the address is trimmed as it is stored; the other fields keep their text
				// exactly as typed.
				form.setAddress(s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//nothing
			}
		});

		EditText letterMessage = (EditText) view.findViewById(R.id.scphotoprintingservice_txt_letter_message);
		letterMessage.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Log.v("letter message value", s.toString());
				form.setMessage(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//nothing
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//nothing
			}
		});

		Button button = (Button) view.findViewById(R.id.scphotoprintingservice_btn_send_request);
		// The button only triggers validation and sending; setFormEnabled turns it off while a
		// request is running.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});

		return view;
	}

	/**
	 * onPreExecute and handleResponse run on the UI thread, and sendRequest runs between them on a
	 * background thread.
	 */
	private class SendEmailTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return sendRequest(params);
		}

		/**
		 * Blocks scrolling and editing so the form cannot change while sendRequest reads it, and
		 * clears the order-complete flag before the upload starts.
		 */
		protected void onPreExecute() {
			View view = getView();
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_frame);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			CustomScrollView scrollView = (CustomScrollView) view.findViewById(R.id.send_email_custom_scroll);
			if (scrollView != null) {
				scrollView.setEnableScrolling(false);
			}
			setFormEnabled(false);

			ChargeStorage.setOrderComplete(getActivity().getApplicationContext(), false);
		}

		@Override
		protected void onProgressUpdate(Void... result) {
			//safe to do nothing
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}


		/**
		 * Sends account ids from AppConfig, the contact fields, the stored charge JSON and one
		 * file part per image, then returns the server reply, or "" when the request cannot be
		 * built or finished.
		 */
		protected String sendRequest(String... params) {
			Log.v("form", "is Valid");

			// Loosens StrictMode to allow all operations on this thread on SDK levels above 9.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			String url = "https://" + AppConfig.getInstance().getServerHost() + "/processPPSOrder.ashx";
			MultipartForm multipart = null;
			try {
				multipart = new MultipartForm(url, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
				// No connection: handleResponse reports the "" as an error.
				return "";
			}

			multipart.addField("publisherId", AppConfig.getInstance().getPublisherId());
			multipart.addField("username", AppConfig.getInstance().getUsername());
			multipart.addField("appId", AppConfig.getInstance().getAppId());

			// pageId here comes from the activity's intent extras, not from the fragment
			// arguments; the field is left out when there are no extras.
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null) {
				multipart.addField("pageId", bundle.getString("PAGE_ID"));
			}

			multipart.addField("name", form.getName());
			multipart.addField("email", form.getEmail());
			multipart.addField("number", form.getPhone());
			multipart.addField("message", form.getMessage());
			multipart.addField("address", form.getAddress());

			String chargeDataStorageKey = ChargeStorage.getCurrentOrderId(getActivity().getApplicationContext(), pageId);
			// The charge response is saved under the current order id with a suffix; for example,
			// order id "X" gives the key "X_chargeResponse".
			String chargeDataKey = chargeDataStorageKey + "_chargeResponse";
			JSONObject chargeData = ChargeStorage.getChargeData(getActivity().getApplicationContext(), chargeDataKey, pageId);
			multipart.addField("chargeData", chargeData.toString());

			ArrayList<ImgMetadata> listImg = new ArrayList<>();
			try {
				// The images are looked up by the order id itself, not by the charge key.
				listImg = ImageListParser.loadImages(chargeDataStorageKey);
			} catch (JSONException e) {
				e.printStackTrace();
				// The photos can't be read: the order is not sent without them.
				multipart.cancel();
				return "";
			}
			// Each image is named by its list index; a file that fails to attach is skipped, so
			// names can have gaps, such as img_0 and img_2 with no img_1.
			if (listImg != null) {
				for (int i = 0; i < listImg.size(); i++) {
					try {
						multipart.addFile("img_" + i, new File(listImg.get(i).path));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			String result = "";
			try {
				// If finishing throws, result stays "", and handleResponse treats that as a
				// failure.
				result = multipart.finish();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Parses the reply as JSON. Only a "success" value equal to OK, in any letter case, counts
		 * as success; anything else, including "" or invalid JSON, goes to the error dialog.
		 */
		protected void handleResponse(String result) {
			// Nothing to show the result in once the form's view is gone.
			if (getView() == null) {
				return;
			}
			// The form and scrolling are unlocked before the dialog so the user can edit and try
			// again after an error.
			setFormEnabled(true);
			View view = getView();
			progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_frame);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			CustomScrollView scrollView = (CustomScrollView) view.findViewById(R.id.send_email_custom_scroll);
			if (scrollView != null) {
				scrollView.setEnableScrolling(true);
			}

			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String sendResponse = "";
			try {
				// an unparsable response counts as a failed request
				if (jsonObj != null) {
					sendResponse = (String) jsonObj.get("success");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (sendResponse.equalsIgnoreCase("OK")) {
				Log.d("Send Email Success", "YES");
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
				// Marks the order complete, notifies the listener, then sets orderPlaced so the
				// dismiss handler, which runs when this click closes the dialog, skips a second
				// notification.
				alertBuilder.setPositiveButton(R.string.scphotoprintingservice_sendEmail_NewOrder_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (null != listener) {
							ChargeStorage.setOrderComplete(getActivity().getApplicationContext(), true);
							listener.onSendComplete();
							orderPlaced = true;
						}
					}
				});

				alertBuilder.setMessage(confirmationMessage);
				AlertDialog alertDialog = alertBuilder.create();
				// Also covers closing the dialog without the button, for example by pressing back,
				// so the listener is notified on that path too.
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (null != listener) {
							// The dialog's context, as the page may have left this form by now.
							ChargeStorage.setOrderComplete(((AlertDialog) dialog).getContext().getApplicationContext(), true);
							if (!orderPlaced) {
								listener.onSendComplete();
							}
						}
					}
				});

				alertDialog.show();
			} else {
				String sendError = "";
				try {
					if (jsonObj != null) {
						sendError = (String) jsonObj.get("error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				AlertDialog.Builder alertBuilder = null;
				// Shows the server's "error" text when it has one, otherwise the generic
				// "Unexpected Error" message.
				if (sendError != null && !sendError.isEmpty()) {
					alertBuilder = new AlertDialog.Builder(getActivity());
					alertBuilder.setTitle("ERROR");
					alertBuilder.setPositiveButton(R.string.scphotoprintingservice_payment_OK_btn, null);
					alertBuilder.setMessage(sendError);
				} else {
					alertBuilder = new AlertDialog.Builder(getActivity());
					alertBuilder.setTitle("ERROR");
					alertBuilder.setPositiveButton(R.string.scphotoprintingservice_payment_OK_btn, null);
					alertBuilder.setMessage("Unexpected Error");
				}
				alertBuilder.show();

				Log.d("Payment Success", "NO");
				Log.d("ERROR:", sendError);
			}
		}
	}
}
