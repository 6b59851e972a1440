/*
 * Opens the photo registration screen for one of two photos of the shown profile, picked by the
 * mode fixed at construction. It asks for a result under a request code, which tells the profile
 * screen which photo came back.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dorredor.faceting.draviTia.PoolRegistrationActivity;
import com.dorredor.faceting.user.ProfileActivity;

import api.PhotoType;

public final class PoolRegistrationClickListener implements View.OnClickListener {
    public final ProfileActivity profileActivity;
    public final int mode;

    @Override
    public final void onClick(View view) {
        String imageUrl;
        switch (mode) {
            // Mode 0 edits the profile photo and passes its current server url, or null when no
            // user is loaded; every other mode takes the default branch.
            case 0:
                Intent intent = new Intent(profileActivity, PoolRegistrationActivity.class);
                intent.putExtra("editPhotoMode", PhotoType.Profile);
                imageUrl = (profileActivity.matchUserInfo != null) ? profileActivity.matchUserInfo.url : null;
                intent.putExtra("imageUrl", imageUrl);
                profileActivity.startActivityForResult(intent, profileActivity.profilePhotoRequestCode);
                return;
            default:
                // Any other mode edits the DraviTia photo from datingUrl and answers under
                // draviTiaRequestCode.
                Intent draviTiaIntent = new Intent(profileActivity, PoolRegistrationActivity.class);
                draviTiaIntent.putExtra("editPhotoMode", PhotoType.DraviTia);
                imageUrl = (profileActivity.matchUserInfo != null) ? profileActivity.matchUserInfo.datingUrl : null;
                draviTiaIntent.putExtra("imageUrl", imageUrl);
                profileActivity.startActivityForResult(draviTiaIntent, profileActivity.draviTiaRequestCode);

                return;
        }
    }

    public PoolRegistrationClickListener(ProfileActivity activity, int mode) {
        this.mode = mode;
        profileActivity = activity;
    }
}
