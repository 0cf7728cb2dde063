package com.renrenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.renrenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void emptyFieldToastsAndStartsNoLogin() {
        LoginScreen screen = Robolectric.setupActivity(LoginScreen.class);
        ((EditText) screen.findViewById(R.id.editLogin)).setText("user@example.com");

        screen.findViewById(R.id.buttonLogin).performClick();

        assertEquals(screen.getString(R.string.login_err_empty_fields), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
