/* Stand-in, under the name the merged library code uses, for a saved-state callback (a library piece merged into this app; not served here). */
package activity;

import android.os.Bundle;

public interface ActivityCallbacks {
    void onSaveInstanceState(Bundle bundle);
}
