/*
 * Shows a fingerprint icon and starts fingerprint listening as soon as its view is built. The
 * helper's callbacks then switch the icon's background between inactive, success and error states.
 * A match shows a success message and opens the next screen 350 ms later. An error or a rejected
 * finger sends the host an error flag and a message, shows the error background, and restores the
 * inactive one about a second later. The drawable ids and the image view are set in onCreateView
 * before startListening, and all three callbacks read them.
 */
package com.evvito.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvito.LockTabActivity;
import com.evvito.R;
import com.evvito.EvviToActivity;
import com.evvito.helpers.FingerPrintHelper;

/**
 * Lock-screen tab that listens for a fingerprint and opens EvviToActivity on a match.
 * Messages and error state reach the host only when it is a LockTabActivity.
 */
public class TabFingerprintFragment extends Fragment {

    //Android UI
    ImageView fingerprintI;
    /**
     * Holds the foreground drawable id at first. onCreateView then reuses it for the inactive
     * background, and from then on it is the id the error timer restores.
     */
    int drawableResourceId;
    int drawableSuccessResourceId;
    int drawableErrorResourceId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab_fingerptint_fragment, container, false);

        // Without an attached activity nothing is set up and listening never starts, so the
        // returned view stays empty.
        if (getActivity() != null) {

            // Fingerprint image
            drawableResourceId = getActivity().getResources().getIdentifier("fingerprint", "drawable", getActivity().getPackageName());
            // getIdentifier returns 0 when no drawable has that name, which is why the callbacks
            // apply these ids only when they are greater than 0.
            drawableSuccessResourceId = getActivity().getResources().getIdentifier("fingerprint_active", "drawable", getActivity().getPackageName());
            drawableErrorResourceId = getActivity().getResources().getIdentifier("fingerprint_error", "drawable", getActivity().getPackageName());

            fingerprintI = v.findViewById(R.id.fingerprintI);
            fingerprintI.setImageResource(drawableResourceId);

            // Overwrites the foreground id, which has already been applied to the image.
            drawableResourceId = getActivity().getResources().getIdentifier("fingerprint_inactive", "drawable", getActivity().getPackageName());
            fingerprintI.setBackgroundResource(drawableResourceId);

            // Started last, because the callbacks read the image view and every id assigned above.
            startListening();
        }

        return v;
    }

    public void startListening() {

        FingerPrintHelper.getInstance(getActivity()).startListening(new FingerPrintHelper.Callback() {
            @Override
            public void onAuthenticationError(String errString) {

                setError();

                showError(errString);
            }

            @Override
            public void onAuthenticationSucceeded() {

                // If the success drawable was not found, this is skipped and the current
                // background stays.
                if (drawableSuccessResourceId > 0) {

                    fingerprintI.setBackgroundResource(drawableSuccessResourceId);
                }

                if (getActivity() != null) {

                    setMessage(getActivity().getString(R.string.on_success_pass));
                }

                // One 350 ms timer whose interval equals its length, so onFinish runs once after
                // the success icon and message are shown; onTick does nothing.
                new CountDownTimer(350, 350) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {

                        try {

                            FingerPrintHelper.getInstance(getActivity()).stopListening();

                            Intent intent = new Intent(getActivity(), EvviToActivity.class);
                            startActivity(intent);

                        } catch (Exception e) {


                        }
                    }
                }.start();
            }

            @Override
            public void onAuthenticationFailed() {

                setError();

                showError(getString(R.string.on_wrong_fingerprint));
            }
        });
    }

    private void showError(CharSequence error) {

        setMessage(error.toString());

        if (drawableErrorResourceId > 0) {

            fingerprintI.setBackgroundResource(drawableErrorResourceId);
        }

        // Resets the background after 1000 ms; the 500 ms tick does nothing. Each error starts its
        // own timer, and every one restores the same inactive id.
        new CountDownTimer(1000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                // drawableResourceId now names the inactive drawable, so this restores the
                // background set in onCreateView.
                if (drawableResourceId > 0) {

                    fingerprintI.setBackgroundResource(drawableResourceId);
                }
            }
        }.start();
    }

    void setMessage(String message) {

        // With no host, or a host other than LockTabActivity, this is a no-op; setError follows
        // the same rule.
        if (getActivity() != null && getActivity() instanceof LockTabActivity) {

            ((LockTabActivity) getActivity()).setMessage(message);
        }
    }

    void setError() {

        if (getActivity() != null && getActivity() instanceof LockTabActivity) {

            ((LockTabActivity) getActivity()).setError();
        }
    }
}
