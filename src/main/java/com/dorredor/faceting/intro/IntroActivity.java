/*
 * Steps the user through intro pages, then opens SignInUpActivity. pageIndex picks the
 * description, and the top and bottom button labels while labels exist for it; all come from
 * string lists built on first use. The top button advances and leaves for sign-in once the index
 * passes 1. The bottom button advances, and on the last description it hides every button and
 * schedules a timer that opens sign-in after three seconds. onDestroy cancels that timer.
 */
package com.dorredor.faceting.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.billing.ClickDispatcher;
import app.melvavex.ClickHandler;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class IntroActivity extends AtLastActivity {
    public LinkedHashMap viewCache;
    /**
     * Created only when the last page is reached. It is null until then, which onDestroy checks.
     */
    public Timer autoSkipTimer;
    /**
     * There are four descriptions but only three label pairs, so the fourth page shows text with
     * its buttons hidden.
     */
    public final Lazy descriptions;
    public final Lazy topButtonTexts;
    public final Lazy bottomButtonTexts;
    /**
     * Index of the page on screen, starting at 0. Both buttons increment it.
     */
    public int pageIndex;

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
        this.setContentView(R.layout.activity_intro);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ((Button)this.findCachedView(R.id.toolbar_text_left))
                .setText(R.string.language);
        ((Button)this.findCachedView(R.id.toolbar_text_right))
                .setText(R.string.skip);

        ((Button)this.findCachedView(R.id.toolbar_text_left))
                .setOnClickListener(new ClickHandler(this, 2));
        ((Button)this.findCachedView(R.id.toolbar_text_right))
                .setOnClickListener(new ClickDispatcher(this, 6));

        // Fills page 0 before any click.
        this.showCurrentPage();
    }

    @Override
    public void onDestroy() {
        if (this.autoSkipTimer != null) {
            this.autoSkipTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * From page 0 this moves to page 1. From page 1 the index becomes 2 and sign-in opens instead
     * of showing page 2.
     */
    public void onTopBtnClick(View view) {
        ++this.pageIndex;
        if (this.pageIndex > 1) {
            this.goToSignIn();
        } else {
            this.showCurrentPage();
        }

    }

    /**
     * There is no upper bound check here. Once the index reaches 3, the buttons are hidden, so no
     * further click can push showCurrentPage past the four descriptions.
     */
    public void onBotBtnClick(View view) {
        ++this.pageIndex;
        this.showCurrentPage();
        // On the last page all buttons are hidden and sign-in opens automatically
        if (this.pageIndex + 1 >= ((ArrayList)this.descriptions.getValue()).size()) {
            ((Button)this.findCachedView(R.id.toolbar_text_left)).setVisibility(View.INVISIBLE);
            ((Button)this.findCachedView(R.id.toolbar_text_right)).setVisibility(View.INVISIBLE);
            ((Button)this.findCachedView(R.id.intro_top_button)).setVisibility(View.INVISIBLE);
            ((Button)this.findCachedView(R.id.intro_bot_button)).setVisibility(View.INVISIBLE);
            if (this.autoSkipTimer == null) {
                this.autoSkipTimer = new Timer();
            }

            if (this.autoSkipTimer != null) {
                // java.util.Timer runs AutoSignInTask on its own background thread after 3000 ms.
                this.autoSkipTimer.schedule((TimerTask)(new AutoSignInTask()), 3000L);
            }

        }
    }

    /**
     * On page 3 no labels exist, so the buttons keep page 2's texts while they are hidden.
     */
    public void showCurrentPage() {
        ((TextView)this.findCachedView(R.id.intro_desc)).setText((CharSequence)((ArrayList)this.descriptions.getValue()).get(this.pageIndex));
        if (this.pageIndex < ((ArrayList)this.topButtonTexts.getValue()).size()) {
            ((Button)this.findCachedView(R.id.intro_top_button)).setText((CharSequence)((ArrayList)this.topButtonTexts.getValue()).get(this.pageIndex));
            ((Button)this.findCachedView(R.id.intro_bot_button)).setText((CharSequence)((ArrayList)this.bottomButtonTexts.getValue()).get(this.pageIndex));
        }

    }

    /**
     * Finishing removes the intro from the back stack, so Back does not return to it.
     */
    public void goToSignIn() {
        this.startActivity(new Intent(this, SignInUpActivity.class));
        this.finish();
    }

    public IntroActivity() {
        super();
        this.viewCache = new LinkedHashMap();

        // Building the list inside invoke defers getString until the Lazy is first read in
        // onCreate. The activity has no resources while its constructor runs.
        final class FirstTextsProvider extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                ArrayList texts = new ArrayList<>();
                texts.add(IntroActivity.this.getString(R.string.intro_first));
                texts.add(IntroActivity.this.getString(R.string.intro_second));
                texts.add(IntroActivity.this.getString(R.string.intro_third));
                texts.add(IntroActivity.this.getString(R.string.intro_fourth));
                return texts;
            }

            FirstTextsProvider() {
                // Lambda is given the function's arity, here 0 arguments.
                super(0);
            }

        }

        this.descriptions = LazyKt.lazy(new FirstTextsProvider());

        final class TopButtonTextsProvider extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                ArrayList texts = new ArrayList<>();
                texts.add(IntroActivity.this.getString(R.string.intro_first_btn_top));
                texts.add(IntroActivity.this.getString(R.string.intro_second_btn_top));
                texts.add(IntroActivity.this.getString(R.string.intro_third_btn_top));
                return texts;
            }

            TopButtonTextsProvider() {
                super(0);
            }

        }

        this.topButtonTexts = LazyKt.lazy(new TopButtonTextsProvider());

        final class BottomButtonTextsProvider extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                ArrayList texts = new ArrayList<>();
                texts.add(IntroActivity.this.getString(R.string.intro_first_btn_bot));
                texts.add(IntroActivity.this.getString(R.string.intro_second_btn_bot));
                texts.add(IntroActivity.this.getString(R.string.intro_third_btn_bot));
                return texts;
            }

            BottomButtonTextsProvider() {
                super(0);
            }

        }

        this.bottomButtonTexts = LazyKt.lazy(new BottomButtonTextsProvider());
    }

    /**
     * Scheduled once the last page shows. It calls goToSignIn from the timer's thread.
     */
    public final class AutoSignInTask extends TimerTask {
        @Override
        public void run() {
            IntroActivity.this.goToSignIn();
        }
    }
}
