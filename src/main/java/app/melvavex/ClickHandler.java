/*
 * Implements many unrelated click actions in one listener class, choosing the action by the kind
 * given at construction and casting target to the type that action expects. Most cases forward the
 * click to a fragment callback and skip it when that callback is null. Others show a language
 * dialog, finish the host activity, build the pool filter JSON, or open the menu from the my-list
 * screen. Any throwable, checked ones included, leaves onClick unchanged through rethrow.
 */
package app.melvavex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import util.ContentTypeHelper;
import androidx.viewpager.widget.ViewPager;

import app.menu.fragments.ChattingMenuFragment;
import app.menu.fragments.EtcReportFragment;
import app.menu.fragments.MyListMenuFragment;
import app.menu.fragments.ReportMenuFragment;
import app.menu.fragments.SeraMenuFragment;
import app.ui.screen.EmailLoginFragment;
import app.ui.screen.PoolConfigureFragment;
import app.ui.screen.SignInFragment;
import app.ui.screen.UserDetailFragment;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.intro.IntroActivity;
import com.dorredor.faceting.menu.MenuActivity;
import com.dorredor.faceting.myList.MyListActivity;

import org.json.JSONObject;

public final class ClickHandler implements View.OnClickListener {
	/**
	 * Selects the case in onClick; it must match the type of target, or the cast there throws
	 * ClassCastException.
	 */
	public final int kind;
	public final Object target;

	public ClickHandler(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		try {
			// Kinds 0 to 11 each have a case; any other value, such as 12, reaches the default
			// branch and is treated as a MyListActivity.
			switch (this.kind) {
				case 0: {
					AddUserPhotoFragment fragment = (AddUserPhotoFragment)this.target;
					AddUserPhotoFragment.AddUserPhotoListener listener = fragment.callback;
					if (listener != null) {
						listener.onAlbumClick();
					}
					return;
				}
				case 1: {
					PhotoPickerFragment fragment = (PhotoPickerFragment)this.target;
					PhotoPickerFragment.Listener listener = fragment.listener;
					if (listener != null) {
						listener.openPoolRegistration();
					}
					return;
				}
				case 2: {
					// The target must be an IntroActivity, and only its language dialog, declared
					// on AtLastActivity, is used.
					AtLastActivity activity = (IntroActivity)this.target;
					activity.getLanguageDialog().show();
					return;
				}
				case 3: {
					EmailLoginFragment fragment = (EmailLoginFragment)this.target;
					EmailLoginFragment.EmailLoginListener listener = fragment.listener;
					if (listener != null) {
						listener.onPasswordResetRequested();
					}
					return;
				}
				case 4: {
					PoolConfigureFragment fragment = (PoolConfigureFragment)this.target;
					// JSONObject.put throws the checked JSONException, which is why the body runs
					// inside the rethrow wrapper; gender, distance and match rate are converted by
					// ContentTypeHelper, and the ages are passed as stored.
					JSONObject options = new JSONObject();
					options.put("gender", ContentTypeHelper.genderCode(fragment.gender));
					options.put("minAge", fragment.minAge);
					options.put("maxAge", fragment.maxAge);
					options.put("distanceType", ContentTypeHelper.levelCode(fragment.distance));
					options.put("matchingType", ContentTypeHelper.levelCode(fragment.matchRate));
					PoolConfigureFragment.ConfigureListener listener = fragment.listener;
					if (listener != null) {
						listener.onConfigLoaded(options);
					}
					return;
				}
				case 5: {
					SignInFragment fragment = (SignInFragment)this.target;
					SignInFragment.SignInListener listener = fragment.listener;
					if (listener != null) {
						listener.onAppleLoginClicked();
					}
					return;
				}
				case 6: {
					UserDetailFragment fragment = (UserDetailFragment) this.target;
					UserDetailFragment.LocationSelectedListener listener = fragment.listener;
					if (listener != null) {
						listener.onLocationSelected(fragment.userInfo);
					}
					return;
				}
				case 7: {
					// The listener comes from the fragment's property delegate and is called
					// directly, with no null check.
					ChattingMenuFragment fragment = (ChattingMenuFragment)this.target;
					((ChattingMenuFragment.OnChattingMenuListener) fragment.listenerDelegate.getValue(fragment,
							ChattingMenuFragment.delegatedProperties[0]
					)).onReportClicked();
					return;
				}
				case 8: {
					Fragment fragment = (EtcReportFragment)this.target;
					// getActivity is null once the fragment is detached, and then the click does
					// nothing.
					Activity activity = fragment.getActivity();
					if (activity != null) {
						activity.finish();
					}
					return;
				}
				case 9: {
					MyListMenuFragment fragment = (MyListMenuFragment)this.target;
					fragment.getDelegate().onSortAlphabetically();
					return;
				}
				case 10: {
					ReportMenuFragment fragment = (ReportMenuFragment)this.target;
					ReportMenuFragment.ReportMenuListener listener = fragment.listener;
					if (listener != null) {
						listener.onSecondChoice();
					}
					return;
				}
				case 11: {
					SeraMenuFragment fragment = (SeraMenuFragment)this.target;
					SeraMenuFragment.SeraMenuListener listener = fragment.listener;
					if (listener != null) {
						listener.onGetIntroduction();
					}
					return;
				}
				default: {
					MyListActivity activity = (MyListActivity)this.target;
					// A click in edit mode only leaves edit mode; otherwise it opens the menu
					// screen and waits for its result.
					if (activity.getEditMode()) {
						activity.resetEditMode();
					} else {
						Intent intent = new Intent(activity, MenuActivity.class);
						intent.putExtra("menuType", MenuActivity.AlertMenu.MyList);
						// Deleting is offered only when the pager shows the page at index 2; on
						// pages 0 and 1 the flag is false.
						intent.putExtra("isDeleteAvailable",
								((ViewPager) activity.findCachedView(R.id.my_list_pager)).getCurrentItem() == 2);
						activity.startActivityForResult(intent, activity.getOrderRequestCode());
					}
					return;
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows checked exceptions (such as JSONException) without declaring them.
	private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
		// T is inferred as RuntimeException at the call site and the cast is erased, so the
		// original throwable propagates untouched; the return type only lets callers write throw
		// rethrow(...).
		throw (T) x;
	}
}
