/*
 * Turns the result array of a successful reply into a list of strings and hands it to the
 * activity; a non-200 or empty reply goes to the error display instead.
 */
package chat;

import api.ResultData;

import com.dorredor.faceting.chatting.ChattingActivity;

import io.reactivex.rxjava3.functions.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The personality-test result: its lines are played in the chat, then the screen closes. skip
 * says the result comes before the test's last question, the rest being skipped for now.
 */
public final class QuestionResultConsumer implements Consumer<Object> {
    public final ChattingActivity activity;
    public final boolean skip;

    public QuestionResultConsumer(ChattingActivity activity, boolean skip) {
        this.activity = activity;
        this.skip = skip;
    }

    @Override
    public void accept(Object object) throws JSONException {
        ResultData result = (ResultData) object;
        if (result.statusCode != 200 || result.resultData == null) {
            activity.showResultError(result);
            return;
        }
        // A missing result key throws JSONException out of accept. Order is kept, so
        // {"result":["a","b"]} plays a, then b.
        JSONArray lines = new JSONObject(result.resultData).getJSONArray("result");
        List<String> results = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) {
            results.add(lines.getString(i));
        }
        // Set before the lines are handed over, so code that showTestResults runs already sees the
        // flag set.
        activity.setResultShown(true);
        activity.showTestResults(results);
    }
}
