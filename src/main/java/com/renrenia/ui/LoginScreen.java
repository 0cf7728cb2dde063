/*
 * Login form. When the device is online and both stored credentials are non-empty, it fills them
 * in and taps the login button itself; otherwise it waits for the user. Login goes to the shared
 * StrongDnsClient instance with this activity passed in. As a ProgressCallback, onProgress lets
 * orientation follow the sensor and onComplete locks it to the current orientation, both only when
 * StrongDNSApplication.autoRotate is set.
 */
package com.renrenia.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.AppPrefs;
import com.renrenia.LoadingDialog;
import com.renrenia.NetworkHelper;
import com.renrenia.ProgressCallback;
import com.renrenia.R;
import com.renrenia.StrongDNSApplication;
import com.renrenia.StrongDnsClient;

import java.util.ArrayList;

public class LoginScreen extends Activity implements View.OnClickListener, ProgressCallback {

    private EditText loginField;
    private EditText passwordField;
    private CheckBox saveLoginBox;
    private TextView accountLink;
    Button loginButton;
    /**
     * Entry 0 is the login and entry 1 is the password, as read in bindViews.
     */
    private ArrayList savedCredentials;

    //internal state
    private StrongDnsClient session = StrongDnsClient.getInstance();

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before bindViews, which reads it for the automatic login.
        savedCredentials = AppPrefs.loadCredentials(this);

        // The layout must be set before bindViews looks up its views.
        showLoginLayout();
        bindViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (LoadingDialog.dialog != null)
            LoadingDialog.dialog.dismiss();
        // Cleared even when already null, so the shared static never keeps a dialog from a paused
        // screen.
        LoadingDialog.dialog = null;
    }

    @Override
    public void onComplete() {
        if (StrongDNSApplication.autoRotate) {
            applyRotation();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (StrongDNSApplication.autoRotate) {
            setSensorOrientation();
        }
    }

    private void bindViews() {
        loginField = (EditText) findViewById(R.id.editLogin);
        passwordField = (EditText) findViewById(R.id.editPassword);
        loginButton = (Button) findViewById(R.id.buttonLogin);
        saveLoginBox = (CheckBox) findViewById(R.id.saveLogin);
        accountLink = (TextView) findViewById(R.id.get_account);
        accountLink.setMovementMethod(LinkMovementMethod.getInstance());


        if(NetworkHelper.isOnline()){
        // Both entries must be non-empty; the list needs at least two elements or get throws
        // IndexOutOfBoundsException.
        if (((String) savedCredentials.get(0)).length() > 0 &&
                ((String) savedCredentials.get(1)).length() > 0) {
            loginField.setText((CharSequence) savedCredentials.get(0));
            passwordField.setText((CharSequence) savedCredentials.get(1));
            saveLoginBox.setChecked(true);
            // Simulates a tap on the login button, so the automatic login goes through the same
            // button handling as a manual one.
            loginButton.performClick();
           }
        }else{
            Toast.makeText(this, R.string.login_err_no_network, Toast.LENGTH_LONG).show();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonLogin:
                // Blank fields show a toast and stop before any network check or login.
                if (loginField.getText().toString().equals("") || passwordField.getText().toString().equals("")) {
                    Toast.makeText(this, R.string.login_err_empty_fields, Toast.LENGTH_LONG).show();
                    break;
                }
                if (NetworkHelper.isOnline()) {
                    // The checkbox state is passed along with the credentials for the client to
                    // act on.
                    this.session.login(this, loginField.getText().toString(), passwordField.getText().toString(), saveLoginBox.isChecked());
                } else {
                    Toast.makeText(this, R.string.login_err_no_network, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void showLoginLayout() {
        this.setContentView(R.layout.login_screen);
    }


    private void applyRotation() {
        // Locks to the orientation now shown, taking the reverse variant when the display is
        // turned 180 or 270 degrees; portrait at ROTATION_180, for example, gives
        // REVERSE_PORTRAIT.
        int orientation = getResources().getConfiguration().orientation;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else if( rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    private void setSensorOrientation() {
        // Undoes the lock set by applyRotation, so the screen follows the sensor again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
