/*
 * Registration form that checks email, country, phone and password, confirms the phone by Firebase
 * SMS verification, then sends the registration through the app API. Country spinner position 0 is
 * a placeholder, so countries index i appears at position i + 1, and every lookup subtracts one.
 * The form is disabled while a request runs and re-enabled on each terminal outcome: API response
 * or failure, verification failure, or cancelling the code dialog. If a Firebase user is already
 * signed in, verification is skipped. Editing the phone field signs that user out, so a changed
 * number must be verified again. On API success a dialog is shown, and dismissing it hands the
 * email and phone to the host's OnLoginMethodSelected.
 */
package net.dradelio.android.fragments.main.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.daldatro.android.api.ApiPresenter;
import com.daldatro.android.models.RegisterResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.dradelio.android.DialogHelper;
import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;
import net.dradelio.android.util.CountryReader;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implementing Retrofit's Callback lets the fragment pass itself as the callback to
 * registrationApi.register.
 */
public class RegisterFragment extends Fragment implements Callback<RegisterResponse> {


	/**
	 * Used with ButterKnife.apply to set enabled on every view in viewsToDisable in one call.
	 */
	static final ButterKnife.Setter<View, Boolean> ENABLED_SETTER = new ButterKnife.Setter<View, Boolean>() {
		@Override
		public void set(View view, Boolean value, int index) {
			view.setEnabled(value);
		}
	};

	@BindView(R.id.cu)
	EditText editMail;
	@BindView(R.id.ct)
	EditText editFullName;
	@BindView(R.id.cp)
	EditText editPassword;
	@BindView(R.id.cq)
	EditText editPasswordConfirm;
	@BindView(R.id.cr)
	EditText editPhone;
	@BindView(R.id.h5)
	ProgressBar progressBar;
	@BindView(R.id.jm)
	TextView textInfo;
	@BindView(R.id.c3)
	Spinner country;
	@BindView(R.id.b4)
	Button buttonRegister;
	/**
	 * Holds all the inputs, the spinner and the register button, so a single apply call locks or
	 * unlocks the whole form.
	 */
	@BindViews({R.id.cu, R.id.ct, R.id.cp, R.id.cq, R.id.cr, R.id.c3, R.id.b4})
	List<View> viewsToDisable;

	private OnLoginMethodSelected listener;
	private ApiPresenter registrationApi;
	/**
	 * Filled in onCreate; its order fixes the spinner order, offset by one for the placeholder.
	 */
	private List<CountryReader.Country> countries;
	private PhoneNumberUtil phoneNumberUtil;
	private com.google.firebase.analytics.FirebaseAnalytics analytics;

	private CountryAdapter countryAdapter;
	/**
	 * verificationId and resendToken survive recreation through onSaveInstanceState and the
	 * savedInstanceState read in onCreateView. A non-null verificationId means a code is still
	 * expected.
	 */
	private String verificationId;
	private PhoneAuthProvider.ForceResendingToken resendToken;
	/**
	 * The code-input dialog currently in use, or null; onStart and the verification callbacks
	 * check it so that a second dialog is not stacked on a showing one.
	 */
	private AlertDialog codeDialog;

	/**
	 * A successful sign-in reads the form fields at that moment and registers with them. A failed
	 * sign-in, for example a wrong code, reopens the code dialog so the user can try again.
	 */
	private void signInWithCredential(PhoneAuthCredential credential) {
		Log.d("Location", "signInWithPhone");
		FirebaseAuth.getInstance().signInWithCredential(credential)
				  .addOnCompleteListener(new OnCompleteListener<Object>() {
					  @Override
					  public void onComplete(Task<Object> task) {
						  if (task.isSuccessful()) {
							  Log.d("Location", "onComplete: successful");
							  // Subtracting one undoes the placeholder offset; validateInput has
							  // already rejected position 0 before any verification starts.
							  registrationApi.register(editMail.getText().toString(),
									  editPassword.getText().toString(),
									  editFullName.getText().toString(),
									  countries.get(country.getSelectedItemPosition() - 1).getCode(),
									  editPhone.getText().toString(),
									  RegisterFragment.this
							  );
						  } else {
							  Log.d("Location", "onComplete: failed to authenticate");
							  showCodeInputDialog();
						  }
					  }
				  });
	}

