/*
 * Handles a row tap by branching on kind, which is fixed at construction, and casting target and
 * argument to the types that branch expects. Kind 0 takes a MatchBillingFragment and one of its
 * row holders, and sends the SkuDetails at the holder's current adapter position to the listener
 * stored in the fragment's delegate. Any other kind takes a JSON object and a MyListLikeFragment,
 * reads userseqid from the JSON, and has the fragment's delegate handle the like and then refresh.
 */
package billing;

import mylist.MyListLikeFragment;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

public final class DispatchClickListener implements android.view.View.OnClickListener {
	@Override
	public final void onClick(android.view.View view) {
		// If kind does not match the objects passed to the constructor, the cast fails with
		// ClassCastException when the row is tapped, not when the listener is built.
		switch(kind) {
		case 0: {
			MatchBillingFragment fragment = (MatchBillingFragment) target;
			MatchBillingFragment.MatchPriceAdapter.MatchPriceViewHolder holder =
					(MatchBillingFragment.MatchPriceAdapter.MatchPriceViewHolder) argument;
			((MatchBillingFragment.OnMatchBillingListener) fragment.listenerDelegate.getValue(fragment, MatchBillingFragment.delegatedProperties[0]))
					.onProductSelected2((SkuDetails) fragment.priceList.get(holder.getAdapterPosition()));
			break;
		}
		default:
			onClick((org.json.JSONObject)target, (mylist.MyListLikeFragment)argument);
		}
	}

	public DispatchClickListener(java.lang.Object target, java.lang.Object argument, int kind) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	private void onClick(JSONObject rJson, MyListLikeFragment fragment) {
		try {
			// getInt throws JSONException when userseqid is absent or not numeric; the catch below
			// passes it on as an unchecked throw.
			int userseqid = rJson.getInt("userseqid");
			fragment.getDelegate().onLikeItemClicked(userseqid);
			// The calls run in a fixed order: report the tapped id, show the content, then ask for
			// a refresh.
			fragment.showContent();
			fragment.getDelegate().onLikeRefreshRequested();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so this cast never fails at run time and the original throwable propagates
		// unchanged; callers write throw rethrow(...) only so that the statement ends in a throw.
		throw (T) thrown;
	}

	public final java.lang.Object target;

	public final java.lang.Object argument;

	public final int kind;
}
