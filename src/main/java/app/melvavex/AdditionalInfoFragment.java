/*
 * Shows a dialog step where the user writes an about text and a job, with a live counter of the
 * bytes left out of 700. onActivityCreated wires up the counter watcher, a UTF-8 byte filter and
 * the next button. That button's DialogClickListener kind 0 reads both fields, builds a UserInfo
 * and hands it to the listener picked up in onAttach. Views are looked up through a cache that is
 * emptied whenever the view hierarchy is destroyed.
 */
package app.melvavex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.BaseDialogFragment;
import app.listeners.UserInfo;
import input.ByteLimitFilter;

import com.dorredor.faceting.R;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

public final class AdditionalInfoFragment extends BaseDialogFragment {
   public static final int REQUEST_CODE = 0;
   public AdditionalInfoFragment.AdditionalInfoListener listener;
   /**
    * Maps view ids to views found in the current layout; entries stay valid only until
    * onDestroyView clears them.
    */
   public LinkedHashMap viewCache = new LinkedHashMap<>();

   @Override
   public final void clearCache() {
      this.viewCache.clear();
   }

   public final View findViewCached(int resId) {
      LinkedHashMap<Integer, View> cache = this.viewCache;
      // Only hits are stored: a missing id is looked up again on every call, and before
      // onCreateView or after the view is gone the result is null.
      View cachedView = (View)cache.get(resId);

      View found;
      if (cachedView == null) {
         View root = this.getView();
         if (root != null) {
            found = root.findViewById(resId);
            if (found != null) {
               cachedView = found;
               cache.put(resId, found);
            } else {
               cachedView = found;
            }
         } else {
            cachedView = null;
         }
      }

      found = cachedView;
      return found;
   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      TextView lengthView = (TextView)this.findViewCached(R.id.additional_info_about_length);
      // Shows the full budget before any typing; after that, ByteCountWatcher rewrites this text
      // on each edit.
      String lengthText = String.format("%d Bytes", 700);
      lengthView.setText(lengthText);
      EditText editText = (EditText)this.findViewCached(R.id.additional_info_about_text);
      // The watcher encodes with UTF-8, the same charset given to the filter below, so the
      // counter and the filter measure the same bytes.
      editText.addTextChangedListener(new ByteCountWatcher(this, editText));
      ByteLimitFilter[] filters = new ByteLimitFilter[1];
      Context context = this.requireContext();
      Charset charset = kotlin.text.Charsets.UTF_8;
      filters[0] = new ByteLimitFilter(context, charset);
      editText.setFilters(filters);
      ((Button)this.findViewCached(R.id.additional_info_next)).setOnClickListener(new DialogClickListener(this, 0));
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // The host is used as the listener only if it implements the interface; otherwise listener
      // stays null and submissions are ignored.
      if (context instanceof AdditionalInfoFragment.AdditionalInfoListener) {
         this.listener = (AdditionalInfoFragment.AdditionalInfoListener)context;
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_additional_info, container, false);
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // Clearing here stops the cache from returning views of a destroyed layout when the
      // fragment's view is created again.
      this.viewCache.clear();
   }

   public interface AdditionalInfoListener {
      void onAdditionalInfoSubmitted(UserInfo userInfo);
   }
}
