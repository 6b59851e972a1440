/*
 * Sends the SkuDetails of a tapped DraviTia row to the host listener held in the fragment's
 * delegate. It reads the holder's adapter position only when the tap happens, so a recycled or
 * moved row maps to the item it currently shows.
 */
package billing;

import android.view.View;

import com.android.billingclient.api.SkuDetails;

public final class DraviTiaPriceClickListener implements View.OnClickListener {
    public final DraviTiaBillingFragment fragment;
    public final DraviTiaBillingFragment.DraviTiaPriceAdapter.DraviTiaPriceViewHolder holder;

    /**
     * getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter has pending
     * changes, and priceList.get then throws IndexOutOfBoundsException.
     */
    @Override
    public final void onClick(View view) {
        ((DraviTiaBillingFragment.OnDraviTiaBillingListener) this.fragment.listenerDelegate.getValue(fragment, DraviTiaBillingFragment.delegatedProperties[0])).onProductSelected3((SkuDetails) this.fragment.priceList.get(this.holder.getAdapterPosition()));
    }

    public DraviTiaPriceClickListener(DraviTiaBillingFragment fragment, DraviTiaBillingFragment.DraviTiaPriceAdapter.DraviTiaPriceViewHolder holder) {
        super();
        this.fragment = fragment;
        this.holder = holder;
    }
}
