/*
 * Shows the user's likes as a two-column grid of cards inside a pull-to-refresh layout and passes
 * user actions on to an OnMyListLikeListener, which is taken from the host context in onAttach.
 * The data is the public likeList of JSONObject items; this class never adds to it, and the
 * adapter reads it on every bind. updateEmptyState switches between the grid and the empty text
 * based on its size. deleteMode decides how each card's button looks, and a refresh resets it to
 * false before asking the listener to reload. Views are looked up through findCachedViewById and
 * kept in cachedViews until the view is destroyed.
 */
package mylist;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorredor.faceting.R;

import api.BaseDialogFragment;
import board.BoardClickListener;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONObject;

public final class MyListLikeFragment extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Host callbacks; within this class only onLikeRefreshRequested is called directly, while the
     * card clicks go through the listener objects built in onBindViewHolder.
     */
    public interface OnMyListLikeListener {
        void onLikeItemClicked(int id);

        void onLikeRefreshRequested();

        void onLikeUnlikeRequested(int id);

        void onLikeAdded(int id);

        void onLikeProfileClicked(JSONObject json);
    }
    /**
     * View cache keyed by resource id; it is cleared in onDestroyView and clearCache so that views
     * from an old hierarchy are never returned.
     */
    public LinkedHashMap cachedViews = new LinkedHashMap();
    /**
     * Not-null delegate; getDelegate throws IllegalStateException if onAttach found no
     * OnMyListLikeListener context.
     */
    public final ReadWriteProperty delegate = Delegates.INSTANCE.notNull();
    /**
     * Raw list of JSONObject items; binding reads newflag, url, username and userseqid from each
     * one, and a missing key makes the bind throw.
     */
    public ArrayList likeList = new ArrayList();
    public final ReadWriteProperty likeListAdapter = Delegates.INSTANCE.notNull();
    /**
     * When true, cards show the delete-styled button instead of the like button.
     */
    public boolean deleteMode;

    /**
     * Index 0 is the delegate property and index 1 the adapter; each get and set must use the
     * matching index.
     */
    public static final KProperty<Object>[] delegateProperties = new KProperty[]{new MutablePropertyReference1Impl(MyListLikeFragment.class, "delegate", "getDelegate()Lcom/samplevendor/faceting/myList/fragments/MyListLikeFragment$OnMyListLikeListener;", 0), new MutablePropertyReference1Impl(MyListLikeFragment.class, "likeListAdapter", "getLikeListAdapter()Lcom/samplevendor/faceting/myList/fragments/MyListLikeFragment$LikeListAdapter;", 0)};

    /**
     * The adapter keeps no copy of the data; it reads likeList on every call, so changes to the
     * list appear only once the adapter is notified.
     */
    public final class LikeListAdapter extends RecyclerView.Adapter {
        public final Context context;

        public final class LikeViewHolder extends RecyclerView.ViewHolder {
            public static final int VIEW_TYPE = 0;
            public final ImageView badge;
            public final Button button;
            public final ImageView image;
            public final TextView name;

            /**
             * A missing id leaves its field null, and a view of a different widget type makes the
             * cast throw ClassCastException.
             */
            public LikeViewHolder(View view) {
                super(view);
                View badgeView = view.findViewById(R.id.item_my_list_like_badge);
                this.badge = (ImageView) badgeView;
                View imageView = view.findViewById(R.id.item_my_list_like_img);
                this.image = (ImageView) imageView;
                View nameView = view.findViewById(R.id.item_my_list_like_name);
                this.name = (TextView) nameView;
                View buttonView = view.findViewById(R.id.item_my_list_like_button);
                this.button = (Button) buttonView;
            }
        }

        public LikeListAdapter(Context context) {
            this.context = context;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return MyListLikeFragment.this.likeList.size();
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View item_my_list_like = LayoutInflater.from(this.context).inflate(R.layout.item_my_list_like, parent, false);
            return new LikeViewHolder(item_my_list_like);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            try {
                LikeViewHolder holder = (LikeViewHolder) viewHolder;
                // position indexes likeList, so the order of likeList is the order of the grid.
                JSONObject like = (JSONObject) MyListLikeFragment.this.likeList.get(position);
                // 0 and 8 are View.VISIBLE and View.GONE, so the badge shows only when newflag is
                // exactly Y.
                holder.badge.setVisibility(Objects.equals(like.getString("newflag"), "Y") ? 0 : 8);
                String imageUrl = like.getString("url");
                String username = like.getString("username");
                int userSeqId = like.getInt("userseqid");
                // Glide centre-crops and then circle-crops the picture, and the cross-fade
                // transition is set on the same builder before into starts the load.
                RequestBuilder request = Glide.with(this.context).load(imageUrl).centerCrop().apply(RequestOptions.circleCropTransform());
                request.transition(DrawableTransitionOptions.withCrossFade());
                request.into(holder.image);
                holder.name.setText(username);
                MyListLikeFragment myListLikeFragment = MyListLikeFragment.this;
                Button button;
                int backgroundRes;
                // Both branches set typeface, colour, text and background, so a recycled holder
                // never keeps the look of the other mode.
                if (myListLikeFragment.deleteMode) {
                    button = holder.button;
                    // Typeface style 0 is normal; the like branch uses 1 for bold.
                    button.setTypeface(null, 0);
                    button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.unlike));
                    button.setText(myListLikeFragment.getString(R.string.delete));
                    backgroundRes = R.drawable.item_my_list_like_btn_del;
                } else {
                    button = holder.button;
                    button.setTypeface(null, 1);
                    // -1 is the ARGB int for opaque white.
                    button.setTextColor(-1);
                    button.setText(myListLikeFragment.getString(R.string.like));
                    backgroundRes = R.drawable.item_my_list_like_btn_like;
                }
                button.setBackgroundResource(backgroundRes);
                // Listeners are rebuilt on every bind so that they capture this row's JSON and
                // holder, not those of the row that used the view before.
                holder.button.setOnClickListener(new LikeItemClickListener(myListLikeFragment, like, holder));
                // Tapping the picture goes to BoardClickListener with this row's userseqid.
                holder.image.setOnClickListener(new BoardClickListener(myListLikeFragment, userSeqId, 1));
            } catch (Throwable thrown) {
                // getString and getInt throw the checked JSONException, which is rethrown as it
                // is.
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions unchanged without declaring them.
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // This never returns normally. The RuntimeException return type exists only so callers
            // can write "throw rethrow(thrown)".
            throw (T) thrown;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the delegate stays unset and any later
        // getDelegate call throws.
        if (context instanceof OnMyListLikeListener) {
            this.delegate.setValue(this, delegateProperties[0], (OnMyListLikeListener) context);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_list_likes, container, false);
    }

    @Override // api.BaseDialogFragment
    public void clearCache() {
        // Drops the cached views; the next lookup finds them again through the current root view.
        this.cachedViews.clear();
    }

    public final OnMyListLikeListener getDelegate() {
        return (OnMyListLikeListener) this.delegate.getValue(this, delegateProperties[0]);
    }

    public final LikeListAdapter getLikeListAdapter() {
        return (LikeListAdapter) this.likeListAdapter.getValue(this, delegateProperties[1]);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so getView returns the inflated layout; if a lookup returned
        // null, the casts and calls below would throw NullPointerException.
        super.onActivityCreated(savedInstanceState);
        ((SwipeRefreshLayout) findCachedViewById(R.id.my_list_like_swipe_layout)).setOnRefreshListener(this);
        ((SwipeRefreshLayout) findCachedViewById(R.id.my_list_like_swipe_layout)).setColorSchemeResources(R.color.atLastPurple, R.color.atLastPink);
        FragmentActivity activity = requireActivity();
        // The activity serves as the adapter's context for inflation and for Glide.
        this.likeListAdapter.setValue(this, delegateProperties[1], new LikeListAdapter(activity));
        ((RecyclerView) findCachedViewById(R.id.my_list_like_list)).setAdapter(getLikeListAdapter());
        ((RecyclerView) findCachedViewById(R.id.my_list_like_list)).setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Sets the first visibility state; nothing else in this class calls it, so later changes
        // to likeList need another call to switch between the views.
        updateEmptyState();
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        // Cleared before the reload request, so any card bound after this point gets the like
        // styling.
        this.deleteMode = false;
        getDelegate().onLikeRefreshRequested();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy; clearing the cache keeps a new view
        // from reusing them.
        this.cachedViews.clear();
    }

    /**
     * Also hides the my_list_like_matching panel, which updateEmptyState leaves untouched.
     */
    public final void showContent() {
        ((SwipeRefreshLayout) findCachedViewById(R.id.my_list_like_swipe_layout)).setVisibility(View.VISIBLE);
        ((TextView) findCachedViewById(R.id.my_list_like_empty)).setVisibility(View.GONE);
        ((LinearLayout) findCachedViewById(R.id.my_list_like_matching)).setVisibility(View.GONE);
    }

    /**
     * Only toggles the grid and the empty text; the swipe layout's visibility stays as it is.
     */
    public final void updateEmptyState() {
        if (this.likeList.size() > 0) {
            ((RecyclerView) findCachedViewById(R.id.my_list_like_list)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.my_list_like_empty)).setVisibility(View.GONE);
        } else {
            ((RecyclerView) findCachedViewById(R.id.my_list_like_list)).setVisibility(View.GONE);
            ((TextView) findCachedViewById(R.id.my_list_like_empty)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when there is no root view or the id is absent. A null result is not cached, so
     * a later call searches again.
     */
    public final View findCachedViewById(int id) {
        LinkedHashMap map = this.cachedViews;
        View view = (View) map.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null || (view = root.findViewById(id)) == null) {
                return null;
            }
            map.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
