/*
 * Drives a crash from start to finish. An exception goes to ACRA's reporter. The dialog activity
 * that ACRA starts is built, and its positive button is pressed. The test then waits for
 * CrashReportSender's log entry and checks that it holds the exception, a stack frame from this
 * class and the app's own field.
 */
package com.renrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReportSenderTest {

    @Test
    public void aCrashSentFromTheDialogIsLoggedWithTheAppFields() throws Exception {
        ACRA.getErrorReporter().handleException(new IllegalStateException("broken on purpose"));

        // ACRA collects the report and opens its dialog from threads of its own
        Intent dialog = Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The first activity the app started must be ACRA's crash dialog; building it from that
        // same intent lets the dialog see the pending report.
        assertEquals(CrashReportDialog.class.getName(), dialog.getComponent().getClassName());
        Robolectric.buildActivity(CrashReportDialog.class, dialog).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Filtering on the heading skips other entries under the same tag, and orElse(null) keeps
        // Host.await polling until the sender has logged.
        String report = Host.await(() -> ShadowLog.getLogsForTag("NetShield").stream()
                .filter(item -> item.msg.startsWith("Crash report")).map(item -> item.msg).findFirst().orElse(null));
        assertTrue(report, report.contains("java.lang.IllegalStateException: broken on purpose"));
        // The exception was created inside this test, so its trace must run through this class.
        assertTrue(report, report.contains("\tat com.renrenia.CrashReportSenderTest."));
        // Checks that the entry carries the app's own field as well as ACRA's.
        assertTrue(report, report.contains("my_app_info: custom data"));
    }
}
