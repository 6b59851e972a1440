/*
 * Handles the profile screen's option controls by an option number fixed at construction: 0 shows
 * the profile photo full screen, 1 opens the birth date picker, and any other value opens the
 * withdrawal screen. The date picker is built once, stored on the activity and reused.
 * BirthDateListener writes each picked date back into the activity and its birth date field.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorredor.faceting.R;
import com.dorredor.faceting.user.PhotoViewerActivity;
import com.dorredor.faceting.user.ProfileActivity;
import com.dorredor.faceting.user.WithdrawalActivity;

import java.util.Calendar;
import java.util.Date;

public final class ProfileOptionClickListener implements View.OnClickListener {
    public final int option;
    public final ProfileActivity profileActivity;

    @Override
    public final void onClick(View view) {
        String imageUrl;
        switch (option) {
            case 0:
                Intent intent = new Intent(profileActivity, PhotoViewerActivity.class);
                // A locally chosen profile photo path is preferred over the server url, so the
                // viewer shows an unsaved pick.
                imageUrl = profileActivity.profilePhotoPath != null ? profileActivity.profilePhotoPath : (profileActivity.matchUserInfo != null) ? profileActivity.matchUserInfo.url : null;
                intent.putExtra("imageUrl", imageUrl);
                profileActivity.startActivity(intent);
                return;
            case 1:
                DatePickerDialog datePickerDialog;
                // On first use the dialog is built from the stored birth date, or from today when
                // none is stored. Calendar months are 0-based, as DatePickerDialog expects, so a
                // March date starts the picker at month 2.
                if (profileActivity.datePickerDialog == null) {
                    Calendar calendar = Calendar.getInstance();
                    Date birthDate = (profileActivity.matchUserInfo != null) ? profileActivity.matchUserInfo.birthDate : null;
                    calendar.setTime(birthDate != null ? birthDate : new Date());
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    profileActivity.datePickerDialog = new DatePickerDialog(profileActivity, new BirthDateListener(profileActivity), year, month, day);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Later uses resync the existing dialog to the displayed text instead, so the
                    // picker reopens at a date picked earlier but not yet saved, which
                    // BirthDateListener writes as yyyyMMdd.
                    Date birthDate = profileActivity.parseBirthDate(((TextView) profileActivity.findCachedViewById(R.id.profile_detail_birth)).getText().toString());
                    calendar.setTime(birthDate);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog = profileActivity.datePickerDialog;
                    if (datePickerDialog != null) datePickerDialog.updateDate(year, month, day);
                }
                // Both paths reach show, after the dialog is either built or updated.
                if ((datePickerDialog = profileActivity.datePickerDialog) != null)
                    datePickerDialog.show();
                return;
            default:
                Context context;
                context = profileActivity;
                context.startActivity(new Intent(profileActivity, WithdrawalActivity.class));
                return;
        }
    }

    public ProfileOptionClickListener(ProfileActivity activity, int option) {
        this.option = option;
        profileActivity = activity;
    }
}
