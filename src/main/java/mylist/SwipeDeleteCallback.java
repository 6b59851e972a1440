/*
 * Adds swipe-to-delete to the chat list. Rows can only be swiped towards the start edge and
 * dragging is disabled; a finished swipe opens a cancel/OK confirmation whose OK deletes the room
 * through DeleteRoomConfirmListener. While a row is swiped left, onChildDraw paints a coloured
 * background over the uncovered strip and a vertically centred delete icon near the right edge.
 * The icon and colour are loaded once in the constructor from the fragment's context and kept in
 * notNull delegates that the getters read.
 */
package mylist;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import androidx.core.content.ContextCompat;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import api.BaseDialogFragment;

import dialogs.CancelClickListener;

import com.dorredor.faceting.R;

import java.util.Objects;

public final class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    private final ReadWriteProperty icon;

    public final Drawable getIcon() {
        return (Drawable)this.icon.getValue(this, properties[0]);
    }


    private final ReadWriteProperty background;

    public final ColorDrawable getBackground() {

        return (ColorDrawable)this.background.getValue(this, properties[1]);
    }

    private final ChattingListFragment fragment;
    /**
     * Index 0 goes with the icon delegate and index 1 with the background delegate.
     */
    public static final KProperty<Object>[] properties;



    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Items are not reordered by dragging
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 16 is the value of ItemTouchHelper.START, the only swipe direction enabled in the
        // constructor, so every finished swipe takes this branch.
        if (direction == 16) {
            BaseDialogFragment dialogFragment = this.fragment;
            int cancel = R.string.cancel;
            int ok = R.string.ok;
            ChattingListFragment cancelTarget = this.fragment;

            ChattingListFragment deleteTarget = this.fragment;

            // The OK listener receives the holder and resolves the room from its adapter position
            // only when OK is pressed.
            dialogFragment.showResourceAlert(R.string.my_list_chatting_delete_title, R.string.my_list_chatting_delete_msg, Integer.valueOf(cancel), Integer.valueOf(ok), new CancelClickListener(cancelTarget, 1), new DeleteRoomConfirmListener(deleteTarget, viewHolder));
        }

    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The superclass call applies the swipe translation to the row before the background and
        // icon are drawn.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;

        // margin centres the icon vertically and is reused as the inset from the right edge. For
        // example, a row height of 120 and an icon height of 48 give a margin of 36, so the icon
        // spans top+36 to top+84 and ends 36px from the right edge.
        int margin = (itemView.getHeight() - this.getIcon().getIntrinsicHeight()) / 2;

        int iconTop = itemView.getTop() + (itemView.getHeight() - this.getIcon().getIntrinsicHeight()) / 2;

        int iconBottom = iconTop + this.getIcon().getIntrinsicHeight();

        // Swiping to the left reveals the delete background and icon
        if (dX < (float)0) {
            int iconLeft = itemView.getRight() - margin - this.getIcon().getIntrinsicWidth();

            int iconRight = itemView.getRight() - margin;

            this.getIcon().setBounds(iconLeft, iconTop, iconRight, iconBottom);
            // With dX negative, the background runs from the right edge shifted by dX to the right
            // edge. For example, dX -200 on a row ending at 1080 fills 880 to 1080.
            this.getBackground().setBounds(itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());

        } else {
            // Zero-sized bounds make the background draw nothing when the row is not swiped left.
            this.getBackground().setBounds(0, 0, 0, 0);
        }

        this.getBackground().draw(c);
        this.getIcon().draw(c);
    }

    /**
     * The fragment must be attached: a null context or a missing drawable makes requireNonNull
     * throw NullPointerException.
     */
    public SwipeDeleteCallback(ChattingListFragment fragment) {
        // Rows swipe towards the start edge only.
        super(0, ItemTouchHelper.START);
        this.fragment = fragment;
        // The delegates are created before the setValue calls below, which fill them using the
        // statically built property references.
        this.icon = Delegates.INSTANCE.notNull();
        this.background = Delegates.INSTANCE.notNull();

        Context context = this.fragment.getContext();
        Objects.requireNonNull(context);

        Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_swipe_delete);

        Objects.requireNonNull(deleteIcon);
        this.icon.setValue(this, properties[0], deleteIcon);

        Context colorContext = this.fragment.getContext();

        Objects.requireNonNull(colorContext);

        int color = ContextCompat.getColor(colorContext, R.color.unlike);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        this.background.setValue(this, properties[1], colorDrawable);
    }

    static {
        // Builds the property references once per class, before any constructor runs, so the
        // constructor and getters can index into them.
        KProperty[] props = new KProperty[2];
        MutablePropertyReference1Impl iconProperty = new MutablePropertyReference1Impl(SwipeDeleteCallback.class, "icon", "getIcon()Landroid/graphics/drawable/Drawable;", 0);
        Objects.requireNonNull(Reflection.class);
        props[0] = iconProperty;
        props[1] = new MutablePropertyReference1Impl(SwipeDeleteCallback.class, "background", "getBackground()Landroid/graphics/drawable/ColorDrawable;", 0);
        properties = props;
    }
}
