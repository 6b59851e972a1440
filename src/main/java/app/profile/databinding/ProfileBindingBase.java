/*
 * Declares the typed holder for the profile layout's views. The constructor stores eleven text,
 * edit and image views handed in by a subclass. Subclasses implement setProfile to push a UserInfo
 * into those views.
 */
package app.profile.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.listeners.UserInfo;

public abstract class ProfileBindingBase extends ViewDataBinding {
  public final TextView nameView;

  public final TextView ageView;

  public final EditText aboutEdit;

  public final EditText locationEdit;

  public final EditText tagEdit;

  public final ImageView photoView;

  public final ImageView coverView;

  public final ImageView thumbView;

  public final TextView summaryView;

  public final TextView detailView;

  public final TextView bioView;

  /**
   * The last profile given to setProfile; it is public and unsynchronized, and the shown subclass
   * reads it in executeBindings.
   */
  public UserInfo mProfile;

  public ProfileBindingBase(View _root,
      TextView nameView, ImageView photoView, TextView ageView, EditText locationEdit,
      TextView bioView, EditText aboutEdit, EditText tagEdit, ImageView coverView,
      ImageView thumbView, TextView summaryView, TextView detailView) {
    // No binding component and zero observed local fields are passed, so the superclass watches no
    // observable objects for this binding.
    super((Object) null, _root, 0);
    this.nameView = nameView;
    this.photoView = photoView;
    this.ageView = ageView;
    this.locationEdit = locationEdit;
    this.bioView = bioView;
    this.aboutEdit = aboutEdit;
    this.tagEdit = tagEdit;
    this.coverView = coverView;
    this.thumbView = thumbView;
    this.summaryView = summaryView;
    this.detailView = detailView;
  }

  public abstract void setProfile(UserInfo profile);
}
