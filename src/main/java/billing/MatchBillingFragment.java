/*
 * Shows a dialog listing SkuDetails rows and hands a tapped row to a host activity that implements
 * OnMatchBillingListener. The flow matches the other billing dialogs: onAttach fills the not-null
 * listener delegate, onActivityCreated creates an empty priceList and configures the list view
 * through findCachedView, and binding attaches a click handler to each row. The click handler here
 * is a DispatchClickListener with kind 0, which casts its target back to this class and its
 * argument to MatchPriceViewHolder. Because of that cast, any change to these nested types has to
 * be mirrored there.
 */
package billing;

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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.dorredor.faceting.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import api.BaseDialogFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MatchBillingFragment extends BaseDialogFragment {

  public static final KProperty<Object>[] delegatedProperties;

  // Property metadata used by the listener delegate.
  static {
    // There is one slot because the class delegates a single property; onAttach and
    // DispatchClickListener both read index 0.
    KProperty[] properties = new KProperty[1];
    // This only labels the delegated property, so the delegate can name it in the error it throws
    // when read while unset.
    MutablePropertyReference1Impl delegateProperty = new MutablePropertyReference1Impl(MatchBillingFragment.class, "delegate",
        "getDelegate()Lcom/dorredor/faceting/billing/fragments/MatchBillingFragment$OnMatchBillingListener;", 0);
    Objects.requireNonNull(Reflection.class);
    properties[0] = delegateProperty;
    delegatedProperties = properties;
  }

  /**
   * Holds the host listener once onAttach has found one; reading it before then throws
   * IllegalStateException.
   */
  @NotNull
  public final ReadWriteProperty listenerDelegate = Delegates.INSTANCE.notNull();

  /**
   * findCachedView fills this with the list view only, and onDestroyView empties it.
   */
  public LinkedHashMap viewCache = new LinkedHashMap<>();

  public MatchPriceAdapter priceListAdapter;

  /**
   * Null until onActivityCreated. Elements are cast to SkuDetails when bound and when tapped.
   */
  public ArrayList priceList;

  public interface OnMatchBillingListener {
    /* callbacks from the fragment class to the activity can be defined here */
    void onProductSelected2(SkuDetails product);
  }

  /**
   * It is an inner class so that binding and item counting read the enclosing fragment's
   * priceList.
   */
  public final class MatchPriceAdapter extends RecyclerView.Adapter {

    public final Context context;

    public MatchPriceAdapter(@NotNull Context context) {
      this.context = context;
    }

    @NotNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      MatchPriceViewHolder matchPriceViewHolder;

      // attachToRoot is false because RecyclerView adds the row view itself.
      View v = LayoutInflater.from(context).inflate(R.layout.item_billing, parent, false);
      matchPriceViewHolder = new MatchPriceViewHolder(v);
      return matchPriceViewHolder;
    }

    @Override
    public final void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
      String title = ((SkuDetails) priceList.get(position)).getTitle();
      String desc = ((SkuDetails) priceList.get(position)).getDescription();
      String price = ((SkuDetails) priceList.get(position)).getPrice();

      ((MatchPriceViewHolder)holder).titleView.setText(title);
      ((MatchPriceViewHolder)holder).descView.setText(desc);
      ((MatchPriceViewHolder)holder).priceView.setText(price);
      // Kind 0 selects the branch of DispatchClickListener that reports the SkuDetails at the
      // holder's current position to OnMatchBillingListener.
      holder.itemView.setOnClickListener(
              new DispatchClickListener(MatchBillingFragment.this, (MatchPriceViewHolder)holder, 0));
    }

    @Override
    public final int getItemCount() {
      // This throws NullPointerException if it is called before onActivityCreated has created
      // priceList.
      return priceList.size();
    }

    public final class MatchPriceViewHolder extends RecyclerView.ViewHolder {
      public final TextView titleView;
      public final TextView descView;
      public final TextView priceView;

      public MatchPriceViewHolder(View itemView) {
        super(itemView);

        // The ids must exist in item_billing, because the bound values are set on these views
        // without null checks.
        titleView = itemView.findViewById(R.id.item_billing_title);
        descView = itemView.findViewById(R.id.item_billing_desc);
        priceView = itemView.findViewById(R.id.item_billing_price);
      }
    }

  }

  /// callback pass to the host activity
  @Override
  public final void onAttach(@NotNull Context context) {
    super.onAttach(context);

    // A host that does not implement the interface leaves the delegate unset, and the first row
    // tap then fails.
    if(context instanceof OnMatchBillingListener) {
      listenerDelegate.setValue(this, delegatedProperties[0], (OnMatchBillingListener)context);
    }
  }

  @Nullable
  @Override
  public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_match_billing, container, false);
  }

  @Override
  public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Each run replaces the list with a new empty one.
    priceList = new ArrayList<SkuDetails>();

    Context context = requireActivity();

    priceListAdapter = new MatchPriceAdapter(context);
    // The result is cast and used directly, so a missing root view or list id causes a
    // NullPointerException here.
    RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.billing_match_list) ;
    recyclerView.setAdapter(priceListAdapter);
    // use a linear layout manager
    ((RecyclerView) findCachedView(R.id.billing_match_list))
        .setLayoutManager(new LinearLayoutManager(getActivity()));
    ((RecyclerView) findCachedView(R.id.billing_match_list)).setHasFixedSize(true);
    ((RecyclerView) findCachedView(R.id.billing_match_list)).addItemDecoration(
        new androidx.recyclerview.widget.DividerItemDecoration(getActivity(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));

  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // The cache is cleared so that a recreated view is not served with stale references.
    clearCache();
  }
  @Override
  public final void clearCache() {
    viewCache.clear();
  }
  // Looks up the price list view once and caches it.
  public final View findCachedView(int id) {
    // Only the list id is read and stored, whatever id the caller passes; a null result is not
    // cached, so the next call tries the lookup again.
    View view = (View) viewCache.get(R.id.billing_match_list);
    if (view == null) {
      View root = getView();
      if (root != null) {
        View list = root.findViewById(R.id.billing_match_list);
        if (list != null) {
          viewCache.put(R.id.billing_match_list, list);
          return list;
        }
      }
      view = null;
    }
    return view;
  }
}
