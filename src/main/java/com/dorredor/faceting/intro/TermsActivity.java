/*
 * Shows the privacy and service agreements in two WebViews, loaded from bundled HTML assets chosen
 * by the stored app language. getLocaleCode supplies the language part of the file name, and
 * buildAgreementAssetPath adds the prefix and the .html suffix. onCreate loads both pages once,
 * when the activity is created.
 */
package com.dorredor.faceting.intro;

import androidx.appcompat.app.ActionBar;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import java.util.LinkedHashMap;

public final class TermsActivity extends AtLastActivity {
    public LinkedHashMap _$_findViewCache;

    public TermsActivity() {
        super();
        _$_findViewCache = new LinkedHashMap<>();
    }

    /**
     * true gives the agreement-info- prefix and false gives agreement-service-; with language ko,
     * true yields agreement-info-kr.html.
     */
    public final String buildAgreementAssetPath(boolean privacyPolicy) {
        StringBuilder stringBuilder;
        if (privacyPolicy) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("agreement-info-");
        } else if (privacyPolicy) {
            throw new NoWhenBranchMatchedException();
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("agreement-service-");
        }
        stringBuilder.append(getLocaleCode());
        stringBuilder.append(".html");
        return stringBuilder.toString();
    }

    /**
     * Reads the stored language, with en as the default, and converts it to the code used in asset
     * file names.
     */
    public final String getLocaleCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("AtLast", 0);
        String language = sharedPreferences.getString("Locale.Helper.Selected.Language", "en");
        String country = sharedPreferences.getString("Locale.Helper.Selected.Country", "US");
        language = (String) new Pair<>(language, country).getFirst();
        if (language == null) {
            language = "en";
        }
        // Asset file names use "kr" and "id" for Korean and Indonesian
        if (language.equals("ko")) {
            return "kr";
        }
        // Other languages pass through unchanged, so en gives en.
        return language.equals("in") ? "id" : language;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_terms);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        ((TextView) _$_findCachedViewById(R.id.toolbar_text_title)).setText(getString(R.string.terms_title));
        ((WebView) _$_findCachedViewById(R.id.terms_privacy_content)).loadUrl("file:///android_asset/" + buildAgreementAssetPath(true));
        ((WebView) _$_findCachedViewById(R.id.terms_use_content)).loadUrl("file:///android_asset/" + buildAgreementAssetPath(false));
    }

    /**
     * Cache-first view lookup; only views that were found are cached, so a missing id returns null
     * each time.
     */
    @Override
    public final View _$_findCachedViewById(int viewId) {
        LinkedHashMap viewCache = this._$_findViewCache;
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            if (view != null) {
                viewCache.put(viewId, view);
            } else {
                view = null;
            }
        }
        return view;
    }
}
