/*
 * Application subclass that runs once per process start. It records whether the system auto-rotate
 * setting is on, hands the application context to NetworkHelper, and sets up ACRA crash reporting
 * with a dialog and a custom report sender. It then reads the installed version name.
 */
package com.renrenia;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        mode = ReportingInteractionMode.DIALOG,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogText = R.string.crash_dialog_text,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        formKey = ""
)
public class StrongDNSApplication extends Application {

    public static boolean autoRotate = true;
    public static String appVersion;

    public static String getAppVersion() {
        return appVersion;
    }

    public void onCreate() {
        // A missing setting defaults to 0, so auto-rotate counts as off.
        autoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        // Must run before any NetworkHelper.isOnline or openUrl call.
        NetworkHelper.init(this);
        ACRA.init(this);
        super.onCreate();
        HashMap<String, String> extraFields = new HashMap<String, String>();
        extraFields.put("my_app_info", "custom data");
        ACRA.getErrorReporter().setReportSender(new CrashReportSender(extraFields));

        try {
            appVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version falls back to "0" when the package cannot be found.
            appVersion = "0";
        }
    }
}
