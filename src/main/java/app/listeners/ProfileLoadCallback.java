/*
 * Handles the result of a profile load on the given ProfileActivity. On status 200 it builds a new
 * UserInfo for the requested sequence id and stores it in the activity's matchUserInfo. It fills
 * the object from the JSON body and hands it to the data binding. It then rebuilds the tag chips
 * and sets up the special button, which is hidden on the user's own profile. Any other status goes
 * to the activity's error display. JSON getters throw JSONException on a missing key, and the
 * exception leaves accept.
 */
package app.listeners;

import io.reactivex.rxjava3.functions.Consumer;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorredor.faceting.R;
import com.dorredor.faceting.user.ProfileActivity;

import java.text.ParseException;
import java.util.Objects;

import api.PairStatus;
import api.ResultData;
import app.profile.databinding.ProfileBindingBase;
import util.ContentTypeHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileLoadCallback implements Consumer {
    public final ProfileActivity activity;
    /**
     * Sequence id of the profile being loaded; it becomes matchUserInfo's id and is later compared
     * with the activity's own id.
     */
    public final int userSeqId;

    public ProfileLoadCallback(ProfileActivity profileActivity, int userSeqId) {
        this.activity = profileActivity;
        this.userSeqId = userSeqId;
    }

    @Override
    public final void accept(Object obj) throws ParseException, JSONException {
        int statusCode;
        ProfileActivity activity = this.activity;
        int seqId = this.userSeqId;
        ResultData result = (ResultData) obj;
        if (result.statusCode == 200) {
            int ownProfile = 0;
            // Replaces any earlier matchUserInfo before parsing. If a key is missing partway
            // through, the object keeps only the fields set so far plus the constructor defaults:
            // public, visible and pairStatus 1.
            activity.matchUserInfo = new UserInfo(Integer.valueOf(seqId));
            JSONObject json = new JSONObject(result.resultData);
            UserInfo userInfo = activity.matchUserInfo;
            if (userInfo != null) {
                String description = json.getString("description");
                userInfo.description = description;
            }
            UserInfo userInfo2 = activity.matchUserInfo;
            if (userInfo2 != null) {
                String username = json.getString("username");
                userInfo2.username = username;
            }
            UserInfo userInfo3 = activity.matchUserInfo;
            if (userInfo3 != null) {
                String userId = json.getString("userid");
                userInfo3.userId = userId;
            }
            UserInfo userInfo4 = activity.matchUserInfo;
            if (userInfo4 != null) {
                String job = json.getString("job");
                userInfo4.job = job;
            }
            UserInfo userInfo5 = activity.matchUserInfo;
            if (userInfo5 != null) {
                // The birthday description is read three times: once parsed to a date, once stored raw
                // and once turned into an age.
                userInfo5.birthDate = activity.parseBirthDate(json.getString("birthday"));
            }
            UserInfo userInfo6 = activity.matchUserInfo;
            if (userInfo6 != null) {
                String birthday = json.getString("birthday");
                userInfo6.birthday = birthday;
            }
            UserInfo userInfo7 = activity.matchUserInfo;
            if (userInfo7 != null) {
                userInfo7.age = activity.calculateAge(json.getString("birthday"));
            }
            UserInfo userInfo8 = activity.matchUserInfo;
            if (userInfo8 != null) {
                String location = json.getString("location");
                userInfo8.location = location;
            }
            UserInfo userInfo9 = activity.matchUserInfo;
            if (userInfo9 != null) {
                String url = json.getString("url");
                userInfo9.url = url;
            }
            UserInfo userInfo10 = activity.matchUserInfo;
            if (userInfo10 != null) {
                String datingUrl = json.getString("datingurl");
                userInfo10.datingUrl = datingUrl;
            }
            UserInfo userInfo11 = activity.matchUserInfo;
            if (userInfo11 != null) {
                json.getJSONArray("profiletag").toString();
            }
            UserInfo userInfo12 = activity.matchUserInfo;
            if (userInfo12 != null) {
                userInfo12.questionCount = json.getInt("qanum");
            }
            UserInfo userInfo13 = activity.matchUserInfo;
            if (userInfo13 != null) {
                boolean isComplete;
                // Exact, case-sensitive match: "Y" gives true, while "y", "N" or "" give false.
                if (json.getString("complete").compareTo("Y") == 0) {
                    isComplete = true;
                } else {
                    isComplete = false;
                }
                userInfo13.profileComplete = isComplete;
            }
            String pairStatusString = json.getString("pairstatus");
            UserInfo userInfo14 = activity.matchUserInfo;
            if (userInfo14 != null) {
                // Scans the candidate values for one whose description form equals pairstatus, leaving
                // 0 when none matches.
                int[] statusValues = ContentTypeHelper.values(3);
                // Each candidate value v is used as a 1-based index into PairStatus.values(), so v
                // must lie between 1 and the number of PairStatus constants. For example, if the
                // candidates were {1, 2, 3} and pairstatus equalled the code of the third
                // constant, the loop would stop with statusCode 3.
                int length = statusValues.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        statusCode = 0;
                        break;
                    }
                    statusCode = statusValues[index];
                    if (Objects.equals(PairStatus.values()[statusCode - 1].code, pairStatusString)) {
                        break;
                    }
                    index++;
                }
                // Unknown pair status falls back to the first value
                userInfo14.pairStatus = statusCode == 0 ? 1 : statusCode;
            }
            // Binding happens only after every field is set, so bound views see the complete
            // profile. A null binding skips this step without error.
            ProfileBindingBase profileBindingBase = activity.binding;
            if (profileBindingBase != null) {
                profileBindingBase.setProfile(activity.matchUserInfo);
            }
            JSONArray tags = json.getJSONArray("profiletag");
            UserInfo userInfo15 = activity.matchUserInfo;
            // Objects.equals compares the boxed ids by value, so equal ids match even when they
            // are different Integer objects. A null matchUserInfo counts as not own.
            if (userInfo15 == null ? false : Objects.equals(userInfo15.userSeqId, Integer.valueOf(activity.getUserSeqId()))) {
                ownProfile = 1;
            }
            int tagViewId = R.id.profile_tag_view;
            if (ownProfile != 0) {
                tagViewId = R.id.profile_my_tag_view;
            }
            LinearLayout linearLayout = (LinearLayout) activity.findCachedView(tagViewId);
            // Clears earlier chips so that loading again does not stack a second set of tags.
            linearLayout.removeAllViews();
            int tagCount = tags.length();
            for (int tagIndex = 0; tagIndex < tagCount; tagIndex++) {
                TextView textView = new TextView(activity);
                // Pixels go through applyDimension unchanged, and setTextSize treats the 12 as sp.
                textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 12.0f, activity.getResources().getDisplayMetrics()));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.atLastPurple));
                textView.setBackgroundResource(R.drawable.personal_tag_drawable);
                JSONObject tag = tags.getJSONObject(tagIndex);
                // A tag object without tag_name shows as "#Unknown". For example,
                // {"tag_name":"hiking"} becomes "#hiking".
                String tagName = tag.has("tag_name") ? tag.getString("tag_name") : "Unknown";
                String tagText = String.format("#%s", tagName);
                textView.setText(tagText);
                // The 8 dp end margin is 16 px at density 2.0, truncated by the int cast.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, activity.getResources().getDisplayMetrics()));
                textView.setLayoutParams(layoutParams);
                linearLayout.addView(textView);
            }
            UserInfo userInfo16 = activity.matchUserInfo;
            // On the user's own profile the special button is hidden and nothing more is done.
            boolean isOwn = userInfo16 == null ? false : Objects.equals(userInfo16.userSeqId, Integer.valueOf(activity.getUserSeqId()));
            if (isOwn) {
                ((ImageButton) activity.findCachedView(R.id.profile_special)).setVisibility(View.GONE);
                return;
            }
            ((ImageButton) activity.findCachedView(R.id.profile_special)).setVisibility(View.VISIBLE);
            UserInfo userInfo17 = activity.matchUserInfo;
            // Pair status 3 shows the chat icon, and every other value, including the 0 used when
            // matchUserInfo is null, shows the like icon.
            int pairStatus = userInfo17 != null ? userInfo17.pairStatus : 0;
            ((ImageButton) activity.findCachedView(R.id.profile_special)).setImageResource(pairStatus == 3 ? R.drawable.ic_profile_chat : R.drawable.ic_profile_like);
            return;
        }
        // Non-200 results are passed whole to the activity, and matchUserInfo is left as it was.
        activity.showResultError(result);
    }
}
