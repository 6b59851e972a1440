package app.billing;

import app.menu.fragments.ChattingMenuFragment;
import app.menu.fragments.EtcReportFragment;
import app.menu.fragments.ProfileMenuFragment;
import app.menu.fragments.ReportMenuFragment;
import app.menu.fragments.SeraMenuFragment;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorredor.faceting.R;
import com.dorredor.faceting.billing.BillingActivity;
import com.dorredor.faceting.draviTia.PoolRegistrationActivity;
import com.dorredor.faceting.draviTia.PreviewActivity;
import com.dorredor.faceting.intro.IntroActivity;

import api.PhotoType;

import app.melvavex.AddUserPhotoFragment;
import app.melvavex.AdditionalInfoFragment;
import app.melvavex.DraviTiaFragment;
import app.melvavex.PhotoPickerFragment;

import app.ui.screen.PasswordResetFragment;
import app.ui.screen.SignInFragment;

/**
 * Shared click listener; {@link #kind} selects which screen's click handling runs on {@link #target}.
 */
public final class ClickDispatcher implements View.OnClickListener {
    
    /**
     * Values 0 to 12 each pick a case below. Any other value runs the default case, which casts
     * target to SeraMenuFragment.
     */
    public final int kind;

    /**
     * Must be an instance of the class that the chosen kind's case casts to, or onClick throws
     * ClassCastException.
     */
    public final Object target;
    
    /**
     * Argument order is target first, then kind.
     */
    public ClickDispatcher(final Object t, final int n) {
        this.kind = n;
        this.target = t;
    }

    @Override
    public final void onClick(final View view) {
        final int kind = this.kind;
        // Stays zero. It is only used by case 10's empty-text test.
        final int n = 0;
        // Cases appear out of numeric order. The switch matches by value, so reordering them
        // changes nothing.
        switch (kind) {
            case 0: {
                final BillingActivity this$0 = (BillingActivity) this.target;
                this$0.finish();
                break;
            }
            case 5: {
                final PhotoPickerFragment this$2 = (PhotoPickerFragment) this.target;
                final PhotoPickerFragment.Listener listener = this$2.listener;
                // A null listener means the click is silently ignored. The other listener cases
                // follow the same rule.
                if (listener != null) {
                    listener.openPoolRegistration();
                    break;
                }
                break;
            }
            case 1: {
                final PoolRegistrationActivity this$3 = (PoolRegistrationActivity) this.target;
                final PhotoType draviTia = PhotoType.DraviTia;
                // The fragment currently in the registration container decides which step the
                // click advances.
                final Fragment fragment = this$3.getSupportFragmentManager().findFragmentById(R.id.pool_registration_container);
                if (fragment != null && fragment instanceof AddUserPhotoFragment) {
                    final PhotoType photoType = ((AddUserPhotoFragment) fragment).photoType;
                    // On the profile-photo step, the click does nothing until a profile photo path
                    // has been set.
                    if (photoType == PhotoType.Profile) {
                        if (this$3.profilePhotoPath == null) {
                            return;
                        }
                        // The photo type is recorded before the dating-pool photo fragment
                        // replaces the profile one.
                        this$3.currentPhotoType = draviTia;
                        this$3.replaceFragment(R.id.pool_registration_container, AddUserPhotoFragment.Companion.newInstance(draviTia, null), this$3.getString(R.string.add_user_dating_pool_photo));
                        break;
                    }
                    // Advances to additional info only once a dating-pool photo path exists.
                    // Otherwise the click falls through and is ignored.
                    if (photoType == draviTia && this$3.draviTiaPhotoPath != null) {
                        this$3.replaceFragment(R.id.pool_registration_container, new AdditionalInfoFragment(), this$3.getString(R.string.additional_info_set));
                        break;
                    }
                }
                // Reached for any other fragment, or when the container is empty. Nothing changes.
                break;
            }
            case 2: {
                final PreviewActivity this$4 = (PreviewActivity) this.target;
                this$4.finish();
                break;
            }
            case 3: {
                final AddUserPhotoFragment this$5 = (AddUserPhotoFragment) this.target;
                final AddUserPhotoFragment.AddUserPhotoListener callback = this$5.callback;
                if (callback != null) {
                    callback.onCameraClick();
                    break;
                }
                break;
            }
            case 4: {
                final DraviTiaFragment this$6 = (DraviTiaFragment) this.target;
                this$6.getDelegate().onDeckReset();
                break;
            }
            case 6: {
                final IntroActivity this$7 = (IntroActivity) this.target;
                final int initialIndex = IntroActivity.INITIAL_INDEX;
                this$7.goToSignIn();
                break;
            }
            case 7: {
                final PasswordResetFragment this$8 = (PasswordResetFragment) this.target;
                // Read at click time and passed on as is, so it may be an empty string.
                final String string = ((EditText) this$8.findCachedView(R.id.password_reset_input)).getText().toString();
                final PasswordResetFragment.PasswordResetListener listener2 = this$8.listener;
                if (listener2 != null) {
                    listener2.onResetRequested(string);
                    break;
                }
                break;
            }
            case 8: {
                final SignInFragment this$9 = (SignInFragment) this.target;
                final SignInFragment.SignInListener listener3 = this$9.listener;
                if (listener3 != null) {
                    listener3.onEmailLoginClicked();
                    break;
                }
                break;
            }
            case 9: {
                final ChattingMenuFragment this$10 = (ChattingMenuFragment) this.target;
                ((ChattingMenuFragment.OnChattingMenuListener) this$10.listenerDelegate.getValue(this$10, ChattingMenuFragment.delegatedProperties[0])).onDeleteClicked();
                break;
            }
            case 10: {
                final EtcReportFragment this$11 = (EtcReportFragment) this.target;
                final CharSequence text = ((EditText) this$11.findCachedView(R.id.menu_report_etc_input)).getText();
                // Yields 1 for null or empty text and n (0) otherwise. So only non-empty input
                // reaches the listener; a blank field ignores the click.
                if ((text == null || text.length() == 0 ? 1 : n) == 0) {
                    final EtcReportFragment.EtcReportListener listener4 = this$11.listener;
                    if (listener4 != null) {
                        listener4.onReasonSubmitted(text.toString());
                        break;
                    }
                    break;
                }
                break;
            }
            case 11: {
                final ProfileMenuFragment this$12 = (ProfileMenuFragment) this.target;
                final ProfileMenuFragment.ProfileMenuListener listener5 = this$12.listener;
                if (listener5 != null) {
                    listener5.onReportUser();
                    break;
                }
                break;
            }
            case 12: {
                final ReportMenuFragment this$13 = (ReportMenuFragment) this.target;
                final ReportMenuFragment.ReportMenuListener listener6 = this$13.listener;
                if (listener6 != null) {
                    listener6.onThirdChoice();
                    break;
                }
                break;
            }
            // Covers kind 13 and any kind not listed above.
            default: {
                final SeraMenuFragment this$14 = (SeraMenuFragment) this.target;
                final SeraMenuFragment.SeraMenuListener listener7 = this$14.listener;
                if (listener7 != null) {
                    listener7.onSeeResultAgain();
                    break;
                }
                break;
            }
        }
    }
}
