package app.crashreport;

import a4.h_2;

import java.util.ArrayList;

import l3.c0_2;
import l3.y_2;

import org.json.JSONException;

public final class ReportUploadCallback implements y_2.c_2 {

    public final ArrayList<CrashReport> reports;

    public ReportUploadCallback(ArrayList<CrashReport> reports) {
        this.reports = reports;
    }

    @Override
    public final void a(c0_2 response) {
        // h_2.a gets each report's file name only when c is null and "success" is true. A missing
        // "success" key throws JSONException, so nothing is done.
        try {
            if(response.c != null) {
                return;
            } else if (response.b.getBoolean("success")) {
                for(int index = 0 ; reports.size() > index ; index++) {
                    h_2.a(reports.get(index).fileName);
                }
            }
        } catch (JSONException e) {
            // a malformed response is ignored
        }
    }
}
