package app.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorredor.faceting.R;
import com.dorredor.faceting.user.ProfileActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class BirthDateListener implements DatePickerDialog.OnDateSetListener {
  public final ProfileActivity activity;
  
  /**
   * @param view The picker associated with the dialog.
   * @param year The selected year.
   * @param month The selected month (0-11 for compatibility with {@link Calendar#MONTH})
   * @param dayOfMonth The selected day of the month (1-31, depending on month)
   */
  @Override
  public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
    // Starts from now, and set() keeps the current hour, minute and second in the stored date.
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, month, dayOfMonth);
    UserInfo matchUserInfo = this.activity.matchUserInfo;
    // With no loaded user the pick is not stored, but the field still shows it.
    if (matchUserInfo != null) {
      matchUserInfo.birthDate = calendar.getTime();
    }
    TextView birthView = (TextView) this.activity.findCachedViewById(R.id.profile_detail_birth);
    UserInfo userInfo = this.activity.matchUserInfo;
    Date birthDate = userInfo != null ? userInfo.birthDate : null;
    // parseBirthDate and calculateAge read back this displayed text.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    Date shownDate = (birthDate == null) ? calendar.getTime() : birthDate;
    birthView.setText((CharSequence)formatter.format(shownDate));
  }

  public BirthDateListener(ProfileActivity activity) {
    this.activity = activity;
  }
}
