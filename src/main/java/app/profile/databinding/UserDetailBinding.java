/*
 * Holds the sign-up form's root and views as final public fields, filled only by the constructor.
 */
package app.profile.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * View binding for fragment_user_detail, as the view-binding compiler would generate it: the root
 * and the views the sign-up form uses.
 */
public final class UserDetailBinding {
    public final LinearLayout root;
    public final Spinner userDetailGender;
    public final Button userDetailLocation;
    public final EditText userDetailName;
    public final Button userDetailNext;
    public final Button userDetailSetBirth;

    /**
     * The three Button parameters come in the order location, next, birth; swapped arguments
     * compile but bind the wrong buttons. Parameter names differ from the fields they set.
     */
    public UserDetailBinding(LinearLayout root, Spinner gender, Button location, EditText name, Button next, Button birth) {
        this.root = root;
        this.userDetailGender = gender;
        this.userDetailLocation = location;
        this.userDetailName = name;
        this.userDetailNext = next;
        this.userDetailSetBirth = birth;
    }
}
