/*
 * The listener is kept through Kotlin's Delegates.notNull: listenerDelegate holds the host, and
 * delegatedProperties supplies the property reference that its calls take. The host is stored in
 * onAttach only when it implements Listener. The confirm button is wired to DialogClickListener
 * with this fragment and 12. findViewCached remembers view lookups for the current view hierarchy.
 */
package withdrawal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.BaseDialogFragment;
import app.melvavex.DialogClickListener;
import com.dorredor.faceting.R;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * The password check of an e-mail account's withdrawal: the typed password goes to the host.
 */
public final class PasswordConfirmFragment extends BaseDialogFragment {
    public static final KProperty<Object>[] delegatedProperties = new KProperty[]{
            new MutablePropertyReference1Impl(PasswordConfirmFragment.class, "listener", "getListener()Lwithdrawal/PasswordConfirmFragment$Listener;", 0)};

    /**
     * Reading the value before it has been set throws IllegalStateException, so with a host that
     * is not a Listener, every read fails.
     */
    public final ReadWriteProperty listenerDelegate = Delegates.INSTANCE.notNull();
    private final LinkedHashMap<Integer, View> viewCache = new LinkedHashMap<>();

    public interface Listener {
        void onPasswordConfirmed(String password);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            listenerDelegate.setValue(this, delegatedProperties[0], context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_confirm, container, false);
        view.findViewById(R.id.withdrawal_confirm).setOnClickListener(new DialogClickListener(this, 12));
        return view;
    }

    public View findViewCached(int id) {
        View view = viewCache.get(id);
        // A cache hit returns at once. A miss searches the current view and stores the answer,
        // even null, and a stored null is looked up again next time because it counts as a miss.
        // With no view, nothing is cached.
        if (view == null && getView() != null) {
            view = getView().findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing on onDestroyView drops views of the old hierarchy, so a recreated view is
        // searched afresh instead of being answered with detached views.
        viewCache.clear();
    }
}
