/*
 * Turns a click into the action of one of many activity or fragment screens, so a single listener
 * class can serve them all. The constructor stores a target screen and an integer kind. onClick
 * switches on kind, casts the target to the matching screen type, and then finishes that screen,
 * moves the pool-registration flow forward, or passes the click to the screen's listener field.
 * Cases that pass the click on do nothing when that listener field is null. Each pairing of kind
 * and target must be set correctly when the object is built, because every case casts without
 * checking the type.
 */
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
     * Chooses the branch in onClick: 0 through 12 each map to one screen, and any other value
     * falls through to the SeraMenuFragment branch.
     */
    public final int kind;

    /**
     * The screen the click acts on; its runtime type must be the one the branch for kind casts to,
     * or the cast throws ClassCastException.
     */
    public final Object target;
    
    public ClickDispatcher(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        final int kind = this.kind;
        // Always zero; it serves only as the "has text" result of the emptiness test in case 10.
        final int n = 0;
        switch (kind) {
            case 0: {
                // Closes the billing screen by finishing the activity itself.
                final BillingActivity billingActivity = (BillingActivity) this.target;
                billingActivity.finish();
                break;
            }
            case 5: {
                // Forwards the click to open pool registration, but only when the fragment has a
                // listener attached.
                final PhotoPickerFragment photoPickerFragment = (PhotoPickerFragment) this.target;
                final PhotoPickerFragment.Listener listener = photoPickerFragment.listener;
                if (listener != null) {
                    listener.openPoolRegistration();
                    break;
                }
                break;
            }
            case 1: {
                final PoolRegistrationActivity poolRegistrationActivity = (PoolRegistrationActivity) this.target;
                final PhotoType draviTia = PhotoType.DraviTia;
                // Reads whichever fragment the registration container currently shows; the next
                // step depends on which photo step it is.
                final Fragment fragment = poolRegistrationActivity.getSupportFragmentManager().findFragmentById(R.id.pool_registration_container);
                if (fragment != null && fragment instanceof AddUserPhotoFragment) {
                    final PhotoType photoType = ((AddUserPhotoFragment) fragment).photoType;
                    if (photoType == PhotoType.Profile) {
                        // The profile step cannot move forward until a profile photo path is
                        // recorded; returning keeps the current fragment on screen.
                        if (poolRegistrationActivity.profilePhotoPath == null) {
                            return;
                        }
                        // currentPhotoType is updated before the fragment is replaced, so the
                        // activity's state already names the DraviTia step when the new
                        // AddUserPhotoFragment appears.
                        poolRegistrationActivity.currentPhotoType = draviTia;
                        poolRegistrationActivity.replaceFragment(R.id.pool_registration_container, AddUserPhotoFragment.Companion.newInstance(draviTia, null), poolRegistrationActivity.getString(R.string.add_user_dating_pool_photo));
                        break;
                    }
                    // The DraviTia photo step moves to additional info only once its photo path
                    // exists; in any other case the click makes no change.
                    if (photoType == draviTia && poolRegistrationActivity.draviTiaPhotoPath != null) {
                        poolRegistrationActivity.replaceFragment(R.id.pool_registration_container, new AdditionalInfoFragment(), poolRegistrationActivity.getString(R.string.additional_info_set));
                        break;
                    }
                }
                break;
            }
            case 2: {
                final PreviewActivity previewActivity = (PreviewActivity) this.target;
                previewActivity.finish();
                break;
            }
            case 3: {
                final AddUserPhotoFragment addUserPhotoFragment = (AddUserPhotoFragment) this.target;
                final AddUserPhotoFragment.AddUserPhotoListener callback = addUserPhotoFragment.callback;
                if (callback != null) {
                    callback.onCameraClick();
                    break;
                }
                break;
            }
            case 4: {
                final DraviTiaFragment draviTiaFragment = (DraviTiaFragment) this.target;
                // Unlike the listener cases, this calls the delegate without a null check, so
                // getDelegate() must return a usable object.
                draviTiaFragment.getDelegate().onDeckReset();
                break;
            }
            case 6: {
                final IntroActivity introActivity = (IntroActivity) this.target;
                introActivity.goToSignIn();
                break;
            }
            case 7: {
                final PasswordResetFragment passwordResetFragment = (PasswordResetFragment) this.target;
                // The address is read from the input field when the click happens and passed on as
                // typed, with no check for emptiness.
                final String email = ((EditText) passwordResetFragment.findCachedView(R.id.password_reset_input)).getText().toString();
                final PasswordResetFragment.PasswordResetListener listener = passwordResetFragment.listener;
                if (listener != null) {
                    listener.onResetRequested(email);
                    break;
                }
                break;
            }
            case 8: {
                final SignInFragment signInFragment = (SignInFragment) this.target;
                final SignInFragment.SignInListener listener = signInFragment.listener;
                if (listener != null) {
                    listener.onEmailLoginClicked();
                    break;
                }
                break;
            }
            case 9: {
                // The listener is read through the fragment's property delegate, using the first
                // entry of its delegated properties array.
                final ChattingMenuFragment chattingMenuFragment = (ChattingMenuFragment) this.target;
                ((ChattingMenuFragment.OnChattingMenuListener) chattingMenuFragment.listenerDelegate.getValue(chattingMenuFragment, ChattingMenuFragment.delegatedProperties[0])).onDeleteClicked();
                break;
            }
            case 10: {
                final EtcReportFragment etcReportFragment = (EtcReportFragment) this.target;
                final CharSequence text = ((EditText) etcReportFragment.findCachedView(R.id.menu_report_etc_input)).getText();
                // The test yields 1 for null or empty text and n (zero) otherwise, so the reason
                // is submitted only when it has text; for example, "spam" has length 4, gives 0,
                // and is sent, while "" gives 1 and is dropped.
                if ((text == null || text.length() == 0 ? 1 : n) == 0) {
                    final EtcReportFragment.EtcReportListener listener = etcReportFragment.listener;
                    if (listener != null) {
                        listener.onReasonSubmitted(text.toString());
                        break;
                    }
                    break;
                }
                break;
            }
            case 11: {
                final ProfileMenuFragment profileMenuFragment = (ProfileMenuFragment) this.target;
                final ProfileMenuFragment.ProfileMenuListener listener = profileMenuFragment.listener;
                if (listener != null) {
                    listener.onReportUser();
                    break;
                }
                break;
            }
            case 12: {
                final ReportMenuFragment reportMenuFragment = (ReportMenuFragment) this.target;
                final ReportMenuFragment.ReportMenuListener listener = reportMenuFragment.listener;
                if (listener != null) {
                    listener.onThirdChoice();
                    break;
                }
                break;
            }
            // Catches every kind outside 0 to 12, so an unexpected kind still casts the target to
            // SeraMenuFragment.
            default: {
                final SeraMenuFragment seraMenuFragment = (SeraMenuFragment) this.target;
                final SeraMenuFragment.SeraMenuListener listener = seraMenuFragment.listener;
                if (listener != null) {
                    listener.onSeeResultAgain();
                    break;
                }
                break;
            }
        }
    }
}
