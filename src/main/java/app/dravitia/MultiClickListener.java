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

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

/**
 * Click handler shared by many screens. index picks both the screen and the action. target must be
 * an instance of the class that case casts to, or the click throws ClassCastException.
 */
public final class MultiClickListener implements View.OnClickListener {

    public final int index;

    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0: {
                DraviTiaActivity draviTiaActivity = (DraviTiaActivity) this.target;
                int i = DraviTiaActivity.NO_SELECTION;
                Intrinsics.checkNotNullParameter(draviTiaActivity, "this$0");
                draviTiaActivity.startActivity(new Intent(draviTiaActivity, MyListActivity.class));
                return;
            }
            case 1: {
                AddUserPhotoFragment addUserPhotoFragment = (AddUserPhotoFragment) this.target;
                AddUserPhotoFragment.Companion factory = AddUserPhotoFragment.Companion;
                Intrinsics.checkNotNullParameter(addUserPhotoFragment, "this$0");
                AddUserPhotoFragment.AddUserPhotoListener addUserPhotoListener = addUserPhotoFragment.callback;
                // A null callback is skipped, so the click does nothing. The other listener-based
                // cases below follow the same rule.
                if (addUserPhotoListener != null) {
                    addUserPhotoListener.onFacebookClick();
                    return;
                }
                return;
            }
            case 2: {
                DraviTiaFragment draviTiaFragment = (DraviTiaFragment) this.target;
                DraviTiaFragment.Companion companion = DraviTiaFragment.Companion;
                Intrinsics.checkNotNullParameter(draviTiaFragment, "this$0");
                draviTiaFragment.animateLike(false);
                return;
            }
            case 3: {
                SignInUpActivity signInUpActivity = (SignInUpActivity) this.target;
                int i = SignInUpActivity.SIGN_IN_UP_REQUEST_CODE;
                Intrinsics.checkNotNullParameter(signInUpActivity, "this$0");
                signInUpActivity.getLanguageDialog().show();
                return;
            }
            case 4: {
                EmailLoginFragment emailLoginFragment = (EmailLoginFragment) this.target;
                int n = EmailLoginFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(emailLoginFragment, "this$0");
                // Email and password are passed exactly as typed, with no trimming. Empty fields
                // arrive as empty strings.
                String string = ((EditText) emailLoginFragment.findCachedView(R.id.email_login_email)).getText().toString();
                String string2 = ((EditText) emailLoginFragment.findCachedView(R.id.email_login_pw)).getText().toString();
                EmailLoginFragment.EmailLoginListener emailLoginListener = emailLoginFragment.listener;
                if (emailLoginListener != null) {
                    emailLoginListener.onLoginRequested(string, string2);
                    return;
                }
                return;
            }
            case 5: {
                PoolConfigureFragment poolConfigureFragment = (PoolConfigureFragment) this.target;
                PoolConfigureFragment.Companion companion = PoolConfigureFragment.companion;
                Intrinsics.checkNotNullParameter(poolConfigureFragment, "this$0");
                ((AlertDialog) poolConfigureFragment.matchRatePicker.getValue()).show();
                return;
            }
            case 6: {
                SignInFragment signInFragment = (SignInFragment) this.target;
                int n = SignInFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(signInFragment, "this$0");
                SignInFragment.SignInListener signInListener = signInFragment.listener;
                if (signInListener != null) {
                    signInListener.onFacebookLoginClicked();
                    return;
                }
                return;
            }
            case 7: {
                SignUpFragment loginOptionsFragment = (SignUpFragment) this.target;
                int n = SignUpFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(loginOptionsFragment, "this$0");
                SignUpFragment.SignUpListener loginOptionsListener = loginOptionsFragment.listener;
                if (loginOptionsListener != null) {
                    loginOptionsListener.onEmailLoginClicked();
                    return;
                }
                return;
            }
            case 8: {
                UserDetailFragment userDetailFragment = (UserDetailFragment) this.target;
                UserDetailFragment.Companion companion = UserDetailFragment.Companion;
                Intrinsics.checkNotNullParameter(userDetailFragment, "this$0");
                // Runtime permissions exist only from API 23. Below that, location is requested
                // directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    Activity activity = userDetailFragment.getActivity();
                    // A fragment with no activity has nothing to check permissions against, so the
                    // click is ignored.
                    if (activity == null) {
                        return;
                    }
                    // 0 is PERMISSION_GRANTED. A request is made only when neither coarse nor fine
                    // location is granted; either one is enough to go straight to requestLocation.
                    if (activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != 0 && activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != 0) {
                        ActivityResultLauncher<String[]> appCompatActivity = userDetailFragment.permissionLauncher;
                        // With no launcher, nothing happens at all: requestLocation is not called
                        // on this path either.
                        if (appCompatActivity != null) {
                            appCompatActivity.launch(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
                            return;
                        }
                        return;
                    }
                }
                // This is reached below API 23, or when at least one location permission is
                // already held.
                userDetailFragment.requestLocation();
                return;
            }
            case 9: {
                DeleteMatchingFragment deleteMatchingFragment = (DeleteMatchingFragment) this.target;
                DeleteMatchingFragment.Companion companion = DeleteMatchingFragment.Companion;
                Intrinsics.checkNotNullParameter(deleteMatchingFragment, "this$0");
                DeleteMatchingFragment.DeleteMatchingListener deleteMatchingListener = deleteMatchingFragment.listener;
                if (deleteMatchingListener != null) {
                    deleteMatchingListener.onDeleteMatchingConfirmed();
                    return;
                }
                return;
            }
            case 10: {
                MyListMenuFragment myListMenuFragment = (MyListMenuFragment) this.target;
                MyListMenuFragment.Companion companion = MyListMenuFragment.Companion;
                Intrinsics.checkNotNullParameter(myListMenuFragment, "this$0");
                // Unlike the other menus, the listener is read through getListener without a null
                // check.
                myListMenuFragment.getDelegate().onSortByLatest();
                return;
            }
            case 11: {
                ReportMenuFragment reportMenuFragment = (ReportMenuFragment) this.target;
                int n = ReportMenuFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(reportMenuFragment, "this$0");
                ReportMenuFragment.ReportMenuListener reportMenuListener = reportMenuFragment.listener;
                if (reportMenuListener != null) {
                    reportMenuListener.onFirstChoice();
                    return;
                }
                return;
            }
            case 12: {
                SeraMenuFragment seraMenuFragment = (SeraMenuFragment) this.target;
                SeraMenuFragment.Companion companion = SeraMenuFragment.Companion;
                Intrinsics.checkNotNullParameter(seraMenuFragment, "this$0");
                SeraMenuFragment.SeraMenuListener seraMenuListener = seraMenuFragment.listener;
                if (seraMenuListener != null) {
                    seraMenuListener.onTakeTest();
                    return;
                }
                return;
            }
            case 13: {
                MyListActivity myListActivity = (MyListActivity) this.target;
                KProperty<Object>[] kPropertyArray = MyListActivity.delegatedProperties;
                Intrinsics.checkNotNullParameter(myListActivity, "this$0");
                // Finishes without setResult, so a caller waiting for a result receives
                // RESULT_CANCELED.
                myListActivity.finish();
                return;
            }
            case 14: {
                PhotoViewerActivity photoViewerActivity = (PhotoViewerActivity) this.target;
                int i = PhotoViewerActivity.NO_ID;
                Intrinsics.checkNotNullParameter(photoViewerActivity, "this$0");
                photoViewerActivity.finish();
                return;
            }
        }
        // Every index outside 0–14 falls through to here, and target is then treated as a
        // ConfirmFragment.
        WithdrawalFragment confirmFragment = (WithdrawalFragment) this.target;
        // The confirm listener comes from a property delegate. delegatedProperties[0] is the
        // KProperty passed to its getValue.
        KProperty<Object>[] kPropertyArray = WithdrawalFragment.delegatedProperties;
        Intrinsics.checkNotNullParameter(confirmFragment, "this$0");
        ((WithdrawalFragment.Listener) confirmFragment.listenerDelegate.getValue(confirmFragment, WithdrawalFragment.delegatedProperties[0])).startWithdrawal();
    }

    public MultiClickListener(Object object, int n) {
        this.index = n;
        this.target = object;
    }
}
