/*
 * Reacts to two outcomes on the dating pool screen. A RESULT_OK result carrying a non-zero
 * userSeqId plays the like animation if the pool fragment is showing, then sends a Nice reaction
 * for that user. A 200 response logs out of Facebook, clears the stored preferences and every
 * Realm object, then restarts at the splash screen. Any other status goes to the activity's error
 * display.
 */
package app.dravitia;

import io.reactivex.rxjava3.functions.Consumer;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

import com.dorredor.faceting.R;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.intro.SplashActivity;

import api.MatchReaction;
import api.ResultData;

import app.melvavex.DraviTiaFragment;

import io.realm.log.RealmLog;
import io.realm.Realm;
import com.facebook.login.LoginManager;

import org.json.JSONException;

/**
 * Callbacks for DraviTiaActivity: a like returned from another screen, and a response that ends
 * the session.
 */
public final class DraviTiaAccountCallback implements ActivityResultCallback, Consumer {

    /**
     * The activity whose fragment manager, request methods and error display both callbacks use.
     */
    public final DraviTiaActivity activity;

    @Override
    public final void onActivityResult(Object object) {
        DraviTiaActivity draviTiaActivity = this.activity;
        ActivityResult activityResult = (ActivityResult) object;
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            // A missing result intent and a missing extra both end with no action, because null
            // and the default 0 both fail the next check.
            Integer userSeqId = data != null ? Integer.valueOf(data.getIntExtra("userSeqId", 0)) : null;
            if (userSeqId != null && userSeqId.intValue() != 0) {
                Fragment fragment = draviTiaActivity.getSupportFragmentManager().findFragmentById(R.id.dating_pool_container);
                // The animation is skipped when the container holds another fragment, but the
                // choice below is still sent.
                if (fragment != null && fragment instanceof DraviTiaFragment) {
                    ((DraviTiaFragment) fragment).animateLike(true);
                }
                draviTiaActivity.sendPoolChoice(userSeqId, MatchReaction.Nice);
            }
        }
    }

    @Override
    public final void accept(Object object) throws JSONException {
        DraviTiaActivity draviTiaActivity = this.activity;
        ResultData resultData = (ResultData) object;
        if (resultData.statusCode == 200) {
            // On success, clear local state and restart from the splash screen.
            LoginManager.getInstance().logOut();
            // Mode 0 is Context.MODE_PRIVATE, and apply() writes the cleared file in the
            // background.
            draviTiaActivity.getSharedPreferences("AtLast", 0).edit().clear().apply();
            Realm realm = Realm.getDefaultInstance();
            // deleteAll must run inside a write transaction. If it or the commit throws, the catch
            // cancels the open transaction, closes this Realm instance and rethrows, so the
            // activity is neither finished nor restarted.
            realm.beginTransaction();
            try {
                realm.deleteAll();
                realm.commitTransaction();
            } catch (Throwable e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                } else {
                    RealmLog.warn("Could not cancel transaction, not currently in a transaction.");
                }
                realm.close();
                throw e;
            }
            realm.close();
            // Runs only after the Realm instance is closed, so no open instance is left when the
            // task ends.
            draviTiaActivity.finishAndRemoveTask();
            draviTiaActivity.startActivity(new Intent(draviTiaActivity, SplashActivity.class));
        } else {
            draviTiaActivity.showResultError(resultData);
        }
    }

    public DraviTiaAccountCallback(DraviTiaActivity draviTiaActivity) {
        this.activity = draviTiaActivity;
    }
}