	/**
	 * If neither location permission is held, this asks for permissions and returns;
	 * onRequestPermissionsResult calls back here once both are granted. Otherwise it tries the
	 * network provider's last fix, then GPS, and leaves the selection unchanged if both are null.
	 */
	private void detectNearestCountry() {
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				  && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
				  != PackageManager.PERMISSION_GRANTED)) {
			requestLocationPermissions();
		} else {
			Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (lastKnownLocation == null) {
				lastKnownLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastKnownLocation == null) {
					return;
				}
			}
			Log.d("Location", "onSuccess: latitude=" + lastKnownLocation.getLatitude() + "  longitude=" + lastKnownLocation.getLongitude());

			CountryReader.Country nearestCountry = null;
			double minDist = Double.MAX_VALUE;
			int selected = -1;

			// pick the country whose coordinates are closest to the last known location
			for (int i = 0; i < countries.size(); i++) {
				// The distance is the sum of the absolute latitude and longitude differences in
				// degrees. For example, a country at (10, 20) and a device at (12, 17) give 2 + 3
				// = 5.
				double d = Math.abs(countries.get(i).getLatitude() - lastKnownLocation.getLatitude()) + Math.abs(countries.get(i).getLongitude() - lastKnownLocation.getLongitude());
				// The null check takes the first country unconditionally, and the strict less-than
				// keeps the earlier country when two distances tie.
				if (nearestCountry == null || d < minDist) {
					minDist = d;
					nearestCountry = countries.get(i);
					selected = i;
				}
			}
			// selected is still -1 only when countries is empty.
			if (selected >= 0) {
				// spinner position 0 is the placeholder entry
				country.setSelection(selected + 1);
				countryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Asks only when location or SMS permission is missing and no rationale is due for any of the
	 * three; when a rationale is due, nothing is requested and nothing is shown. Request code 258
	 * is matched in onRequestPermissionsResult, and this array order fixes grantResults as 0
	 * coarse, 1 fine, 2 SMS.
	 */
	private void requestLocationPermissions() {
		Log.d("Location", "getDeviceLocationPermissions");
		if ((isLocationPermissionDenied() || isReceiveSmsPermissionDenied())
				  && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) &&
				  !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
				  !shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
			Log.d("Location", "getDeviceLocationPermissions: requesting now");
			requestPermissions(
					  new String[]{
								 Manifest.permission.ACCESS_COARSE_LOCATION,
								 Manifest.permission.ACCESS_FINE_LOCATION,
								 Manifest.permission.RECEIVE_SMS
					  }, 258);
		}
	}

	/**
	 * Checks the fields in form order and stops at the first failure, setting an error and focus
	 * on that field; it returns true only when every check passes.
	 */
	private boolean validateInput() {
		// validate mail
		String mail = editMail.getText().toString();
		if (mail.length() == 0) {
			editMail.setError(getString(R.string.br));
			editMail.requestFocus();
			return false;
		} else if (mail.length() < 4) {
			editMail.setError(getString(R.string.bv));
			editMail.requestFocus();
			return false;
		} else if (mail.length() > 128) {
			editMail.setError(getString(R.string.bu));
			editMail.requestFocus();
			return false;
		} else if (!(mail.contains(".") && mail.contains("@")) ||
				  mail.indexOf('@') < 3 || mail.indexOf('.') < 4) {
			editMail.setError(getString(R.string.bs));
			editMail.requestFocus();
			return false;
		}

		if (country.getSelectedItemPosition() <= 0) {
			// The cast assumes the selected row view built from R.layout.bw is itself a TextView.
			final TextView selectedView = (TextView) country.getSelectedView();
			selectedView.setError("Not selected");
			selectedView.setTextColor(Color.RED);
			return false;
		}

		try {
			// The selected country's code serves as the default region, so a number without an
			// international prefix is read as belonging to that country. A NumberParseException
			// returns false without setting any error text.
			Phonenumber.PhoneNumber number = phoneNumberUtil.parse(editPhone.getText().toString(), countries.get(country.getSelectedItemPosition() - 1).getCode());
			if (!phoneNumberUtil.isValidNumber(number)) {
				editPhone.setError("Number is invalid");
				editPhone.requestFocus();
				return false;
			}
		} catch (NumberParseException e) {
			return false;
		}
		// validate password
		final String password = editPassword.getText().toString();
		// Passwords need at least 5 characters and must match the confirmation field exactly.
		if (password.length() < 5) {
			editPassword.setError(getString(R.string.h3));
			editPassword.requestFocus();
			return false;
		} else if (!editPasswordConfirm.getText().toString().equals(password)) {
			editPasswordConfirm.setError(getString(R.string.h2));
			editPasswordConfirm.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * The dialog is stored in codeDialog so that other paths can see or dismiss it. Confirming
	 * with a known verificationId attempts sign-in with the typed code. Without one, another
	 * dialog with the same listener opens, and that dialog is not stored in codeDialog.
	 */
	private void showCodeInputDialog() {
		Log.d("Location", "showCodeInputDialog");
		codeDialog = DialogHelper.showTextInputDialog(getActivity(), new DialogHelper.TextInputListener() {
			@Override
			public void onConfirm(String value) {
				Log.d("Location", "onCodeSubmitted");
				if (verificationId != null) {
					PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, value);
					signInWithCredential(phoneAuthCredential);
				} else {
					DialogHelper.showTextInputDialog(getActivity(), this);
				}
			}

			@Override
			public void onCancel() {
				Log.d("Location", "onCancel: phone verification input canceled");
				// Cancelling unlocks the form but keeps verificationId, so onStart() shows the dialog
				// again the next time it runs.
				codeDialog = null;
				ButterKnife.apply(viewsToDisable, ENABLED_SETTER, true);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Dismissing this dialog by any means, not only through the button, triggers the host
	 * callback.
	 */
	private void showRegistrationSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
				  .setMessage(R.string.dr)
				  .setTitle(R.string.gp)
				  .setPositiveButton(R.string.el, null)
				  .setOnDismissListener(new DialogInterface.OnDismissListener() {
					  @Override
					  public void onDismiss(DialogInterface dialogInterface) {
						  // The email is passed as both the first and the third argument. This
						  // relies on listener not yet having been cleared by onDetach().
						  listener.onLoginMethodSelected(editMail.getText().toString(), editPhone.getText().toString(), editMail.getText().toString());
					  }
				  });
		builder.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.bd, container, false);
		ButterKnife.bind(this, view);
		analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity());
		// The cast requires the hosting activity to be a BaseActivity.
		registrationApi = ((BaseActivity) getActivity()).getApi();

		// One extra slot for the placeholder at index 0, so countries[i] lands at index i + 1.
		// This relies on countries having been set in onCreate.
		final String[] names = new String[countries.size() + 1];
		// Position 0 holds the placeholder prompt, which CountryAdapter hides from the dropdown
		// and greys out in the closed spinner.
		names[0] = getString(R.string.gq);
		for (int i = 0; i < countries.size(); i++) {
			names[i + 1] = countries.get(i).getName();
		}
		countryAdapter = new CountryAdapter(getContext(), names);
		country.setAdapter(countryAdapter);
		editPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Runs on every edit of the phone field. It uses the same FirebaseAuth getCurrentUser() check
				// that onClickRegister uses to choose between verifying and registering directly.
				if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					FirebaseAuth.getInstance().signOut();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// This must run after the adapter is set, because it selects a position and notifies
		// countryAdapter.
		detectNearestCountry();
		// The verification state is restored here, before onStart, so onStart can reopen the code
		// dialog after recreation.
		if (savedInstanceState != null) {
			verificationId = savedInstanceState.getString("verificationId", null);
			resendToken = savedInstanceState.getParcelable("resendToken");
		}

		return view;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("Location", "onRequestPermissionsResult: " + Arrays.toString(permissions) + "  " + Arrays.toString(grantResults));
		switch (requestCode) {
			case 258:
				// Both location results must be granted here, while detectNearestCountry itself
				// proceeds with either one.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						  && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					detectNearestCountry();
				}
				if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					Log.d("Location", "onRequestPermissionsResult: sms permission granted");
				}
				break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnLoginMethodSelected) {
			this.listener = (OnLoginMethodSelected) context;
		} else {
			// Attaching to a host that lacks OnLoginMethodSelected fails at once, so listener is
			// non-null from here until onDetach.
			throw new RuntimeException(context.toString() + " must implement OnLoginMethodSelected");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before onCreateView, which sizes the spinner names from this list.
		countries = CountryReader.readCountries(getContext());
		phoneNumberUtil = PhoneNumberUtil.getInstance();
	}

	@Override
	public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
		// The form is unlocked for every HTTP response, before the result is inspected.
		ButterKnife.apply(viewsToDisable, ENABLED_SETTER, true);
		progressBar.setVisibility(View.GONE);
		if (response.isSuccessful()) {
			// Code 1 is success, -1 maps to a fixed message, and any other code shows the server's
			// error text. The body is read without a null check whenever the response is
			// successful.
			switch (response.body().code) {
				case 1:
					Log.d("Location", "onResponse: sucessfull");
					showRegistrationSuccessDialog();
					textInfo.setText(R.string.d_);
					textInfo.setTextColor(Color.GREEN);
					analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SIGN_UP, new Bundle());
					// Signing out clears the Firebase user, so the next onClickRegister goes
					// through phone verification again instead of registering directly.
					FirebaseAuth.getInstance().signOut();
					break;
				case -1:
					textInfo.setText(R.string.bt);
					textInfo.setTextColor(Color.RED);
					break;
				default:
					textInfo.setText(response.body().error);
					textInfo.setTextColor(Color.RED);
					break;
			}
		} else {
			textInfo.setText(R.string.cc);
			textInfo.setTextColor(Color.RED);
		}
	}

	/**
	 * A network or conversion failure shows a generic message plus the throwable's text in a
	 * toast, and unlocks the form.
	 */
	@Override
	public void onFailure(Call<RegisterResponse> call, Throwable t) {
		textInfo.setText(R.string.c0);
		textInfo.setTextColor(Color.RED);
		ButterKnife.apply(viewsToDisable, ENABLED_SETTER, true);
		progressBar.setVisibility(View.GONE);
		Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
	}

	public boolean isReceiveSmsPermissionDenied() {
		return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS)
				  != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True only when both fine and coarse location are missing; holding either one counts as
	 * granted.
	 */
	public boolean isLocationPermissionDenied() {
		return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				  != PackageManager.PERMISSION_GRANTED &&
				  ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
							 != PackageManager.PERMISSION_GRANTED;
	}


	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * Reopens the code dialog when a code is still expected and no dialog is showing, for example
	 * after recreation or after returning to the app.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (verificationId != null && (codeDialog == null || !codeDialog.isShowing())) {
			showCodeInputDialog();
		}
	}

	/**
	 * The restored values are read back in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("verificationId", verificationId);
		outState.putParcelable("resendToken", resendToken);
	}


	/**
	 * After validation the form is locked. With no Firebase user, a 60-second verification is
	 * started with the saved resendToken, which is null on the first attempt. With a user already
	 * signed in, registration is sent at once.
	 */
	@OnClick(R.id.b4)
	public void onClickRegister() {
		Log.d("Location", "onClickRegister");
		if (validateInput()) {
			progressBar.setVisibility(View.VISIBLE);
			Log.d("Location", "onClickRegister: input is valid");
			ButterKnife.apply(viewsToDisable, ENABLED_SETTER, false);
			Log.d("Location", "onClickRegister: trying to verify phone number");
			if (FirebaseAuth.getInstance().getCurrentUser() == null) {
				PhoneAuthProvider.getInstance().verifyPhoneNumber(
						  editPhone.getText().toString(),
						  60,
						  TimeUnit.SECONDS,
						  getActivity(),
						  new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
							  @Override
							  public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
								  Log.d("Location", "onVerificationCompleted: phone verified");
								  signInWithCredential(phoneAuthCredential);
								  if (codeDialog != null && codeDialog.isShowing()) {
									  codeDialog.dismiss();
									  codeDialog = null;
								  }
							  }

							  @Override
							  public void onVerificationFailed(FirebaseException e) {
								  Log.d("Location", "onVerificationFailed: phone failed to verify");
								  // Clearing verificationId stops onStart() from reopening the code
								  // dialog after a failure.
								  verificationId = null;
								  resendToken = null;
								  ButterKnife.apply(viewsToDisable, ENABLED_SETTER, true);
								  Toast.makeText(getActivity(), "Failed to verify", Toast.LENGTH_SHORT).show();
								  if (codeDialog != null && codeDialog.isShowing()) {
									  codeDialog.dismiss();
									  codeDialog = null;
								  }
								  progressBar.setVisibility(View.GONE);
							  }

							  @Override
							  public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
								  Log.d("Location", "onCodeSent: received verification Id: " + verificationId);
								  RegisterFragment.this.verificationId = verificationId;
								  resendToken = forceResendingToken;
								  showCodeInputDialog();
							  }
						  }, resendToken
				);
			} else {
				// A user is already signed in, so no new SMS is sent.
				Log.d("Location", "onClickRegister: already phone verified, registering");
				registrationApi.register(editMail.getText().toString(),
						  editPassword.getText().toString(),
						  editFullName.getText().toString(),
						  countries.get(country.getSelectedItemPosition() - 1).getCode(),
						  editPhone.getText().toString(),
						  RegisterFragment.this
				);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The email field gets focus each time the fragment resumes.
		editMail.requestFocus();
	}

	/**
	 * Hides the placeholder at position 0 in the dropdown and shows it grey in the closed spinner,
	 * while real countries are drawn white.
	 */
	private class CountryAdapter extends ArrayAdapter<String> {

		public CountryAdapter(Context context, String[] objects) {
			super(context, R.layout.bw, R.id.ep, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = super.getDropDownView(position, convertView, parent);
			view.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			((TextView) view.findViewById(R.id.ep)).setTextColor(position > 0 ? Color.WHITE : Color.GRAY);
			return view;
		}
	}
}
