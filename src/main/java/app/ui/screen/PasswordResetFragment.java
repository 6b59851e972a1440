/*
 * Dialog fragment for password reset. It inflates its layout and, once the activity is created,
 * wires the reset button to a click handler given this fragment and the number 7. Views are read
 * through an id-keyed cache that onDestroyView empties. The host context is stored as listener
 * only when it implements PasswordResetListener; otherwise listener stays null.
 */
package app.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorredor.faceting.R;

import java.util.LinkedHashMap;

import api.BaseDialogFragment;
import app.billing.ClickDispatcher;

public final class PasswordResetFragment extends BaseDialogFragment {
   public PasswordResetFragment.PasswordResetListener listener;
   public LinkedHashMap viewCache;

   public PasswordResetFragment() {
      this.viewCache = new LinkedHashMap();
   }

   @Override
   public void clearCache() {
      this.viewCache.clear();
   }

   // Looks a view up once and keeps it by id.
   public final View findCachedView(int id) {
      LinkedHashMap viewCache = this.viewCache;
      // A hit returns the cached view. A miss with no view tree yet, or with an id absent from it,
      // returns null and stores nothing.
      View view = (View) viewCache.get(id);
      if (view == null) {
         View rootView = getView();
         if (rootView != null) {
            view = rootView.findViewById(id);
            if (view != null) {
               viewCache.put(id, view);
               return view;
            }
         }
         view = null;
      }
      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The layout must hold this id as a Button, since the result is cast and used without a null
      // check.
      Button resetButton = (Button)this.findCachedView(R.id.password_reset_button);
      resetButton.setOnClickListener(new ClickDispatcher(this, 7));
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof PasswordResetFragment.PasswordResetListener) {
         this.listener = (PasswordResetFragment.PasswordResetListener)context;
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_password_reset, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   public static interface PasswordResetListener {
      void onResetRequested(String email);
   }
}
