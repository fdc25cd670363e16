/*
 * Verifies a phone number given in the fragment arguments through Firebase phone auth and signs
 * the user in with the result. onCreate reads the number, and each onStart starts a verification
 * request. That request either completes on its own, signing in at once, or delivers a
 * verificationId through onCodeSent. The user then types the code, and onVerifyClick turns it and
 * the verificationId into a credential for the same sign-in path. Verification errors go to the
 * host activity only if it implements VerificationErrorListener. A failed sign-in shows a toast,
 * and a successful one changes nothing further here.
 */
package net.dradelio.android.fragments.main.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.daldatro.android.api.ApiPresenter;
import net.dradelio.android.R;
import net.dradelio.android.activities.BaseActivity;

import java.util.concurrent.TimeUnit;

@Deprecated
public class PhoneVerificationFragment extends Fragment {

	private String verificationId;
	private PhoneAuthProvider.ForceResendingToken resendToken;
	private String phoneNumber;
	private ApiPresenter api;
	/**
	 * Null when the host does not implement VerificationErrorListener, and cleared again in
	 * onDetach, so onVerificationFailed checks it before reporting.
	 */
	private VerificationErrorListener listener;

	@BindView(R.id.cn)
	EditText editCode;
	@BindView(R.id.ki)
	Button submit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.bc, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof VerificationErrorListener) {
			listener = (VerificationErrorListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			phoneNumber = bundle.getString("phone_number");
		}
		// The cast requires the hosting activity to be a BaseActivity, or a ClassCastException is
		// thrown here.
		api = ((BaseActivity) getActivity()).getApi();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without a "phone_number" argument no request is sent, verificationId stays null, and
		// onVerifyClick returns without acting.
		if (phoneNumber != null) {
			// Because this is in onStart, a new verification request is issued each time the
			// fragment starts, with a 60-second timeout.
			PhoneAuthProvider.getInstance().verifyPhoneNumber(
					  phoneNumber,
					  60,
					  TimeUnit.SECONDS,
					  getActivity(),
					  new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
						  @Override
						  public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
							  signInWithCredential(phoneAuthCredential);
						  }

						  @Override
						  public void onVerificationFailed(FirebaseException e) {
							  if (listener != null) {
								  listener.onError(e);
							  }
						  }

						  @Override
						  public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
							  PhoneVerificationFragment.this.verificationId = verificationId;
							  resendToken = forceResendingToken;
						  }
					  }
			);
		}
	}

	@OnClick(R.id.ki)
	void onVerifyClick() {
		// A click before onCodeSent has supplied an id, or with an empty code field, is ignored.
		if (verificationId == null || editCode.getText().length() == 0) {
			return;
		}
		signInWithCredential(PhoneAuthProvider.getCredential(verificationId, editCode.getText().toString()));
	}

	private void signInWithCredential(PhoneAuthCredential credential) {
		// Submit stays disabled until Firebase reports completion, which blocks a second sign-in
		// while one is pending; both outcomes re-enable it.
		submit.setEnabled(false);
		FirebaseAuth.getInstance().signInWithCredential(credential)
				  .addOnCompleteListener(new OnCompleteListener<Object>() {
			  @Override
			  public void onComplete(Task<Object> task) {
				  submit.setEnabled(true);
				  if (task.isSuccessful()) {
					  Log.d("Verification", "onComplete: success");
					  //do nothing
				  } else {
					  Log.d("Verification", "onComplete: fail");
					  // The completion can arrive after the fragment has left its activity, so the
					  // toast is shown only while an activity is still attached.
					  if (getActivity() != null) {
						  Toast.makeText(getActivity(), "Incorrect code", Toast.LENGTH_SHORT).show();
					  }
				  }
			  }
		  });
	}

	public interface VerificationErrorListener {
		public void onError(Exception error);
	}
}
