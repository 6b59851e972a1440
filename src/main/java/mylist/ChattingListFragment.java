/*
 * Shows the chat rooms from the Realm results field rooms as a swipeable RecyclerView list inside
 * a dialog fragment, and switches to an empty-state text when there are none. onAttach stores the
 * host as the listener. onActivityCreated then wires pull-to-refresh, the adapter, a linear
 * layout, swipe-to-delete and dividers, and finally sets the empty state. Row clicks, delete
 * confirmations and refresh gestures are all forwarded to that listener through getDelegate, and
 * those handlers read rooms by position. Views are looked up once per view lifetime through a map
 * cache that onDestroyView empties.
 */
package mylist;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.BaseDialogFragment;

import app.mylist.chat.ChatRoom;

import com.dorredor.faceting.R;

import io.realm.RealmResults;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Implements OnRefreshListener so the swipe layout can register this fragment directly as its
 * refresh handler.
 */
public final class ChattingListFragment extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Only creates the view cache; the two notNull delegates come from field initialisers, and
     * rooms starts out null.
     */
    public ChattingListFragment() {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        this.viewCache = linkedHashMap;
    }

    /**
     * Reads the listener through the Kotlin notNull delegate using properties[0]; it throws
     * IllegalStateException if onAttach never stored a listener.
     */
    public final ChattingListFragment.ChattingListener getDelegate() {
        return (ChattingListFragment.ChattingListener)this.delegate.getValue(this, properties[0]);
    }

    /**
     * Drops every cached view, so the next findCachedView call searches the view hierarchy again.
     */
    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the view for the id from the cache, otherwise from findViewById on the fragment's
     * root. Only hits are stored, so an id that is not found is searched again on every call.
     * Before the root view exists the result is null and nothing is cached.
     */
    public final View findCachedView(int viewId) {
        final LinkedHashMap cache = this.viewCache;
        // The int id is boxed to Integer, so get and put use the same kind of key.
        View view = (View)cache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(viewId);
                if (view != null) {
                    cache.put(viewId, view);
                }
            } else {
                view = null;
            }
        }

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SwipeRefreshLayout)this.findCachedView(R.id.my_list_chatting_swipe_layout)).setOnRefreshListener(this);
        ((SwipeRefreshLayout)this.findCachedView(R.id.my_list_chatting_swipe_layout)).setColorSchemeResources(R.color.atLastPurple, R.color.atLastPink);
        // requireActivity throws when the fragment is detached, so the adapter always gets a
        // non-null context for inflating and for Glide.
        FragmentActivity activity = this.requireActivity();
        ChattingListFragment.RoomListAdapter adapter = new ChattingListFragment.RoomListAdapter(activity);
        // The adapter must be stored in its notNull delegate before it is read back just below;
        // reading it first would throw IllegalStateException.
        this.roomListAdapter.setValue(this, properties[1], adapter);

        RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.my_list_chatting_list);
        ChattingListFragment.RoomListAdapter listAdapter = (ChattingListFragment.RoomListAdapter)this.roomListAdapter.getValue(this, properties[1]);
        recyclerView.setAdapter(listAdapter);

        RecyclerView recyclerView_ = (RecyclerView)this.findCachedView(R.id.my_list_chatting_list);

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout when items change.
        recyclerView_.setHasFixedSize(true);

        RecyclerView recyclerView__ = (RecyclerView)this.findCachedView(R.id.my_list_chatting_list);
        this.getActivity();
        recyclerView__.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The callback loads its icon and colour from the fragment's context in its constructor,
        // so it must be built while the fragment is attached.
        SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(this);
        (new ItemTouchHelper(swipeCallback)).attachToRecyclerView((RecyclerView)this.findCachedView(R.id.my_list_chatting_list));

        FragmentActivity fragmentActivity = this.getActivity();

        // Adds a vertical divider between rows, using the activity as the context for the divider
        // drawable.
        DividerItemDecoration divider = new DividerItemDecoration(fragmentActivity, DividerItemDecoration.VERTICAL);

        RecyclerView chattingList = (RecyclerView)this.findCachedView(R.id.my_list_chatting_list);

        chattingList.addItemDecoration(divider);

        // Sets list versus empty-text visibility for whatever rooms holds right now; visibility
        // only changes again when updateEmptyState is called.
        updateEmptyState();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the interface, the delegate stays unset and the first
        // getDelegate call throws.
        if (context instanceof ChattingListFragment.ChattingListener) {
            ChattingListFragment.ChattingListener listener = (ChattingListFragment.ChattingListener)context;
            this.delegate.setValue(this, properties[0], listener);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_list_chatting, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops views from a destroyed hierarchy from being returned once a new view
        // is created.
        this.viewCache.clear();
    }

    @Override
    public final void onRefresh() {
        // Loading is left entirely to the host listener; this method does not touch the refresh
        // indicator.
        this.getDelegate().refreshRooms();
    }

    /**
     * A null rooms counts as zero. For example, null or size 0 gives list GONE and text VISIBLE,
     * while size 3 gives list VISIBLE and text GONE.
     */
    public final void updateEmptyState() {
        int count = 0;
        RealmResults rooms = this.rooms;
        if (rooms != null) {
            count = rooms.size();
        }

        if (count > 0) {
            ((RecyclerView)this.findCachedView(R.id.my_list_chatting_list)).setVisibility(View.VISIBLE);
            ((TextView)this.findCachedView(R.id.my_list_chatting_empty)).setVisibility(View.GONE);
        } else {
            ((RecyclerView)this.findCachedView(R.id.my_list_chatting_list)).setVisibility(View.GONE);
            ((TextView)this.findCachedView(R.id.my_list_chatting_empty)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * A non-static inner class, so it reads the enclosing fragment's rooms on every call and can
     * call getString on the fragment.
     */
    public final class RoomListAdapter extends RecyclerView.Adapter {

        public final Context context;

        public RoomListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getItemCount() {
            // Reads rooms on every call, so the count follows the current results; null gives 0.
            int size = 0;
            RealmResults roomsSize = rooms;

            if (roomsSize != null){
                size = roomsSize.size();
            }

            return size;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the adapter's context; attachToRoot is false because RecyclerView
            // attaches the holder's view itself.
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View view = inflater.inflate(R.layout.item_my_list_chatting, parent, false);
            return new ChattingListFragment.RoomListAdapter.RoomViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChattingListFragment.RoomListAdapter.RoomViewHolder holder = (ChattingListFragment.RoomListAdapter.RoomViewHolder)viewHolder;

            RealmResults rooms_ =  rooms;

            if (rooms_ != null){
                ChatRoom room = (ChatRoom) rooms_.get(position);

                // A null element skips all content binding, so the holder keeps the alpha, texts
                // and image from its previous row; only the click listener is replaced.
                if (room != null){
                    View itemView;
                    float alpha;

                    // Closed rooms are shown faded
                    if (Objects.equals(room.getRoomStatus(), "0001060302")) {
                        itemView = holder.itemView;
                        alpha = 0.2F;
                    } else {
                        itemView = holder.itemView;
                        alpha = 1.0F;
                    }

                    // Alpha is set in both branches because recycled holders keep the value from
                    // the row they last showed.
                    itemView.setAlpha(alpha);

                    String profileImage = room.getProfileImage();
                    String userName = room.getNickname();
                    String lastMessage;

                    // The text is chosen in this order: the chat_msg_photo string for this type
                    // code, then the stored message, then the chat_msg_empty string.
                    if (Objects.equals(room.getLastMsgType(), "0001060102")) {
                        lastMessage = ChattingListFragment.this.getString(R.string.chat_msg_photo);

                    } else if (room.getLastMessage() != null) {
                        lastMessage = room.getLastMessage();

                    } else {
                        lastMessage = ChattingListFragment.this.getString(R.string.chat_msg_empty);

                    }

                    // Any positive unread count shows the badge; the number itself is not
                    // displayed.
                    if (room.getUnreadCount() > 0) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }

                    // Glide loads the profile image centre-cropped and then circle-cropped, and
                    // cross-fades it in once it arrives.
                    RequestBuilder request = Glide.with(context)
                            .load(profileImage).centerCrop().apply(RequestOptions.circleCropTransform());
                    request.transition(DrawableTransitionOptions.withCrossFade());
                    request.into(holder.image);
                    holder.name.setText(userName);
                    // A message stored as the literal text "null" is shown as blank.
                    holder.desc.setText(Objects.equals(lastMessage, "null") ? "" : lastMessage);

                    ImageView ignore = holder.ignore;
                    if (room.isIgnore()) {
                        ignore.setVisibility(View.VISIBLE);
                    } else {
                        ignore.setVisibility(View.GONE);
                    }
                }
            }

            // The listener captures the position at bind time and reads rooms at that index only
            // when the row is clicked.
            holder.itemView.setOnClickListener(new RoomClickListener(ChattingListFragment.this, position));

        }

        /**
         * Looks up its five child views once, at construction, so binding only sets their content.
         */
        public final class RoomViewHolder extends RecyclerView.ViewHolder {

            public final ImageView badge;

            public final ImageView image;

            public final TextView name;

            public final TextView desc;

            public final ImageView ignore;

            public RoomViewHolder(View itemView) {
                super(itemView);

                View found = itemView.findViewById(R.id.item_my_list_chatting_badge);
                this.badge =  (ImageView)found;
                found = itemView.findViewById(R.id.item_my_list_chatting_img);
                this.image =  (ImageView)found;
                found = itemView.findViewById(R.id.item_my_list_chatting_name);
                this.name =  (TextView)found;
                found = itemView.findViewById(R.id.item_my_list_chatting_desc);
                this.desc =  (TextView)found;
                found = itemView.findViewById(R.id.item_my_list_chatting_ignore);
                this.ignore =  (ImageView)found;
            }

        }

    }

    /**
     * The host activity implements this; onAttach stores it as the delegate.
     */
    public interface ChattingListener {

        /**
         * Either argument is null when rooms is null or has no room at the clicked position.
         */
        void openRoom(Integer opUserSeqId, String roomKey);

        /**
         * Receives the room at the swiped row once the delete dialog is confirmed.
         */
        void deleteRoom(ChatRoom profile);

        void refreshRooms();

    }

    /**
     * Every reader treats null as no rooms. The adapter and both click listeners index into these
     * live results directly.
     */
    public RealmResults<ChatRoom> rooms;

    /**
     * A Kotlin notNull delegate; it holds the adapter created in onActivityCreated.
     */
    public final ReadWriteProperty roomListAdapter = Delegates.INSTANCE.notNull();

    public final ReadWriteProperty delegate = Delegates.INSTANCE.notNull();


    /**
     * Property references passed to the delegates' getValue and setValue calls: index 0 goes with
     * delegate and index 1 with roomListAdapter.
     */
    public static final KProperty<Object>[] properties;
    static {
        KProperty[] props = new KProperty[2];
        MutablePropertyReference1Impl delegateProperty = new MutablePropertyReference1Impl(ChattingListFragment.class, "delegate", "getDelegate()Lcom/dorredor/faceting/myList/fragments/MyListChattingFragment$OnMyListChattingListener;", 0);
        Objects.requireNonNull(Reflection.class);
        props[0] = delegateProperty;
        props[1] = new MutablePropertyReference1Impl(ChattingListFragment.class, "roomListAdapter", "getRoomListAdapter()Lcom/dorredor/faceting/myList/fragments/MyListChattingFragment$ChattingRoomListAdapter;", 0);
        properties = props;
    }

    /**
     * Maps boxed view ids to views found under the current root; only findCachedView fills it.
     */
    public LinkedHashMap viewCache;

}
