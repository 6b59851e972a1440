/*
 * Shows a dialog listing SkuDetails rows and sends the tapped one to a host activity that
 * implements OnNiceBillingListener. onAttach stores the host in a not-null delegate.
 * onActivityCreated creates an empty priceList, builds a NicePriceAdapter and attaches it, a
 * linear layout manager and a divider to the list view found by findCachedView. Binding sets a
 * NicePriceClickListener on each row, which reads the delegate and the holder's adapter position
 * when tapped. The static block that fills delegatedProperties must run before onAttach reads slot
 * 0, which class initialization ensures.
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

public final class NiceBillingFragment extends BaseDialogFragment {
    /**
     * Filled by the static block further down; slot 0 is the key used by onAttach and by
     * NicePriceClickListener.
     */
    public static final KProperty<Object>[] delegatedProperties;
    @NotNull
    public final ReadWriteProperty listenerDelegate = Delegates.INSTANCE.notNull();
    /**
     * findCachedView stores only the list view here, and clearCache empties it.
     */
    public LinkedHashMap viewCache = new LinkedHashMap();
    public NiceBillingFragment.NicePriceAdapter priceListAdapter;
    /**
     * This is null until onActivityCreated runs; the adapter and click listener cast its elements
     * to SkuDetails.
     */
    public ArrayList priceList;

    @Override
    public final void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Nothing is stored when the host lacks the interface, so row taps fail until a listener
        // is set.
        if (context instanceof NiceBillingFragment.OnNiceBillingListener) {
            this.listenerDelegate.setValue(this, NiceBillingFragment.delegatedProperties[0], (NiceBillingFragment.OnNiceBillingListener) context);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nice_billing, container, false);
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This creates a new empty list each time, discarding earlier entries.
        this.priceList = new ArrayList();

        Context contexts = requireActivity();
        this.priceListAdapter = this.new NicePriceAdapter(contexts);
        // findCachedView returns null when there is no root view or no list, and setAdapter then
        // throws NullPointerException.
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.billing_nice_list);
        recyclerView.setAdapter(this.priceListAdapter);
        this.getActivity();
        ((RecyclerView) findCachedView(R.id.billing_nice_list)).setLayoutManager(new LinearLayoutManager(getActivity()));
        ((RecyclerView) findCachedView(R.id.billing_nice_list)).setHasFixedSize(true);
        ((RecyclerView) findCachedView(R.id.billing_nice_list)).addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(this.getActivity(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache means a recreated view is looked up anew instead of reusing views
        // from the destroyed tree.
        this.clearCache();
    }

    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    // Looks up the price list view once and caches it.
    public final View findCachedView(int id) {
        // The list id is used whatever id is passed in.
        View view = (View)this.viewCache.get(R.id.billing_nice_list);
        if (view == null) {
            View root = this.getView();
            // The early returns leave the cache untouched, so a failed lookup is retried on the
            // next call.
            if (root == null) {
                return null;
            }

            View found = root.findViewById(R.id.billing_nice_list);
            if (found == null) {
                return null;
            }

            view = found;
            // The view is cached only after it is found, so later calls skip findViewById. For
            // example, the first call searches and stores the list, and the second returns it
            // straight from the map.
            this.viewCache.put(R.id.billing_nice_list, view);
        }

        return view;
    }

    // Property metadata used by the listener delegate.
    static {
        // There is one slot because the class delegates a single property.
        KProperty[] properties = new KProperty[1];
        // The name and signature only label the property for the delegate's error message when it
        // is read while unset.
        MutablePropertyReference1Impl delegateProperty = new MutablePropertyReference1Impl(NiceBillingFragment.class, "delegate",
                "getDelegate()Lcom/dorredor/faceting/billing/fragments/NiceBillingFragment$OnNiceBillingListener;", 0);
        Objects.requireNonNull(Reflection.class);
        properties[0] = delegateProperty;
        delegatedProperties = properties;
    }

    public interface OnNiceBillingListener {
        /**
         * Receives the SkuDetails from priceList at the tapped row's current adapter position.
         */
        void onProductSelected(@NotNull SkuDetails product);
    }

    /**
     * It is an inner class so that binding and counting read the enclosing fragment's priceList.
     */
    public final class NicePriceAdapter extends RecyclerView.Adapter {
        public final Context context;

        @NotNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            NiceBillingFragment.NicePriceAdapter.NicePriceViewHolder nicePriceViewHolder;
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(this.context).inflate(R.layout.item_billing, parent, false);
            nicePriceViewHolder = this.new NicePriceViewHolder(v);
            return nicePriceViewHolder;
        }

        @Override
        public final void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
            String title = ((SkuDetails) NiceBillingFragment.this.priceList.get(position)).getTitle();
            String desc = ((SkuDetails)NiceBillingFragment.this.priceList.get(position)).getDescription();
            String price = ((SkuDetails)NiceBillingFragment.this.priceList.get(position)).getPrice();
            ((NiceBillingFragment.NicePriceAdapter.NicePriceViewHolder)viewHolder).titleView.setText(title);
            ((NiceBillingFragment.NicePriceAdapter.NicePriceViewHolder)viewHolder).descView.setText(desc);
            ((NiceBillingFragment.NicePriceAdapter.NicePriceViewHolder)viewHolder).priceView.setText(price);
            // A new listener is set on each bind; it keeps the holder so the tap resolves the
            // row's position at that moment.
            viewHolder.itemView.setOnClickListener(new NicePriceClickListener(NiceBillingFragment.this, (NiceBillingFragment.NicePriceAdapter.NicePriceViewHolder)viewHolder));
        }


        @Override
        public final int getItemCount() {
            // This throws NullPointerException if it is called before onActivityCreated sets
            // priceList.
            return NiceBillingFragment.this.priceList.size();
        }

        public NicePriceAdapter(@NotNull Context context) {

            super();
            this.context = context;
        }

        public final class NicePriceViewHolder extends RecyclerView.ViewHolder {
            @NotNull
            public final TextView titleView;
            @NotNull
            public final TextView descView;
            @NotNull
            public final TextView priceView;



            public NicePriceViewHolder(@NotNull View itemView) {
                super(itemView);

                // The results are cast without null checks, so item_billing must contain all three
                // ids or binding fails.
                View view = itemView.findViewById(R.id.item_billing_title);
                this.titleView = (TextView)view;
                view = itemView.findViewById(R.id.item_billing_desc);

                this.descView = (TextView)view;
                view = itemView.findViewById(R.id.item_billing_price);

                this.priceView = (TextView)view;
            }
        }
    }
}
