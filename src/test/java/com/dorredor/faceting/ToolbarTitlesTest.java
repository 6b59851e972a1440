/*
 * Checks, with native graphics so that text is measured with real fonts, that a toolbar title fits
 * its view and sits between the left and right toolbar views. It checks the sign-in screen after a
 * switch to email login, and then the pool configuration screen.
 */
package com.dorredor.faceting;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorredor.faceting.draviTia.PoolConfigureActivity;
import com.dorredor.faceting.intro.SignInUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Text toolbars on a 320 dp wide screen, measured with real fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarTitlesTest {
    /** The title shows whole, clear of the buttons on either side. */
    private static void assertTitleClear(AppCompatActivity activity) {
        // Pending main-looper work, such as layout, runs first so that widths and positions are
        // final before they are compared.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.toolbar_text_title);
        // The drawn width of the text may not exceed the view's width, or part of the title would
        // be cut off.
        assertTrue(title.getPaint().measureText(title.getText().toString()) <= title.getWidth());
        assertTrue(title.getLeft() >= activity.findViewById(R.id.toolbar_text_left).getRight()
                && title.getRight() <= activity.findViewById(R.id.toolbar_text_right).getLeft());
    }

    @Test
    public void titlesStandClearOfTheLanguageActionAndOfEmptyButtons() {
        SignInUpActivity hub = AppTest.start(SignInUpActivity.class, new Intent()).get();
        // The email login click changes the toolbar, and it is that toolbar's title that is
        // checked.
        hub.findViewById(R.id.sign_in_email_login).performClick();
        assertTitleClear(hub);

        assertTitleClear(AppTest.start(PoolConfigureActivity.class, new Intent()).get());
    }
}
