/*
 * Wraps FingerprintManager in a single, lazily built instance. startListening cancels any running
 * scan and starts a new one with its own CancellationSignal. It forwards each system result to the
 * given Callback, passing the error text as a String. stopListening cancels the current scan.
 */
package com.evvito.helpers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens for a fingerprint through Android's FingerprintManager and hands each result to a
 * Callback. There is one instance; a later getInstance call may pass a null context.
 */
public class FingerPrintHelper {

    private static FingerPrintHelper instance;

    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    public interface Callback {

        void onAuthenticationError(String errString);

        void onAuthenticationSucceeded();

        void onAuthenticationFailed();
    }

    private FingerPrintHelper(Context context) {

        fingerprintManager = context.getSystemService(FingerprintManager.class);
    }

    public static synchronized FingerPrintHelper getInstance(Context context) {

        if (instance == null) {

            // The manager comes from the application context, so the single instance holds no
            // activity past its life; the context is read only on this first call.
            instance = new FingerPrintHelper(context.getApplicationContext());
        }

        return instance;
    }

    public void startListening(final Callback callback) {

        // Cancelling first means only the newest callback gets results, since a scan left running
        // would keep reporting to the old one.
        stopListening();

        cancellationSignal = new CancellationSignal();

        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {

                callback.onAuthenticationError(errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

                callback.onAuthenticationSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {

                callback.onAuthenticationFailed();
            }
        }, null);
    }

    public void stopListening() {

        if (cancellationSignal != null) {

            cancellationSignal.cancel();
            // Clearing the signal makes a second stopListening call do nothing.
            cancellationSignal = null;
        }
    }
}
