/*
 * Shows the user's matches as a vertical, divided list inside a pull-to-refresh layout, each row
 * showing a picture, name, match-rate text and a progress bar, and reports actions to an
 * OnMyListMatchListener taken from the host in onAttach. Rows come from the public matchList of
 * JSONObject items, which is read on every bind; updateEmptyState picks the list or the empty text
 * based on its size. onActivityCreated wires up the adapter, layout manager, divider and a
 * MatchSwipeCallback, whose confirm dialog leads to MatchDeleteDialogListener calling
 * onMatchDeleted. Views are found through findCachedViewById and kept in cachedViews until the
 * view is destroyed.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dorredor.faceting.R;

import api.BaseDialogFragment;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONObject;

public final class MyListMatchFragment extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * onMatchRefreshRequested is called from onRefresh, and onMatchDeleted from
     * MatchDeleteDialogListener with the swiped row's userseqid.
     */
    public interface OnMyListMatchListener {
        void onMatchItemClicked(int id);

        void onMatchRefreshRequested();

        void onMatchDeleted(int id);
    }
    /**
     * View cache keyed by resource id, cleared in clearCache and onDestroyView.
     */
    public LinkedHashMap cachedViews = new LinkedHashMap();
    /**
     * Not-null delegate; reading it before onAttach has stored a listener throws
     * IllegalStateException.
     */
    public final ReadWriteProperty delegate = Delegates.INSTANCE.notNull();
    /**
     * Each item needs newflag, url, username and matchrate for binding, plus userseqid for the
     * swipe delete; MatchSwipeCallback indexes the list by layout position.
     */
    public ArrayList matchList = new ArrayList();
    public final ReadWriteProperty matchListAdapter = Delegates.INSTANCE.notNull();

    /**
     * Index 0 is the listener property and index 1 the adapter; each get and set must use the
     * matching index.
     */
    public static final KProperty<Object>[] delegateProperties = new KProperty[]{new MutablePropertyReference1Impl(MyListMatchFragment.class, "delegate", "getDelegate()Lcom/samplevendor/faceting/myList/fragments/MyListMatchFragment$OnMyListMatchListener;", 0), new MutablePropertyReference1Impl(MyListMatchFragment.class, "matchListAdapter", "getMatchListAdapter()Lcom/samplevendor/faceting/myList/fragments/MyListMatchFragment$MatchListAdapter;", 0)};

    /**
     * The adapter reads matchList on every call and keeps no copy, so list changes appear only
     * once the adapter is notified.
     */
    public final class MatchListAdapter extends RecyclerView.Adapter {
        public final Context context;

        public final class MatchViewHolder extends RecyclerView.ViewHolder {
            public final ImageView badge;
            public final ImageView image;
            public final TextView name;
            public final ProgressBar progress;
            public final TextView rate;

            /**
             * A missing id leaves its field null, and a view of another widget type makes the cast
             * throw ClassCastException.
             */
            public MatchViewHolder(View view) {
                super(view);
                View badgeView = view.findViewById(R.id.item_my_list_match_badge);
                this.badge = (ImageView) badgeView;
                View imageView = view.findViewById(R.id.item_my_list_match_img);
                this.image = (ImageView) imageView;
                View nameView = view.findViewById(R.id.item_my_list_match_name);
                this.name = (TextView) nameView;
                View progressView = view.findViewById(R.id.item_my_list_match_progress);
                this.progress = (ProgressBar) progressView;
                View rateView = view.findViewById(R.id.item_my_list_match_rate);
                this.rate = (TextView) rateView;
            }
        }

        public MatchListAdapter(Context context) {
            this.context = context;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return MyListMatchFragment.this.matchList.size();
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View item_my_list_match = LayoutInflater.from(this.context).inflate(R.layout.item_my_list_match, parent, false);
            return new MatchViewHolder(item_my_list_match);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            try {
                MatchViewHolder holder = (MatchViewHolder) viewHolder;
                // Each field is read with its own get(position); any missing key throws
                // JSONException.
                boolean isNew = Objects.equals(((JSONObject) MyListMatchFragment.this.matchList.get(position)).getString("newflag"), "Y");
                String imageUrl = ((JSONObject) MyListMatchFragment.this.matchList.get(position)).getString("url");
                String username = ((JSONObject) MyListMatchFragment.this.matchList.get(position)).getString("username");
                String matchRate = ((JSONObject) MyListMatchFragment.this.matchList.get(position)).getString("matchrate");
                // 0 and 8 are View.VISIBLE and View.GONE; the badge shows only when newflag is
                // exactly Y.
                holder.badge.setVisibility(isNew ? 0 : 8);
                // Centre-crop and then circle-crop, with a cross-fade applied before into starts
                // the load.
                RequestBuilder request = Glide.with(this.context).load(imageUrl).centerCrop().apply(RequestOptions.circleCropTransform());
                request.transition(DrawableTransitionOptions.withCrossFade());
                request.into(holder.image);
                holder.name.setText(username);
                if (matchRate != null) {
                    Float rate = null;
                    try {
                        // A non-numeric rate leaves rate null instead of throwing.
                        rate = Float.valueOf(Float.parseFloat(matchRate));
                    } catch (NumberFormatException unused) {
                    }
                    // For a matchrate of 87.6, the text reads 88% because the format rounds, while
                    // the progress bar gets 87 because the int cast truncates.
                    if (rate != null) {
                        holder.rate.setText(String.format("%.0f%%", rate));
                        holder.progress.setProgress((int) rate.floatValue());
                    } else {
                        // Non-numeric text is shown unchanged and the bar is set to 0, so a
                        // recycled row never keeps an earlier value.
                        holder.rate.setText(matchRate);
                        holder.progress.setProgress(0);
                    }
                }
                // The listener keeps the position as it was when bound, which indexes matchList.
                holder.itemView.setOnClickListener(new MatchItemClickListener(MyListMatchFragment.this, position));
            } catch (Throwable thrown) {
                // JSONException is checked; rethrow passes it on unwrapped.
                throw rethrow(thrown);
            }
        }

        // Rethrows checked exceptions unchanged without declaring them.
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    @Override // api.BaseDialogFragment
    public final void clearCache() {
        // Drops the cached views; the next lookup searches the current root view.
        this.cachedViews.clear();
    }

    /**
     * Returns null when there is no root view or the id is absent; nulls are not stored, so a
     * later call searches again.
     */
    public final View findCachedViewById(int id) {
        LinkedHashMap map = this.cachedViews;
        Integer numValueOf = Integer.valueOf(id);
        View view = (View) map.get(numValueOf);
        if (view == null) {
            View root = getView();
            if (root == null || (view = root.findViewById(id)) == null) {
                view = null;
            } else {
                map.put(numValueOf, view);
            }
        }
        return view;
    }

    public final MatchListAdapter getMatchListAdapter() {
        return (MatchListAdapter) this.matchListAdapter.getValue(this, delegateProperties[1]);
    }

    public final OnMyListMatchListener getDelegate() {
        return (OnMyListMatchListener) this.delegate.getValue(this, delegateProperties[0]);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_list_match, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the lookups below find the inflated layout; a null result
        // would make the casts and calls throw NullPointerException.
        super.onActivityCreated(savedInstanceState);
        ((SwipeRefreshLayout) findCachedViewById(R.id.my_list_match_swipe_layout)).setOnRefreshListener(this);
        ((SwipeRefreshLayout) findCachedViewById(R.id.my_list_match_swipe_layout)).setColorSchemeResources(R.color.atLastPurple, R.color.atLastPink);
        FragmentActivity activity = requireActivity();
        // The adapter is stored in the not-null delegate first, because the next line reads it
        // back for setAdapter.
        this.matchListAdapter.setValue(this, delegateProperties[1], new MatchListAdapter(activity));
        ((RecyclerView) findCachedViewById(R.id.my_list_match_list)).setAdapter((MatchListAdapter) this.matchListAdapter.getValue(this, delegateProperties[1]));
        ((RecyclerView) findCachedViewById(R.id.my_list_match_list)).setLayoutManager(new LinearLayoutManager(getActivity()));
        ((RecyclerView) findCachedViewById(R.id.my_list_match_list)).setHasFixedSize(true);
        ((RecyclerView) findCachedViewById(R.id.my_list_match_list)).addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // MatchSwipeCallback reads this fragment's context in its constructor, which is available
        // once onActivityCreated runs.
        new ItemTouchHelper(new MatchSwipeCallback(this)).attachToRecyclerView((RecyclerView) findCachedViewById(R.id.my_list_match_list));
        // Sets the first visibility state; list changes made later need another call.
        updateEmptyState();
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        // Unlike the likes screen, there is no mode to reset before the reload request.
        getDelegate().onMatchRefreshRequested();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy and must not be reused by a new one.
        this.cachedViews.clear();
    }

    public final void updateEmptyState() {
        // Only the list and the empty text are toggled; the swipe layout keeps its visibility.
        if (this.matchList.size() > 0) {
            ((RecyclerView) findCachedViewById(R.id.my_list_match_list)).setVisibility(View.VISIBLE);
            ((TextView) findCachedViewById(R.id.my_list_match_empty)).setVisibility(View.GONE);
        } else {
            ((RecyclerView) findCachedViewById(R.id.my_list_match_list)).setVisibility(View.GONE);
            ((TextView) findCachedViewById(R.id.my_list_match_empty)).setVisibility(View.VISIBLE);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, the delegate stays unset and getDelegate
        // later throws.
        if (context instanceof OnMyListMatchListener) {
            this.delegate.setValue(this, delegateProperties[0], (OnMyListMatchListener) context);
        }
    }
}
