/*
 * Acts as the single click handler for many screens. It picks its action by an index fixed at
 * construction and casts target to the class that index expects. Indexes 0 to 14 each map to one
 * screen or fragment and one action, such as opening a list, finishing an activity, showing a
 * dialog or forwarding the tap to a listener. Any other index is taken as a withdrawal tap. A
 * target of the wrong class for its index fails with ClassCastException when clicked.
 */
package app.dravitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import com.dorredor.faceting.R;
import com.dorredor.faceting.draviTia.DraviTiaActivity;
import com.dorredor.faceting.intro.SignInUpActivity;
import com.dorredor.faceting.myList.MyListActivity;
import com.dorredor.faceting.user.PhotoViewerActivity;

import app.melvavex.AddUserPhotoFragment;
import app.melvavex.DraviTiaFragment;
import withdrawal.WithdrawalFragment;
import app.ui.screen.EmailLoginFragment;
import app.ui.screen.PoolConfigureFragment;
import app.ui.screen.SignInFragment;
import screen.SignUpFragment;
import app.ui.screen.UserDetailFragment;
import app.menu.fragments.DeleteMatchingFragment;
import app.menu.fragments.MyListMenuFragment;
import app.menu.fragments.ReportMenuFragment;
import app.menu.fragments.SeraMenuFragment;

public final class MultiClickListener implements View.OnClickListener {

    /**
     * Picks the case in onClick. It must agree with the class of target, since nothing checks the
     * pairing before the cast.
     */
    public final int index;

    /**
     * The screen or fragment the chosen action works on. It is held as Object so one listener
     * class can serve all of them.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0: {
                DraviTiaActivity draviTiaActivity = (DraviTiaActivity) this.target;
                draviTiaActivity.startActivity(new Intent(draviTiaActivity, MyListActivity.class));
                return;
            }
            case 1: {
                AddUserPhotoFragment addUserPhotoFragment = (AddUserPhotoFragment) this.target;
                // The listener-based cases share one rule: when the fragment's listener is null,
                // the tap is ignored without error.
                AddUserPhotoFragment.AddUserPhotoListener addUserPhotoListener = addUserPhotoFragment.callback;
                if (addUserPhotoListener != null) {
                    addUserPhotoListener.onFacebookClick();
                    return;
                }
                return;
            }
            case 2: {
                DraviTiaFragment draviTiaFragment = (DraviTiaFragment) this.target;
                draviTiaFragment.animateLike(false);
                return;
            }
            case 3: {
                SignInUpActivity signInUpActivity = (SignInUpActivity) this.target;
                signInUpActivity.getLanguageDialog().show();
                return;
            }
            case 4: {
                EmailLoginFragment emailLoginFragment = (EmailLoginFragment) this.target;
                // Both fields are read as typed at the moment of the tap and passed on unchanged,
                // so empty strings are forwarded as they are.
                String email = ((EditText) emailLoginFragment.findCachedView(R.id.email_login_email)).getText().toString();
                String password = ((EditText) emailLoginFragment.findCachedView(R.id.email_login_pw)).getText().toString();
                EmailLoginFragment.EmailLoginListener emailLoginListener = emailLoginFragment.listener;
                if (emailLoginListener != null) {
                    emailLoginListener.onLoginRequested(email, password);
                    return;
                }
                return;
            }
            case 5: {
                PoolConfigureFragment poolConfigureFragment = (PoolConfigureFragment) this.target;
                ((AlertDialog) poolConfigureFragment.matchRatePicker.getValue()).show();
                return;
            }
            case 6: {
                SignInFragment signInFragment = (SignInFragment) this.target;
                SignInFragment.SignInListener signInListener = signInFragment.listener;
                if (signInListener != null) {
                    signInListener.onFacebookLoginClicked();
                    return;
                }
                return;
            }
            case 7: {
                SignUpFragment loginOptionsFragment = (SignUpFragment) this.target;
                SignUpFragment.SignUpListener loginOptionsListener = loginOptionsFragment.listener;
                if (loginOptionsListener != null) {
                    loginOptionsListener.onEmailLoginClicked();
                    return;
                }
                return;
            }
            case 8: {
                UserDetailFragment userDetailFragment = (UserDetailFragment) this.target;
                // Runtime permission checks exist only from API 23. Older versions go straight to
                // requestLocation, since their location permissions are granted at install.
                if (Build.VERSION.SDK_INT >= 23) {
                    Activity activity = userDetailFragment.getActivity();
                    // A fragment that is no longer attached returns null here, and the tap does
                    // nothing.
                    if (activity == null) {
                        return;
                    }
                    // 0 is PackageManager.PERMISSION_GRANTED, so the request runs only when both
                    // coarse and fine are denied. With either one granted, the code falls through
                    // to requestLocation. Example: coarse granted and fine denied gives false
                    // here, so location is requested at once.
                    if (activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0 && activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                        ActivityResultLauncher<String[]> appCompatActivity = userDetailFragment.permissionLauncher;
                        // If the permission launcher was never set, the tap is dropped without
                        // asking or locating.
                        if (appCompatActivity != null) {
                            appCompatActivity.launch(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
                            return;
                        }
                        return;
                    }
                }
                userDetailFragment.requestLocation();
                return;
            }
            case 9: {
                DeleteMatchingFragment deleteMatchingFragment = (DeleteMatchingFragment) this.target;
                DeleteMatchingFragment.DeleteMatchingListener deleteMatchingListener = deleteMatchingFragment.listener;
                if (deleteMatchingListener != null) {
                    deleteMatchingListener.onDeleteMatchingConfirmed();
                    return;
                }
                return;
            }
            case 10: {
                MyListMenuFragment myListMenuFragment = (MyListMenuFragment) this.target;
                // The delegate is called directly. What happens when none is set depends on
                // getDelegate().
                myListMenuFragment.getDelegate().onSortByLatest();
                return;
            }
            case 11: {
                ReportMenuFragment reportMenuFragment = (ReportMenuFragment) this.target;
                ReportMenuFragment.ReportMenuListener reportMenuListener = reportMenuFragment.listener;
                if (reportMenuListener != null) {
                    reportMenuListener.onFirstChoice();
                    return;
                }
                return;
            }
            case 12: {
                SeraMenuFragment seraMenuFragment = (SeraMenuFragment) this.target;
                SeraMenuFragment.SeraMenuListener seraMenuListener = seraMenuFragment.listener;
                if (seraMenuListener != null) {
                    seraMenuListener.onTakeTest();
                    return;
                }
                return;
            }
            case 13: {
                MyListActivity myListActivity = (MyListActivity) this.target;
                // Cases 13 and 14 only finish the activity given as target, and no result is set
                // first.
                myListActivity.finish();
                return;
            }
            case 14: {
                PhotoViewerActivity photoViewerActivity = (PhotoViewerActivity) this.target;
                photoViewerActivity.finish();
                return;
            }
        }
        // Reached by every index outside 0 to 14, so a target of any other class fails the cast
        // here. The listener is read through the fragment's Kotlin property delegate, with the
        // first entry of delegatedProperties as the property descriptor, and startWithdrawal is
        // called on it.
        WithdrawalFragment confirmFragment = (WithdrawalFragment) this.target;
        ((WithdrawalFragment.Listener) confirmFragment.listenerDelegate.getValue(confirmFragment, WithdrawalFragment.delegatedProperties[0])).startWithdrawal();
    }

    public MultiClickListener(Object target, int index) {
        this.index = index;
        this.target = target;
    }
}
