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
    /** user_detail_gender */
    public final Spinner a;
    /** user_detail_location */
    public final Button b;
    /** user_detail_name */
    public final EditText c;
    /** user_detail_next */
    public final Button d;
    /** user_detail_set_birth */
    public final Button e;

    public UserDetailBinding(LinearLayout root, Spinner gender, Button location, EditText name, Button next, Button birth) {
        this.root = root;
        this.a = gender;
        this.b = location;
        this.c = name;
        this.d = next;
        this.e = birth;
    }
}
