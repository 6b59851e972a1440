/*
 * Implements a set of click actions in one listener, picking the action by kind and casting target
 * to the screen it belongs to. Cases submit the additional-info form, report the shown profile as
 * seen, open dialogs and pickers, finish host activities, refresh the like list, save a viewed
 * photo through Glide, or confirm a password. Checked exceptions, such as one for a missing JSON
 * key, leave onClick unchanged through rethrow.
 */
package app.melvavex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;

import app.listeners.PhotoSaveCallback;
import app.listeners.UserInfo;
import app.menu.fragments.DeleteMatchingFragment;
import app.menu.fragments.MyListMenuFragment;
import app.menu.fragments.ProfileMenuFragment;
import app.menu.fragments.ReportMenuFragment;
import app.ui.screen.PoolConfigureFragment;
import app.ui.screen.SignInFragment;
import app.ui.screen.UserDetailFragment;
import mylist.MyListLikeFragment;
import withdrawal.PasswordConfirmFragment;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.intro.PermissionActivity;
import com.dorredor.faceting.user.PhotoViewerActivity;

import org.json.JSONObject;

public final class DialogClickListener implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public DialogClickListener(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		try {
			switch (this.kind) {
				case 0: {
					AdditionalInfoFragment fragment = (AdditionalInfoFragment)this.target;
					String about = ((EditText) fragment.findViewCached(R.id.additional_info_about_text)).getText().toString();
					String job = ((EditText) fragment.findViewCached(R.id.additional_info_job)).getText().toString();
					// Submission needs both fields to be non-empty; otherwise the click does
					// nothing and no error is shown.
					if (about.length() > 0 && job.length() > 0) {
						UserInfo userInfo = new UserInfo(0);
						userInfo.job = job;
						userInfo.description = about;
						AdditionalInfoFragment.AdditionalInfoListener listener = fragment.listener;
						if (listener != null) {
							listener.onAdditionalInfoSubmitted(userInfo);
						}
					}
					return;
				}
				case 1: {
					DraviTiaFragment fragment = (DraviTiaFragment)this.target;
					int size = fragment.profiles.size();
					int currentIndex = fragment.profileIndex;
					// Guards the index: with 3 profiles, an index of 3 or more is a no-op rather
					// than an out-of-range get.
					if (size > currentIndex) {
						JSONObject user = (JSONObject) fragment.profiles.get(currentIndex);
						// getInt throws JSONException if userseqid is missing or not numeric, and
						// onClick rethrows it.
						fragment.getDelegate().onProfileSeen(user.getInt("userseqid"));
					}
					return;
				}
				case 2: {
					AtLastActivity activity = (PermissionActivity)this.target;
					activity.getLanguageDialog().show();
					return;
				}
				case 3: {
					PoolConfigureFragment fragment = (PoolConfigureFragment)this.target;
					((AlertDialog) fragment.distancePicker.getValue()).show();
					return;
				}
				case 4: {
					SignInFragment fragment = (SignInFragment)this.target;
					SignInFragment.SignInListener listener = fragment.listener;
					if (listener != null) {
						listener.onSignUpClicked();
					}
					return;
				}
				case 5: {
					UserDetailFragment fragment = (UserDetailFragment) this.target;
					fragment.getDatePickerDialog().show();
					return;
				}
				case 6: {
					// Finishes the host activity only while the fragment is attached; a detached
					// fragment returns null, and the click is ignored.
					Fragment fragment = (DeleteMatchingFragment)this.target;
					Activity activity = fragment.getActivity();
					if (activity != null) {
						activity.finish();
					}
					return;
				}
				case 7: {
					MyListMenuFragment fragment = (MyListMenuFragment)this.target;
					fragment.getDelegate().onDeleteSelected();
					return;
				}
				case 8: {
					ProfileMenuFragment fragment = (ProfileMenuFragment)this.target;
					ProfileMenuFragment.ProfileMenuListener listener = fragment.listener;
					if (listener != null) {
						listener.onDeleteFromMatching();
					}
					return;
				}
				case 9: {
					Fragment fragment = (ReportMenuFragment)this.target;
					Activity activity = fragment.getActivity();
					if (activity != null) {
						activity.finish();
					}
					return;
				}
				case 10: {
					MyListLikeFragment fragment = (MyListLikeFragment)this.target;
					fragment.showContent();
					fragment.getDelegate().onLikeRefreshRequested();
					return;
				}
				case 11: {
					PhotoViewerActivity activity = (PhotoViewerActivity)this.target;
					// Dismisses the dialog first, then loads the image named by the imageUrl extra
					// as a Bitmap; Glide.with(activity) ties the load to the activity's lifecycle,
					// and PhotoSaveCallback receives the bitmap when it is ready.
					activity.dismissDialogFragment();
					com.bumptech.glide.RequestBuilder<android.graphics.Bitmap> request = com.bumptech.glide.Glide.with(activity).asBitmap();
					request = request.load(activity.getIntent().getStringExtra("imageUrl"));
					request.into(new PhotoSaveCallback(activity));
					return;
				}
				default: {
					// Passes the typed password text exactly as entered, including an empty
					// string, to the listener read from the property delegate.
					PasswordConfirmFragment fragment = (PasswordConfirmFragment)this.target;
					((PasswordConfirmFragment.Listener) fragment.listenerDelegate.getValue(fragment, PasswordConfirmFragment.delegatedProperties[0]))
							.onPasswordConfirmed(((EditText) fragment.findViewCached(R.id.withdrawal_confirm_password)).getText().toString());
					return;
				}
			}
		} catch (Throwable thrown) {
			// Any throwable, checked or not, propagates unchanged; nothing is logged or swallowed
			// here.
			throw rethrow(thrown);
		}
	}

	// Rethrows checked exceptions (such as JSONException) without declaring them.
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		// The unchecked cast to T is erased, so no conversion happens, and the caller's inferred
		// RuntimeException type only satisfies the compiler.
		throw (T) x;
	}
}
