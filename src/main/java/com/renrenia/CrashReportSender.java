/*
 * Turns each crash report that ACRA hands over into one error-level log entry: a "Crash report"
 * heading line, then one "key: value" line per report field, then one per extra field given at
 * construction.
 */
package com.renrenia;

import android.util.Log;

import java.util.Map;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

/*
 * Delivers ACRA's crash reports, with the app's extra fields, to the log: one entry per report
*/
public class CrashReportSender implements ReportSender {
    private final Map<String, String> extraFields;

    public CrashReportSender(Map<String, String> extraFields) {
        this.extraFields = extraFields;
    }

    public void send(CrashReportData report) {
        StringBuilder entry = new StringBuilder("Crash report\n");
        for (Map.Entry field : report.entrySet()) {
            entry.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
        }
        // Extra fields follow the report's own, so a key present in both appears twice, the
        // report's first.
        for (Map.Entry field : extraFields.entrySet()) {
            entry.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
        }
        Log.e("NetShield", entry.toString());
    }
}
