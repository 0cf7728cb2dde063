/*
 * Checks the login screen against the stub server, started by Host.start before each test. It
 * covers the empty-field and no-network checks that stop a login early. A good login must open
 * MainScreen and save the account's DNS state. Credentials are saved only with the save box
 * checked. A rejected password must toast, and saved credentials must fill the form and log in by
 * themselves.
 */
package com.renrenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renrenia.AppPrefs;
import com.renrenia.Host;
import com.renrenia.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void emptyFieldOrOfflineToastsAndStartsNoLogin() {
        LoginScreen screen = Robolectric.setupActivity(LoginScreen.class);
        ((EditText) screen.findViewById(R.id.editLogin)).setText("user@example.com");

        // Only the login field is filled, so the empty-field check is the one that fires.
        screen.findViewById(R.id.buttonLogin).performClick();

        assertEquals(screen.getString(R.string.login_err_empty_fields), ShadowToast.getTextOfLatestToast());
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and both fields filled next, the connectivity check is the only
        // one left to fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.editPassword)).setText("secret");
        screen.findViewById(R.id.buttonLogin).performClick();

        assertEquals(screen.getString(R.string.login_err_no_network), ShadowToast.getTextOfLatestToast());
        // Neither check may show a dialog or start an activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void logInOpensMainScreenAndSavesCredentialsOnlyWhenChecked() {
        LoginScreen screen = Robolectric.setupActivity(LoginScreen.class);

        Host.logIn(screen, "demo@example.com", "demo-pass");

        Host.next(screen, MainScreen.class);
        // The demo account's four DNS-state values, saved by the login itself.
        assertEquals(Arrays.asList("203.0.113.53", "203.0.113.54", "127.0.0.1", "198.51.100.7"), AppPrefs.loadDnsState(screen));
        // With the box unchecked, both saved credentials are empty strings.
        assertEquals(Arrays.asList("", ""), AppPrefs.loadCredentials(screen));

        ((CheckBox) screen.findViewById(R.id.saveLogin)).setChecked(true);
        Host.logIn(screen, "second@example.com", "second pass/1");

        Host.next(screen, MainScreen.class);
        assertEquals(Arrays.asList("second@example.com", "second pass/1"), AppPrefs.loadCredentials(screen));
    }

    @Test
    public void wrongPasswordToasts() {
        LoginScreen screen = Robolectric.setupActivity(LoginScreen.class);

        Host.logIn(screen, "demo@example.com", "demo-wrong");

        // A rejected login must toast the exact text and leave the screen in place.
        assertEquals("The email or password entered is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void savedCredentialsAreFilledInAndLogInByThemselves() {
        // Saved before the screen is created, so its start-up finds them.
        AppPrefs.saveCredentials(RuntimeEnvironment.getApplication(), "demo@example.com", "demo-pass");

        LoginScreen screen = Robolectric.setupActivity(LoginScreen.class);
        // Idling lets the automatic login begun at creation finish before its result is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals("demo@example.com", ((EditText) screen.findViewById(R.id.editLogin)).getText().toString());
        // A screen that found saved credentials starts with the save box checked.
        assertTrue(((CheckBox) screen.findViewById(R.id.saveLogin)).isChecked());
        Host.next(screen, MainScreen.class);
    }
}
