/*
 * Builds the home screen in code, with a label naming the current tab above a number field. It
 * reacts to intents both at creation and when a new one arrives. A SHOW_TAB intent selects the tab
 * named by its TAB_ID extra. A ROUTER_PHONE intent fills the field from the first number in its
 * extra and shows the dialer. Each resume also lets the application run its reset if one is due.
 */
package cz.dorvezo.softphone.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cz.dorvezo.app.Activity;
import cz.dorvezo.deeplink.entity.TelecomNumber;

/**
 * The home screen: the tab shown and the dialer's number field.
 */
public class HomeActivity extends Activity {
    public static final String SHOW_TAB = "cz.dorvezo.softphone.SHOW_TAB";
    public static final String TAB_ID = "cz.dorvezo.softphone.TAB_ID";
    public static final String ROUTER_PHONE = "cz.dorvezo.softphone.ROUTER_PHONE";

    Tab mTab;
    TextView mTabView;
    EditText mDialField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTabView = new TextView(this);
        mDialField = new EditText(this);
        layout.addView(mTabView);
        layout.addView(mDialField);
        CoordinatorLayout root = new CoordinatorLayout(this);
        root.addView(layout);
        setContentView(root);
        // The dialer is the default tab, and it is set before the intent is handled so that the
        // intent's tab wins.
        showTab(Tab.DIALER);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent() calls return the latest intent.
        setIntent(intent);
        handle(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SoftphoneApplication) getApplication()).doResetIfNeeded(this);
    }

    private void handle(Intent intent) {
        if (SHOW_TAB.equals(intent.getAction())) {
            // An unknown or missing tag yields null, which leaves the current tab as it is.
            Tab tab = Tab.from(intent.getStringExtra(TAB_ID));
            if (tab != null) {
                showTab(tab);
            }
        } else if (ROUTER_PHONE.equals(intent.getAction())) {
            Parcelable[] call = intent.getParcelableArrayExtra(ROUTER_PHONE);
            mDialField.setText(((TelecomNumber) call[0]).number);
            showTab(Tab.DIALER);
        }
    }

    private void showTab(Tab tab) {
        mTab = tab;
        mTabView.setText(tab.name());
    }
}
