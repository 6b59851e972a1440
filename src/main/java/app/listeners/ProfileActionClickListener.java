/*
 * Dispatches taps on the profile screen's action controls by an action number fixed at
 * construction. 0 closes the screen, 1 shows the DraviTia photo full screen, 2 switches to edit
 * mode, and any other value opens the location picker for a result.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dorredor.faceting.user.LocationActivity;
import com.dorredor.faceting.user.PhotoViewerActivity;
import com.dorredor.faceting.user.ProfileActivity;

public final class ProfileActionClickListener implements View.OnClickListener {
  public final int action;
  public final ProfileActivity profileActivity;
  
  @Override
  public final void onClick(View view) {
    switch(this.action) {
    case 0:
    this.profileActivity.finish();
		break;
	case 1:
    String imageUrl;
    Intent intent = new Intent(this.profileActivity, PhotoViewerActivity.class);
    // A locally picked DraviTia photo path wins over the server datingUrl, so the viewer shows the
    // unsaved choice.
    imageUrl = (this.profileActivity.draviTiaPhotoPath != null) ? this.profileActivity.draviTiaPhotoPath :
            this.profileActivity.matchUserInfo != null ? this.profileActivity.matchUserInfo.datingUrl : null;
    intent.putExtra("imageUrl", (String) imageUrl);
    this.profileActivity.startActivity(intent);
		break;
	case 2:
    this.profileActivity.editMode = true;
    this.profileActivity.updateEditMode();
		break;
	default:
    // The chosen location comes back to the profile screen under locationRequestCode.
    this.profileActivity.startActivityForResult(new Intent(this.profileActivity, LocationActivity.class), this.profileActivity.locationRequestCode);
		break;
    }
  }

  public ProfileActionClickListener(ProfileActivity activity, int action) {
    this.action = action;
    this.profileActivity = activity;
  }
}
