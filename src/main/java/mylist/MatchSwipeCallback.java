/*
 * Swipe behaviour for the match list. A start-edge swipe reads the row's userseqid from the
 * fragment's matchList and opens a confirm dialog whose OK button hands that id to
 * MatchDeleteDialogListener. While a row slides left, a coloured strip and an icon are painted
 * behind it. The icon and the background are loaded once in the constructor from the fragment's
 * context, so the fragment must already have a context when this is built. Drag-to-move is
 * refused.
 */
package mylist;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dorredor.faceting.R;

import api.ClickHandler;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import org.json.JSONObject;

public final class MatchSwipeCallback extends ItemTouchHelper.SimpleCallback {
    /**
     * Both drawables are kept in Kotlin not-null delegates; reading one before the constructor has
     * set it throws IllegalStateException.
     */
    public final ReadWriteProperty background_delegate = Delegates.INSTANCE.notNull();
    public final ReadWriteProperty icon_delegate = Delegates.INSTANCE.notNull();
    public final MyListMatchFragment fragment;

    /**
     * Property handles for the delegates: index 0 is the icon and index 1 the background, and each
     * getter and setter must use the same index.
     */
    public static final KProperty<Object>[] delegateProperties = new KProperty[]{new MutablePropertyReference1Impl(MatchSwipeCallback.class, "icon", "getIcon()Landroid/graphics/drawable/Drawable;", 0), new MutablePropertyReference1Impl(MatchSwipeCallback.class, "background", "getBackground()Landroid/graphics/drawable/ColorDrawable;", 0)};

    public MatchSwipeCallback(MyListMatchFragment fragment) {
        // Rows swipe towards the start edge only.
        super(0, ItemTouchHelper.START);
        this.fragment = fragment;
        Context context = fragment.getContext();
        // requireNonNull makes construction fail with NullPointerException when the fragment has
        // no context.
        Objects.requireNonNull(context);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.baseline_profile_wrong_24);
        Objects.requireNonNull(drawable);
        this.icon_delegate.setValue(this, delegateProperties[0], drawable);
        Context colorContext = fragment.getContext();
        Objects.requireNonNull(colorContext);
        this.background_delegate.setValue(this, delegateProperties[1], new ColorDrawable(ContextCompat.getColor(colorContext, R.color.unlike)));
    }

    // Swipe handler: asks for confirmation before deleting the swiped match.
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        try {
            // The layout position indexes matchList directly, so matchList must be in the same
            // order as the rows; an index out of range throws.
            int layoutPosition = viewHolder.getLayoutPosition();
            ((JSONObject) this.fragment.matchList.get(layoutPosition)).has("userseqid");
            // getInt throws JSONException when userseqid is missing or not numeric.
            int userSeqId = ((JSONObject) this.fragment.matchList.get(layoutPosition)).getInt("userseqid");
            MyListMatchFragment myListMatchFragment = this.fragment;
            // The swipe itself removes nothing from matchList; the id only reaches the listener
            // through the OK button.
            myListMatchFragment.showResourceAlert(R.string.my_list_matching_delete_title, R.string.my_list_matching_delete_msg, R.string.cancel, R.string.ok, new ClickHandler(myListMatchFragment, 2), new MatchDeleteDialogListener(myListMatchFragment, userSeqId));
        } catch (Throwable thrown) {
            // JSONException is checked; rethrow passes it on unchanged and unwrapped.
            throw rethrow(thrown);
        }
    }

    // Draws the background and the icon behind an item swiped to the left.
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View view = viewHolder.itemView;
        // margin centres the icon vertically and is reused as the gap from the right edge; for a
        // 120px row and a 48px icon, margin is 36 and the icon's top is the row's top plus 36.
        int margin = (view.getHeight() - getIcon().getIntrinsicHeight()) / 2;
        int top = ((view.getHeight() - getIcon().getIntrinsicHeight()) / 2) + view.getTop();
        int intrinsicHeight = getIcon().getIntrinsicHeight() + top;
        // dX is negative while the row moves left. The strip spans from right + dX to right, so a
        // row whose right edge is 1080 and dX of -200 gets a strip from 880 to 1080.
        if (dX < 0.0f) {
            int iconLeft = (view.getRight() - margin) - getIcon().getIntrinsicWidth();
            int iconRight = view.getRight() - margin;
            getIcon().setBounds(iconLeft, top, iconRight, intrinsicHeight);
            getBackground().setBounds(view.getRight() + ((int) dX), view.getTop(), view.getRight(), view.getBottom());
        } else {
            // Zero-size bounds make the background draw nothing when the row is not moving left;
            // the icon bounds are left as they are.
            getBackground().setBounds(0, 0, 0, 0);
        }
        // The background is drawn first so that the icon paints on top of it.
        getBackground().draw(canvas);
        getIcon().draw(canvas);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false rejects every move; the drag flags passed to super are 0, so no drag
        // starts anyway.
        return false;
    }

    public final ColorDrawable getBackground() {
        return (ColorDrawable) this.background_delegate.getValue(this, delegateProperties[1]);
    }

    public final Drawable getIcon() {
        return (Drawable) this.icon_delegate.getValue(this, delegateProperties[0]);
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
