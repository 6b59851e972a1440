/*
 * Dialog fragment that lists board notices in a RecyclerView. When its activity is created it
 * builds the adapter, clears boards and requests notices from NoticeList on the io scheduler,
 * handing results to a TaskHandler on the main thread. The adapter renders each BoardItem in
 * boards with labels for recent, type 1 and type 2 posts, and a click passes the item to the
 * OnBoardListListener stored in onAttach. The adapter and the listener live in notNull delegates
 * keyed by the property references in delegatedProperties.
 */
package board;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import kotlin.reflect.KProperty;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiEndpoint;
import api.BaseDialogFragment;
import api.ChattingApi;
import api.HttpMethod;

import app.transport.TaskHandler;

import com.dorredor.faceting.R;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import model.BoardItem;


public final class BoardListFragment extends BaseDialogFragment {
    /**
     * Property references passed to the notNull delegates: index 0 for the adapter holder and
     * index 1 for the listener holder; BoardClickListener also reads index 1.
     */
    public static final KProperty<Object>[] delegatedProperties;

    static {
        KProperty[] properties = new KProperty[2];
        MutablePropertyReference1Impl boardAdapterProperty = new MutablePropertyReference1Impl(BoardListFragment.class, "boardAdapter", "getBoardAdapter()Lcom/dorredor/faceting/board/fragment/BoardListFragment$BoardListAdapter;", 0);
        Objects.requireNonNull(Reflection.class);
        properties[0] = boardAdapterProperty;
        MutablePropertyReference1Impl delegateProperty = new MutablePropertyReference1Impl(BoardListFragment.class, "delegate", "getDelegate()Lcom/dorredor/faceting/board/fragment/BoardListFragment$OnBoardListListener;", 0);
        properties[1] = delegateProperty;
        delegatedProperties = properties;
    }

    public interface OnBoardListListener {
        void onBoardSelected(BoardItem boardItem);
    }

