/*
 * Finds the profile screen's views, checks that the included toolbar has its required children,
 * and fills the views from a UserInfo. A long bitmask of dirty flags links the steps: the
 * constructor, invalidateAll and setProfile set bits under the object's lock and call
 * requestRebind. executeBindings later takes and clears those bits under the same lock. It then
 * copies the profile's fields into locals, writes text through TextBinder and starts Glide image
 * loads.
 */
package app.profile.databinding;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import app.listeners.UserInfo;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import views.ViewFinder;

import adapters.TextBinder;

public final class ProfileBindingImpl extends ProfileBindingBase {
  /**
   * Maps resource ids of views without binding expressions to their slot in the 31-entry bindings
   * array; slots 13 to 30 come from here, while slots 0 to 12 are the views the constructor casts
   * and uses.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_toolbar, 13);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_sub_main, 14);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_photo_container, 15);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_photo_edit, 16);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_simple_info, 17);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_detail_info, 18);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_more_info, 19);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_tag_view, 20);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_my_more_info, 21);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_my_about_label, 22);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_my_about_byte_count, 23);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_my_about_divider, 24);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_my_tag_label, 25);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_my_tag_reselect, 26);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_my_tag_view, 27);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_my_dating_pool_photo_reselect, 28);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_withdrawal, 29);
    sViewsWithIds.put(com.dorredor.faceting.R.id.profile_special, 30);
  }

  /**
   * All bits are set until the constructor writes 2, so hasPendingBindings() reports pending work
   * even before then.
   */
  public long mDirtyFlags = -1L;

  public ProfileBindingImpl(View root) {
    this(root, mapBindings(root));
  }

  // Collects the layout's views and checks that the included toolbar has all its children.
  private static Object[] mapBindings(View root) {
    // The size 31 covers indices 0 to 30, the highest slot named in sViewsWithIds.
    Object[] bindings = new Object[31];
    System.arraycopy(mapBindings(null, root, 31, null, sViewsWithIds), 0, bindings, 0, 31);
    // Slot 13 is the toolbar; when it is present, its four children are checked in order and
    // missingId tracks the first one not found, e.g. if toolbar_image_left exists but
    // toolbar_image_right does not, the exception names toolbar_image_right.
    if (bindings[13] != null) {
      View toolbarView = (View) bindings[13];
      int missingId = com.dorredor.faceting.R.id.toolbar_image_left;
      if (ViewFinder.findChild(toolbarView, com.dorredor.faceting.R.id.toolbar_image_left) != null) {
        missingId = com.dorredor.faceting.R.id.toolbar_image_right;
        if (ViewFinder.findChild(toolbarView, com.dorredor.faceting.R.id.toolbar_image_right) != null) {
          missingId = com.dorredor.faceting.R.id.toolbar_image_text_right;
          if (ViewFinder.findChild(toolbarView, com.dorredor.faceting.R.id.toolbar_image_text_right) != null) {
            missingId = com.dorredor.faceting.R.id.toolbar_image_title;
            if (ViewFinder.findChild(toolbarView, com.dorredor.faceting.R.id.toolbar_image_title) != null) {
              return bindings;
            }
          }
        }
      }
      // Resolves the id to its resource name so the exception message identifies which child view
      // is absent.
      String resourceName = toolbarView.getResources().getResourceName(missingId);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    return bindings;
  }

  /**
   * The casts follow the base constructor's parameter order, not slot order: bindings[9] becomes
   * nameView, bindings[11] photoView, bindings[1] thumbView. A view of a different type in a slot
   * fails here with ClassCastException.
   */
  private ProfileBindingImpl(View root, Object[] bindings) {
    super(root
      , (android.widget.TextView) bindings[9]
      , (android.widget.ImageView) bindings[11]
      , (android.widget.TextView) bindings[6]
      , (android.widget.EditText) bindings[7]
      , (android.widget.TextView) bindings[8]
      , (android.widget.EditText) bindings[5]
      , (android.widget.EditText) bindings[10]
      , (android.widget.ImageView) bindings[2]
      , (android.widget.ImageView) bindings[1]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[3]
      );
    ((RelativeLayout) bindings[0]).setTag(null);
    ((RelativeLayout) bindings[12]).setTag(null);
    this.nameView.setTag(null);
    this.photoView.setTag(null);
    this.ageView.setTag(null);
    this.locationEdit.setTag(null);
    this.bioView.setTag(null);
    this.aboutEdit.setTag(null);
    this.tagEdit.setTag(null);
    this.coverView.setTag(null);
    this.thumbView.setTag(null);
    this.summaryView.setTag(null);
    this.detailView.setTag(null);
    // Stores this binding on the root under the dataBinding key, so the root view can be mapped
    // back to its binding object.
    root.setTag(com.dorredor.faceting.R.id.dataBinding, this);
    synchronized(this) {
      // Flag 0x2 makes executeBindings() refresh every view even if setProfile is never called,
      // using null values.
      mDirtyFlags = 2L;
    }
    // Schedules executeBindings, which then sees flag 0x2 and fills every view.
    requestRebind();
  }

  /** The profile is set through setProfile; there are no other variables. */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returning false reports that no variable id is accepted through this generic path.
    return false;
  }

