/*
 * Sends the SkuDetails of a tapped row in NiceBillingFragment to the host listener held in that
 * fragment's delegate. It resolves the row through the holder's adapter position at tap time, so a
 * recycled holder points to the item it currently shows.
 */
package billing;

import android.view.View;

import com.android.billingclient.api.SkuDetails;

public final class NicePriceClickListener implements View.OnClickListener {
    public final NiceBillingFragment fragment;
    public final NiceBillingFragment.NicePriceAdapter.NicePriceViewHolder holder;

    /**
     * A position of RecyclerView.NO_POSITION (-1), reported while updates are pending, makes
     * priceList.get throw IndexOutOfBoundsException.
     */
    @Override
    public final void onClick(View view) {
        ((NiceBillingFragment.OnNiceBillingListener) this.fragment.listenerDelegate.getValue(fragment, NiceBillingFragment.delegatedProperties[0])).onProductSelected((SkuDetails) this.fragment.priceList.get(this.holder.getAdapterPosition()));
    }

    public NicePriceClickListener(NiceBillingFragment fragment, NiceBillingFragment.NicePriceAdapter.NicePriceViewHolder holder) {
        super();
        this.fragment = fragment;
        this.holder = holder;
    }
}
