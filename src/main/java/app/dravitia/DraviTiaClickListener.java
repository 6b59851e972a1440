/*
 * Handles taps on two drawer entries of the pool screen by launching another screen for a result,
 * using launchers the activity holds. Both paths close the drawer. The pool-configuration path
 * closes it after launching, and the profile path closes it before launching. The profile path
 * passes the user's own userSeqId. Each launcher must be initialised before a tap, and the profile
 * path also needs the activity's userInfo loaded.
 */
package app.dravitia;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorredor.faceting.R;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.draviTia.PoolConfigureActivity;
import com.dorredor.faceting.user.ProfileActivity;

import app.listeners.UserInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

/**
 * One click handler shared by two drawer entries of DraviTiaActivity. index 0 opens pool
 * configuration; any other value opens the user's own profile.
 */
public final class DraviTiaClickListener implements View.OnClickListener {

    public final int index;

    public final DraviTiaActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0: {
                DraviTiaActivity activity = this.activity;
                Intent intent = new Intent(activity, PoolConfigureActivity.class);
                // If the launcher field was never set, Intrinsics throws
                // UninitializedPropertyAccessException carrying the given name, and the throw null
                // is never reached.
                ActivityResultLauncher<Intent> activityresultlauncher = activity.reconfigureARLauncher;
                if (activityresultlauncher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("poolConfigureARLauncher");
                    throw null;
                }
                activityresultlauncher.launch(intent);
                ((DrawerLayout) activity.findCachedView(R.id.dating_pool_drawer_layout)).closeDrawers();
                return;
            }
            default: {
                DraviTiaActivity activity = this.activity;
                Intent intent = new Intent(activity, ProfileActivity.class);
                UserInfo mUserInfo = activity.userInfo;
                // A tap before user info is loaded throws NullPointerException here, so the drawer
                // stays open.
                Objects.requireNonNull(mUserInfo);
                intent.putExtra("userSeqId", mUserInfo.userSeqId);
                ((DrawerLayout) activity.findCachedView(R.id.dating_pool_drawer_layout)).closeDrawers();
                ActivityResultLauncher<Intent> activityresultlauncher = activity.profileNiceARLauncher;
                if (activityresultlauncher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewMyProfileARLauncher");
                    throw null;
                }
                activityresultlauncher.launch(intent);
                return;
            }
        }
    }

    public DraviTiaClickListener(DraviTiaActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
}
