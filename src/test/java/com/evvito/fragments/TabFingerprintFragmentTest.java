/*
 * Each test builds a fresh LockTabActivity, then drives Robolectric's ShadowFingerprintManager to
 * report a match, a wrong finger or an error. It checks the fingerprint image's background
 * resource, the message text and colour, and which activity gets started. Time moves only when the
 * test idles the main looper, so delayed steps run just when the test asks.
 */
package com.evvito.fragments;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvito.EvviToActivity;
import com.evvito.LockTabActivity;
import com.evvito.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The unlock job, from the launcher activity through the fragment and FingerPrintHelper to
 * Android's FingerprintManager, with Robolectric's shadow as the sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class TabFingerprintFragmentTest {

    private final LockTabActivity activity = Robolectric.setupActivity(LockTabActivity.class);
    private final ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
    private final TextView message = activity.findViewById(R.id.message);
    private final ImageView fingerprint = activity.findViewById(R.id.fingerprintI);

    /**
     * Backgrounds are compared by the drawable resource they were created from, as the shadow
     * records it, because drawable objects themselves are not compared by value.
     */
    private int background() {

        return shadowOf(fingerprint.getBackground()).getCreatedFromResId();
    }

    @Test
    public void matchShowsSuccessThenOpensEvviToActivity() {

        assertEquals(R.drawable.fingerprint_inactive, background());

        sensor.authenticationSucceeds();

        assertEquals(R.drawable.fingerprint_active, background());
        assertEquals(activity.getString(R.string.on_success_pass), message.getText().toString());
        // Nothing is started yet, because the switch to the next screen waits on a delayed step.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Running the main-looper tasks due within 350 ms lets the delayed start fire.
        ShadowLooper.idleMainLooper(350, MILLISECONDS);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvviToActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wrongFingerAndSensorErrorShowTheErrorState() {

        sensor.authenticationFails();

        assertEquals(activity.getString(R.string.on_wrong_fingerprint), message.getText().toString());
        assertEquals(activity.getColor(R.color.message_error), message.getCurrentTextColor());
        assertEquals(R.drawable.fingerprint_error, background());

        // After one second of idling, the error image has been reset to inactive.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals(R.drawable.fingerprint_inactive, background());

        // The shadow keeps the callback of the last authenticate call in this static field, and
        // reading it by reflection lets the test deliver an error straight to the code under test.
        FingerprintManager.AuthenticationCallback pending = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        pending.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");

        assertEquals("Too many attempts", message.getText().toString());
        assertEquals(R.drawable.fingerprint_error, background());
        // An error, like a wrong finger, starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