    public LinkedHashMap viewCache = new LinkedHashMap<>();
    public final int requestCount = 10;
    /**
     * boards is a fragment field, so it outlives onDestroyView; the adapter reads it directly for
     * its count and for binding.
     */
    public ArrayList boards = new ArrayList<>();
    /**
     * Both holders throw on a read before a value has been set.
     */
    public final ReadWriteProperty boardAdapterHolder = Delegates.INSTANCE.notNull();
    public final ReadWriteProperty listenerHolder = Delegates.INSTANCE.notNull();
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    // Only the board list is ever looked up, so it is cached whatever id is passed.
    public final View findCachedViewById(int id) {
        LinkedHashMap cache = this.viewCache;
        Integer key = Integer.valueOf(R.id.board_list);
        View view = (View) cache.get(key);
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(R.id.board_list);
                if (view != null) {
                    cache.put(key, view);
                }
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_board_list, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // requireActivity throws if the fragment is not attached, so the adapter always gets a
        // non-null context.
        FragmentActivity host = requireActivity();
        BoardListAdapter boardAdapter = new BoardListAdapter(host);
        ReadWriteProperty adapterHolder = this.boardAdapterHolder;
        KProperty<Object>[] properties = delegatedProperties;
        // The adapter is stored before it is read back, since reading an unset notNull delegate
        // throws.
        adapterHolder.setValue(this, properties[0], boardAdapter);
        ((RecyclerView) findCachedViewById(R.id.board_list)).setAdapter((BoardListAdapter) this.boardAdapterHolder.getValue(this, properties[0]));
        RecyclerView boardList = (RecyclerView) findCachedViewById(R.id.board_list);
        // Each findCachedViewById call here returns the same cached RecyclerView after the first
        // lookup.
        boardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView board_list = (RecyclerView) findCachedViewById(R.id.board_list);
        FragmentActivity activity = getActivity();
        board_list.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(activity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
        // Clearing boards drops items kept from an earlier view of this fragment before new
        // results arrive.
        this.boards.clear();
        ContentValues contentValues = new ContentValues();
        contentValues.put("postid", Integer.valueOf(0));
        // With requestCount at 10 the request carries postid 0 and request_cnt 10.
        contentValues.put("request_cnt", Integer.valueOf(this.requestCount));
        // The subscription is added to disposables so that onDestroy can release it with dispose().
        this.disposables.add(ChattingApi.Companion.createRequest(getActivity(), ApiEndpoint.NoticeList, HttpMethod.GET, contentValues)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TaskHandler(this, 7)));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing OnBoardListListener is stored; otherwise the listener stays
        // unset and a click on a board throws when it reads it.
        if (context instanceof OnBoardListListener) {
            this.listenerHolder.setValue(this, delegatedProperties[1], (OnBoardListListener) context);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        this.disposables.dispose();
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so they are dropped and looked up
        // again for the next view.
        clearCache();
    }

    /**
     * Adapter over the outer fragment's boards list; it reads the list in place, so changes to
     * boards show once the adapter is notified.
     */
    public final class BoardListAdapter extends RecyclerView.Adapter {
        public final Context context;

        public BoardListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getItemCount() {
            return BoardListFragment.this.boards.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_board, parent, false);
            BoardListFragment boardListFragment = BoardListFragment.this;
            return boardListFragment.new BoardViewHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                BoardViewHolder boardViewHolder = (BoardViewHolder) holder;
                BoardItem boardItem = (BoardItem) BoardListFragment.this.boards.get(position);
                int type = boardItem.type;
                String title = boardItem.title;
                // The date must match yyyy.MM.dd HH:mm in the default locale; a mismatch throws
                // ParseException, which is rethrown unchecked and fails the bind.
                String date = boardItem.date;
                View newLabel = boardViewHolder.newLabel;
                BoardListFragment boardListFragment = BoardListFragment.this;
                Objects.requireNonNull(boardListFragment);
                // The difference in milliseconds divided by 86400000 gives whole days, truncated:
                // a post 3 days 23 hours old gives 3 and is VISIBLE (0), one 4 days old gives 4
                // and is GONE (8); abs lets a date in the near future show the label too.
                Date postDate = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).parse(date);
                // Posts at most three days old get the "new" label.
                newLabel.setVisibility(Math.abs((new Date().getTime() - postDate.getTime()) / 86400000) <= 3L ? 0 : 8);
                // Type 1 shows only the noti label, type 2 only the faq label, and any other type
                // neither.
                boardViewHolder.notiLabel.setVisibility(type == 1 ? 0 : 8);
                boardViewHolder.faqLabel.setVisibility(type == 2 ? 0 : 8);
                boardViewHolder.titleLabel.setText(title);
                View itemView = boardViewHolder.itemView;
                // The position captured here is used on click to fetch the item from boards, so
                // the list must still hold that index then.
                itemView.setOnClickListener(new BoardClickListener(BoardListFragment.this, position, 0));
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions such as a failed date parse without declaring them.
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Holds the four label views of one item_board row so binding does not search the layout
     * again; each id must be a TextView there or the cast throws.
     */
    public final class BoardViewHolder extends RecyclerView.ViewHolder {
        public final TextView newLabel;
        public final TextView notiLabel;
        public final TextView faqLabel;
        public final TextView titleLabel;

        public BoardViewHolder(View view) {
            super(view);
            View newLabelView = view.findViewById(R.id.item_board_new);
            this.newLabel = (TextView) newLabelView;
            View notiLabelView = view.findViewById(R.id.item_board_noti);
            this.notiLabel = (TextView) notiLabelView;
            View faqLabelView = view.findViewById(R.id.item_board_faq);
            this.faqLabel = (TextView) faqLabelView;
            View titleLabelView = view.findViewById(R.id.item_board_title);
            this.titleLabel = (TextView) titleLabelView;
        }
    }
}
