/*
 * Wired like the password step: in onAttach the host goes into a Delegates.notNull property if it
 * implements Listener, and the one button gets MultiClickListener with this fragment and 15. This
 * fragment keeps no view cache.
 */
package withdrawal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.BaseDialogFragment;
import app.dravitia.MultiClickListener;
import com.dorredor.faceting.R;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * The first withdrawal step: it tells what deleting the account means, and its button asks the
 * host to start the withdrawal.
 */
public final class WithdrawalFragment extends BaseDialogFragment {
    public static final KProperty<Object>[] delegatedProperties = new KProperty[]{
            new MutablePropertyReference1Impl(WithdrawalFragment.class, "listener", "getListener()Lwithdrawal/WithdrawalFragment$Listener;", 0)};

    public final ReadWriteProperty listenerDelegate = Delegates.INSTANCE.notNull();

    public interface Listener {
        void startWithdrawal();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            // If the host does not implement Listener, the property stays unset, and any read of
            // it throws IllegalStateException.
            listenerDelegate.setValue(this, delegatedProperties[0], context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdrawal, container, false);
        // The click goes through MultiClickListener, not straight to startWithdrawal.
        view.findViewById(R.id.withdrawal_start).setOnClickListener(new MultiClickListener(this, 15));
        return view;
    }
}
