/*
 * Shows the lock layout, keeps its message view, and on a fresh start adds a
 * TabFingerprintFragment to the tab container; setMessage and setError let other code change that
 * message's text and colour.
 */
package com.evvito;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evvito.fragments.TabFingerprintFragment;

/**
 * The lock screen: a message line above the fingerprint tab.
 */
public class LockTabActivity extends FragmentActivity {

    TextView messageT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_tab_activity);

        messageT = findViewById(R.id.message);

        // A restored state already holds the fragment, which the fragment manager re-adds, so
        // adding it here too would stack a second one.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction().add(R.id.tab_container, new TabFingerprintFragment()).commit();
        }
    }

    public void setMessage(String message) {

        messageT.setText(message);
    }

    public void setError() {

        messageT.setTextColor(getResources().getColor(R.color.message_error, getTheme()));
    }
}
