package app.crashreport;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.InstrumentUtility;

import java.util.ArrayList;

import org.json.JSONException;

public final class ReportUploadCallback implements GraphRequest.Callback {

    public final ArrayList<CrashReport> reports;

    public ReportUploadCallback(ArrayList<CrashReport> reports) {
        this.reports = reports;
    }

    @Override
    public final void onCompleted(GraphResponse response) {
        // Each report's file is deleted only when there is no error and "success" is true. A missing
        // "success" key throws JSONException, so nothing is done.
        try {
            if(response.getError() != null) {
                return;
            } else if (response.getJSONObject().getBoolean("success")) {
                for(int index = 0 ; reports.size() > index ; index++) {
                    InstrumentUtility.deleteFile(reports.get(index).fileName);
                }
            }
        } catch (JSONException e) {
            // a malformed response is ignored
        }
    }
}