  /** No observable fields are bound. */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Assigning 2 replaces any pending 0x1 bit; executeBindings tests 0x3 as a whole, so either bit
   * leads to the same full refresh.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 2L;
    }
    requestRebind();
  }

  /**
   * Any nonzero flag that executeBindings has not yet cleared counts as pending. Such a flag can
   * come from the constructor, invalidateAll or setProfile.
   */
  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  /**
   * mProfile is assigned before the locked flag update, so an executeBindings that sees bit 0x1
   * under the lock also reads the new profile reference.
   */
  @Override
  public final void setProfile(final UserInfo profile) {
    this.mProfile = profile;
    synchronized(this) {
      // Bit 0x1 records a new profile. The lock pairs with executeBindings(), which reads and clears
      // the flags under the same monitor.
      mDirtyFlags |= 0x1L;
    }
    synchronized(this) {}
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    // The flags are copied and cleared in one locked step. A setProfile arriving during binding
    // then sets a fresh bit and requests another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String profileDescription = null;
    java.lang.Integer profileAgeInt2 = null;
    java.lang.String profileJob = null;
    java.lang.String profileUsername = null;
    java.lang.String profileBirthday = null;
    java.lang.String profileLocation = null;
    java.lang.String profileUrl = null;
    UserInfo profile = mProfile;
    java.lang.String profileDatingUrl = null;
    java.lang.String profileAgeAndProfileJobAndProfileLocation = null;


    // With a null profile every local below stays null, and the views are filled from those nulls.
    if ((dirtyFlags & 0x3L) != 0) {

            if (profile != null) {
                // read profile.description
                profileDescription = profile.description;
                // read profile.age
                profileAgeInt2 = profile.age;
                // read profile.job
                profileJob = profile.job;
                // read profile.username
                profileUsername = profile.username;
                // read profile.birthday
                profileBirthday = profile.birthday;
                // read profile.location
                profileLocation = profile.location;
                // read profile.url
                profileUrl = profile.url;
                // read profile.datingUrl
                profileDatingUrl = profile.datingUrl;
            }

        // Concatenation renders null parts as "null". A null profile gives "null / null / null",
        // while age 30, job Cook and location Paris give "30 / Cook / Paris".
        profileAgeAndProfileJobAndProfileLocation = profileAgeInt2 + " / " + profileJob + " / " + profileLocation;
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // Views are written even when values are null, so each pass replaces earlier content.
        // nameView and tagEdit both receive description, and aboutEdit and detailView both receive
        // username.
        TextBinder.setText(this.nameView, profileDescription);

            // Glide.with uses the view's context for the request. dontAnimate drops the
            // transition, so the loaded image simply replaces the previous one.
            RequestBuilder<Drawable> photoRequest = Glide.with(this.photoView.getContext()).load(profileDatingUrl);
            photoRequest.dontAnimate();
            photoRequest.centerCrop().into(this.photoView);

        TextBinder.setText(this.ageView, profileBirthday);
        TextBinder.setText(this.locationEdit, profileJob);
        TextBinder.setText(this.bioView, profileLocation);
        TextBinder.setText(this.aboutEdit, profileUsername);
        TextBinder.setText(this.tagEdit, profileDescription);

            RequestBuilder<Drawable> coverRequest = Glide.with(this.coverView.getContext()).load(profileUrl);
            coverRequest.dontAnimate();
            // The circle crop is applied on top of the center crop, giving a round image in
            // coverView.
            coverRequest.centerCrop().apply(RequestOptions.circleCropTransform()).into(this.coverView);

            // The same color is used for the placeholder and for the filter over the
            // center-cropped bitmap. The tint therefore shows both before and after the image
            // loads.
            MultiTransformation thumbTransformation = new MultiTransformation<>(new CenterCrop(), new ColorFilterTransformation(Color.parseColor("#CCB994E5")));
            RequestBuilder<Drawable> thumbRequest = Glide.with(this.thumbView.getContext()).load(profileUrl);
            thumbRequest.dontAnimate();
            thumbRequest.placeholder(new ColorDrawable(Color.parseColor("#CCB994E5"))).apply(RequestOptions.bitmapTransform(thumbTransformation)).into(this.thumbView);

        // summaryView gets the combined age, job and location string built above, including any
        // "null" parts.
        TextBinder.setText(this.summaryView, profileAgeAndProfileJobAndProfileLocation);
        TextBinder.setText(this.detailView, profileUsername);
    }
  }
  /* flag mapping
    flag 0 (0x1L): profile
    flag 1 (0x2L): initial binding
  flag mapping end*/
}
