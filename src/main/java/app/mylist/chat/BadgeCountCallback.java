/*
 * Handles a server ResultData for MyListActivity, with type choosing the branch. Type 0 reads
 * three badge counts into the tabs, and any other value refreshes the like list after a successful
 * change.
 */
package app.mylist.chat;

import io.reactivex.rxjava3.functions.Consumer;

import api.ResultData;

import com.dorredor.faceting.myList.MyListActivity;


import org.json.JSONException;
import org.json.JSONObject;

/** 배지 카운트 조회 등의 응답을 처리한다. */
public final class BadgeCountCallback implements Consumer {
    public final int type;
    public final MyListActivity activity;

    public BadgeCountCallback(MyListActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void accept(Object result) throws JSONException {
        switch (type) {
            case 0: {
                ResultData res = (ResultData) result;

                if (res.statusCode == 200 && res.resultData != null) {
                    JSONObject json = new JSONObject(res.resultData);
                    // Counts arrive as strings, so a missing key throws JSONException and a
                    // non-numeric value throws NumberFormatException; for chatbadgecnt "3", tab 0
                    // shows 3.
                    int chatBadge = Integer.parseInt(json.getString("chatbadgecnt"));
                    int matchBadge = Integer.parseInt(json.getString("matchbadgecnt"));
                    int niceBadge = Integer.parseInt(json.getString("nicebadgecnt"));

                    activity.updateTabBadge(0, chatBadge);
                    activity.updateTabBadge(1, matchBadge);
                    activity.updateTabBadge(2, niceBadge);
                } else {
                    // This covers a non-200 status and a 200 with null resultData alike.
                    activity.showResultError(res);
                }
                break;
            }

            default: {
                ResultData res = (ResultData) result;

                // Any other status is ignored here: no error is shown and the list is not
                // reloaded.
                if (res.statusCode == 200) {
                    activity.dismissDialogFragment();
                    activity.resetEditMode();
                    activity.loadLikeList(activity.getLikeOrder());
                }
                break;
            }
        }
    }
}
