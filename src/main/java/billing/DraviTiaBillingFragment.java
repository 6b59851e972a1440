/*
 * Shows a dialog that lists SkuDetails rows with title, description and price, and sends a tapped
 * row to the host activity. onAttach stores the host in a not-null delegate when it implements
 * OnDraviTiaBillingListener. onActivityCreated creates an empty priceList and wires the adapter,
 * layout manager and divider onto the list view. Each bound row gets a DraviTiaPriceClickListener,
 * which reads the delegate and the holder's position only when the row is tapped. findCachedView
 * remembers the list view until onDestroyView clears the cache, and the list shows no rows until
 * entries are added to priceList and the adapter is notified.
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

/**
 * Dialog listing purchasable products; tapping a row reports its SkuDetails to the host activity
 * through OnDraviTiaBillingListener.
 */
public final class DraviTiaBillingFragment extends BaseDialogFragment {

  /**
   * Entry 0 is the key that onAttach and DraviTiaPriceClickListener both pass when reaching the
   * listener, so it must stay at that slot.
   */
  public static final KProperty<Object>[] delegatedProperties;

  // Property metadata used by the listener delegate.
  static {
    // There is one slot because the class delegates a single property.
    KProperty[] properties = new KProperty[1];
    // The name and signature only label the property for the delegate, which uses that name in the
    // error it throws when the property is read while unset.
    MutablePropertyReference1Impl delegateProperty = new MutablePropertyReference1Impl(DraviTiaBillingFragment.class, "delegate",
        "getDelegate()Lcom/dorredor/faceting/billing/fragments/DraviTiaBillingFragment$OnDraviTiaBillingListener;", 0);
    Objects.requireNonNull(Reflection.class);
    properties[0] = delegateProperty;
    delegatedProperties = properties;
  }

  /**
   * Holds the host listener; reading it before onAttach has stored one throws
   * IllegalStateException.
   */
  @NotNull
  public final ReadWriteProperty listenerDelegate = Delegates.INSTANCE.notNull();

  /**
   * Keyed by view id. findCachedView stores only the list view here, and clearCache empties the
   * map when the view is destroyed.
   */
  public LinkedHashMap viewCache = new LinkedHashMap<>();

  public DraviTiaPriceAdapter priceListAdapter;

  /**
   * Holds SkuDetails as raw objects, so the adapter and the click listener cast each element. It
   * stays null until onActivityCreated, so the adapter must not be asked for items before then.
   */
  public ArrayList priceList;

  public interface OnDraviTiaBillingListener {
    /* callbacks from the fragment class to the activity can be defined here */
    void onProductSelected3(SkuDetails product);
  }

  /**
   * It is an inner class, not a static one, so it can read the fragment's priceList directly.
   */
  public final class DraviTiaPriceAdapter extends RecyclerView.Adapter {

    public final Context context;

    public DraviTiaPriceAdapter(@NotNull Context context) {
      this.context = context;
    }

    @NotNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      DraviTiaPriceViewHolder draviTiaPriceViewHolder;

      // attachToRoot is false because the RecyclerView attaches the row itself.
      View v = LayoutInflater.from(context).inflate(R.layout.item_billing, parent, false);
      draviTiaPriceViewHolder = new DraviTiaPriceViewHolder(v);
      return draviTiaPriceViewHolder;
    }

    @Override
    public final void onBindViewHolder(
        @NotNull RecyclerView.ViewHolder holder,
        int position) {
      // RecyclerView passes a position from 0 to getItemCount() - 1, so get cannot go out of range
      // here.
      String title = ((SkuDetails) priceList.get(position)).getTitle();
      String desc = ((SkuDetails) priceList.get(position)).getDescription();
      String price = ((SkuDetails) priceList.get(position)).getPrice();

      ((DraviTiaPriceViewHolder)holder).titleView.setText(title);
      ((DraviTiaPriceViewHolder)holder).descView.setText(desc);
      ((DraviTiaPriceViewHolder)holder).priceView.setText(price);
      // A new listener is set on every bind. It keeps the holder rather than the position, so a
      // tap resolves whatever row the holder shows at that moment.
      holder.itemView.setOnClickListener(
          new DraviTiaPriceClickListener(DraviTiaBillingFragment.this,
              (DraviTiaPriceViewHolder)holder));
    }

    @Override
    public final int getItemCount() {
      return priceList.size();
    }

    public final class DraviTiaPriceViewHolder extends RecyclerView.ViewHolder {
      public final TextView titleView;
      public final TextView descView;
      public final TextView priceView;

      public DraviTiaPriceViewHolder(View itemView) {
        super(itemView);

        // The three views are looked up once per holder and reused on every bind; item_billing
        // must contain all three ids or setText fails during binding.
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

    // When the host does not implement the interface, nothing is stored and the first row tap
    // throws IllegalStateException.
    if(context instanceof OnDraviTiaBillingListener) {
      listenerDelegate.setValue(this, delegatedProperties[0], (OnDraviTiaBillingListener)context);
    }
  }

  @Nullable
  @Override
  public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_dating_pool_billing, container, false);
  }

  @Override
  public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Each run replaces the list with a new empty one, dropping any earlier entries.
    priceList = new ArrayList<SkuDetails>();

    Context context = requireActivity();

    priceListAdapter = new DraviTiaPriceAdapter(context);
    // findCachedView returns null when there is no root view or no list in it, so the list must
    // exist at this point or setAdapter throws NullPointerException.
    RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.billing_dating_pool_list) ;
    recyclerView.setAdapter(priceListAdapter);
    // use a linear layout manager
    ((RecyclerView) findCachedView(R.id.billing_dating_pool_list))
        .setLayoutManager(new LinearLayoutManager(getActivity()));
    ((RecyclerView) findCachedView(R.id.billing_dating_pool_list)).setHasFixedSize(true);
    ((RecyclerView) findCachedView(R.id.billing_dating_pool_list)).addItemDecoration(
        new androidx.recyclerview.widget.DividerItemDecoration(getActivity(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));

  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // The cached views belong to the view tree being destroyed, so the cache is emptied to force a
    // fresh lookup after the view is recreated.
    clearCache();
  }
  @Override
  public final void clearCache() {
    viewCache.clear();
  }
  // Looks up the price list view once and caches it.
  public final View findCachedView(int id) {
    // The list id is used whatever id is passed. For example, the first call finds and stores the
    // list, and later calls return the stored view without searching again.
    View view = (View) viewCache.get(R.id.billing_dating_pool_list);
    if (view == null) {
      View root = getView();
      if (root != null) {
        View list = root.findViewById(R.id.billing_dating_pool_list);
        if (list != null) {
          viewCache.put(R.id.billing_dating_pool_list, list);
          return list;
        }
      }
      view = null;
    }
    return view;
  }
}
