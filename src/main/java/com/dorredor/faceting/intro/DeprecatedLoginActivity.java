/*
 * Shows a message whose parenthesised text links to the page in helpUrl. It offers two buttons,
 * each of which starts another activity and finishes this one: SignInUpActivity or
 * DraviTiaActivity.
 */
package com.dorredor.faceting.intro;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.signin.EmptyUrlTransformFilter;
import app.signin.LinkMatchFilter;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;
import com.dorredor.faceting.draviTia.DraviTiaActivity;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public final class DeprecatedLoginActivity extends AtLastActivity {
    public LinkedHashMap viewCache;
    /**
     * Base URL that Linkify uses for every match found in the message.
     */
    public final String helpUrl;

    public DeprecatedLoginActivity() {
        super();
        this.viewCache = new LinkedHashMap<>();
        this.helpUrl = "https://support.google.com/plus/answer/9195133?hl=ko&ref_topic=9259565";
    }

    @Override
    public View findCachedView(int viewId) {
        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            if (view != null) {
                this.viewCache.put(viewId, view);
            } else {
                view = null;
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_deprecated);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // In Linkify, the match filter decides whether each match becomes a link. The transform
        // filter turns the match into the text appended to helpUrl.
        Linkify.TransformFilter transformFilter = EmptyUrlTransformFilter.INSTANCE;
        Linkify.MatchFilter matchFilter = LinkMatchFilter.INSTANCE;

        // Text in parentheses becomes a link to the help page
        Pattern helpLinkPattern = Pattern.compile("\\((.*?)\\)");

        Linkify.addLinks((TextView)this.findCachedView(R.id.deprecated_message)
                , helpLinkPattern, this.helpUrl, matchFilter, transformFilter);
    }

    public void onChangeLoginClicked(View view) {
        this.startActivity(new Intent(this, SignInUpActivity.class));
        this.finish();
    }

    public void onSeeLaterClicked(View view) {
        this.startActivity(new Intent(this, DraviTiaActivity.class));
        this.finish();
    }
}
