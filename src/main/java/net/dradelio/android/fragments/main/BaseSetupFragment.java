/*
 * Base for setup pages whose host activity must implement OnSetupNextListener.
 */
package net.dradelio.android.fragments.main;

import android.support.v4.app.Fragment;

/**
 * A page of the setup wizard. nextStep() asks the host activity, an OnSetupNextListener, for the
 * next page.
 */
public abstract class BaseSetupFragment extends Fragment {

    /**
     * If the host lacks the interface, the cast throws ClassCastException; while detached,
     * getActivity is null and the call throws.
     */
    protected void nextStep() {
        ((OnSetupNextListener) getActivity()).goNext();
    }

    public interface OnSetupNextListener {
        void goNext();
    }
}
