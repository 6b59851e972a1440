/*
 * Shows a deck of profiles, taken from the JSON array passed under the "draviTiaList" argument,
 * one card at a time, and moves through the deck as the user reacts. showCurrentProfile fills the
 * front card, tags, avatar and match rate from profiles[profileIndex]. It also preloads the next
 * image on the back card and reports the deck's pending user ids to the host listener. Reactions
 * come from animateLike or from drags handled by DraviTiaSwipeListener, which reads and writes
 * this fragment's public touch, velocity and swipe fields. animateLike's animation ends in
 * advanceProfile, which reports the reaction, steps the index or empties the deck, and resets the
 * card visuals.
 */
package app.melvavex;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import androidx.core.content.ContextCompat;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dorredor.faceting.R;

import api.BaseDialogFragment;
import api.MatchReaction;
import app.billing.ClickDispatcher;
import app.dravitia.MultiClickListener;

public final class DraviTiaFragment extends BaseDialogFragment {

    /**
     * Holds the single property reference that getDelegate and onAttach pass to delegate$delegate;
     * the static block fills it.
     */
    public static final KProperty<Object>[] delegateProperties;

    public static final Companion Companion;

    /**
     * Time in milliseconds of the last accepted animateLike call; 0 means none yet, and
     * animateLike always accepts a call in that case.
     */
    public long lastActionTime;
    /**
     * Index into profiles of the card being shown; reset to 0 when the deck empties.
     */
    public int profileIndex;
    /**
     * Shared with DraviTiaSwipeListener: obtained or cleared on ACTION_DOWN, fed on each move,
     * then recycled and set to null on release.
     */
    public VelocityTracker velocityTracker;
    /**
     * Both set on ACTION_DOWN by DraviTiaSwipeListener: touchOffsetX is the card's x minus the
     * finger's raw x, so rawX + touchOffsetX keeps the grabbed point under the finger, and
     * touchStartRawX is where the drag began.
     */
    public float touchOffsetX;
    public float touchStartRawX;

    /**
     * Maps view ids to views for findViewCached; emptied in onDestroyView so views from a
     * destroyed hierarchy are not reused.
     */
    public LinkedHashMap<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Calls to animateLike closer together than this many milliseconds are dropped.
     */
    public final int minActionIntervalMs = 1000;
    /**
     * DraviTiaSwipeListener completes a slow swipe once the drag reaches card width * 2 /
     * swipeDivisor, a quarter of the card width.
     */
    public final int swipeDivisor = 8;

    /**
     * Backing store for getDelegate; as a notNull delegate it throws IllegalStateException if read
     * before onAttach stores a host that implements OnDraviTiaListener.
     */
    public final ReadWriteProperty delegate$delegate = Delegates.INSTANCE.notNull();

    /**
     * Profiles in deck order, appended from the arguments in onActivityCreated and cleared when
     * the deck runs out.
     */
    public ArrayList<JSONObject> profiles = new ArrayList<>();

    /**
     * Ids of users passed on in this deck; showCurrentProfile leaves them out of the pending list
     * it reports, and they are cleared with the deck.
     */
    public ArrayList<Integer> skippedUserIds = new ArrayList<>();
    /**
     * Milliseconds for the card slide and the info fade; the colour wall fade uses ten times this,
     * 1000 ms.
     */
    public final long animationDuration = 100L;

    /**
     * Reaction of the current gesture: None between cards, set during drags by
     * DraviTiaSwipeListener and to Nice by SwipeFinishTask, and read by advanceProfile before it
     * resets it.
     */
    public MatchReaction swipeState = MatchReaction.None;
    /**
     * When false, DraviTiaSwipeListener consumes touches without moving the card; advanceProfile
     * sets it false when the deck empties.
     */
    public boolean swipeEnabled = true;

    static {
        // Builds the reference to the delegate property that is passed along with this fragment on
        // each get and set of the delegate.
        KProperty[] properties = new KProperty[1];
        MutablePropertyReference1Impl propertyReference = new MutablePropertyReference1Impl(DraviTiaFragment.class, "delegate",
                "getDelegate()Lcom/dorredor/faceting/draviTia/fragments/DraviTiaFragment$OnDraviTiaListener;", 0);
        Objects.requireNonNull(Reflection.class);
        properties[0] = propertyReference;
        delegateProperties = properties;
        Companion = new Companion();
    }

    public static final class Companion {
    }

    /**
     * Host callbacks; onAttach stores the context as the listener only when it implements this
     * interface.
     */
    public interface OnDraviTiaListener {
        void onProfileSeen(int userSeqId);

        /**
         * pendingUserIds arrives as a List.toString of ids, such as "[12, 34]".
         */
        void onProfileListUpdated(int count, int shownIndex, String pendingUserIds);

        void onDeckEmpty();

        void onDeckReset();

        void onProfileStateChanged(int userSeqId, MatchReaction matchReaction);
    }

    /**
     * Does nothing when profileIndex is at or past the end of profiles, including when the list is
     * empty. Each profile must hold an integer "userseqid" and, if present, a numeric "age", or
     * the getInt or the cast throws; other fields fall back to placeholders through optField.
     */
    public final void showCurrentProfile() throws JSONException {
        int size = this.profiles.size();
        int index = this.profileIndex;
        if (size > index) {
            JSONObject profile = this.profiles.get(index);
            // optField returns the raw JSON value cast to the fallback's type, so a field of
            // another JSON type fails with ClassCastException at this assignment.
            String today = optField(profile, "today", "N");
            String userName = optField(profile, "username", "Unknown");
            int age = ((Number) optField(profile, "age", 0)).intValue();
            String job = optField(profile, "job", "Unknown");
            String location = optField(profile, "location", "Unknown");
            String match = optField(profile, "match", "0%");
            String imageUrl = optField(profile, "url", "");
            String profileUrl = optField(profile, "profileurl", "");
            JSONArray tags = optField(profile, "profiletag", new JSONArray());
            ((TextView) findViewCached(R.id.dating_pool_today_label)).setVisibility(Objects.equals(today, "Y") ? 0 : 8);
            RequestBuilder<Drawable> frontRequest = Glide.with(this).load(imageUrl);
            RequestBuilder<Drawable> frontBuilder = frontRequest.centerCrop();
            frontBuilder.transition(DrawableTransitionOptions.withCrossFade());
            frontBuilder.into((ImageView) findViewCached(R.id.dating_pool_front_image));
            ((TextView) findViewCached(R.id.dating_pool_name)).setText(userName);
            TextView aboutView = (TextView) findViewCached(R.id.dating_pool_about);
            // For age 27 with job and location missing, this reads "27 / Unknown / Unknown".
            aboutView.setText(String.format("%d / %s / %s", age, job, location));
            ((LinearLayout) findViewCached(R.id.dating_pool_tag_view)).removeAllViews();
            int length = tags.length();
            for (int i = 0; i < length; i++) {
                TextView tagView = new TextView(getContext());
                // applyDimension with COMPLEX_UNIT_PX returns 12 unchanged, and setTextSize(float)
                // reads it as sp, so tags are 12 sp.
                tagView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 12.0f, getResources().getDisplayMetrics()));
                tagView.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
                tagView.setBackgroundResource(R.drawable.dating_pool_personal_tag_bg);
                // Each element must be a JSON object or getJSONObject throws; one without
                // "tag_name" shows as "#Unknown".
                JSONObject tag = tags.getJSONObject(i);
                tagView.setText(String.format("#%s", tag.has("tag_name") ? tag.getString("tag_name") : "Unknown"));
                // -2 is WRAP_CONTENT for both sides and gravity 17 is Gravity.CENTER; the 8 dp end
                // margin spaces the tags apart.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.gravity = 17;
                params.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics()));
                tagView.setLayoutParams(params);
                ((LinearLayout) findViewCached(R.id.dating_pool_tag_view)).addView(tagView);
            }
            RequestBuilder<Drawable> profileRequest = Glide.with(this).load(profileUrl);
            RequestBuilder<Drawable> profileBuilder = profileRequest.centerCrop().apply(RequestOptions.circleCropTransform());
            profileBuilder.transition(DrawableTransitionOptions.withCrossFade());
            profileBuilder.into((ImageButton) findViewCached(R.id.dating_pool_profile_image));
            // For a match of "85%" the text is "85%\nMatched", and the spans below run from 0 to
            // one past the newline, covering "85%\n"; style 1 is Typeface.BOLD and flag 33 is
            // SPAN_EXCLUSIVE_EXCLUSIVE.
            String matchedText = String.format("%s\nMatched", match);
            SpannableStringBuilder builder = new SpannableStringBuilder(matchedText);
            // Bold and enlarge the percentage line
            builder.setSpan(new StyleSpan(1), 0, matchedText.indexOf("\n") + 1, 33);
            builder.setSpan(new RelativeSizeSpan(1.5f), 0, matchedText.indexOf("\n") + 1, 33);
            ((TextView) findViewCached(R.id.dating_pool_matching_rate)).setText(builder);
            int lastIndex = this.profiles.size() - 1;
            int currentIndex = this.profileIndex;
            // The back image preloads the next profile, or repeats the current one at the end
            RequestBuilder<Drawable> backRequest;
            if (lastIndex > currentIndex) {
                // Unlike the front image, this uses getString, so a next profile without "url"
                // throws JSONException instead of falling back.
                String nextUrl = this.profiles.get(currentIndex + 1).getString("url");
                backRequest = Glide.with(this).load(nextUrl);
            } else {
                backRequest = Glide.with(this).load(imageUrl);
            }
            RequestBuilder<Drawable> backBuilder = backRequest.centerCrop();
            backBuilder.transition(DrawableTransitionOptions.withCrossFade());
            backBuilder.into((ImageView) findViewCached(R.id.dating_pool_back_image));
            OnDraviTiaListener listener = getDelegate();
            int count = this.profiles.size();
            int shownIndex = this.profileIndex;
            ArrayList<JSONObject> profileList = this.profiles;
            // Collects every profile's id, including cards already shown, so the report spans the
            // whole deck.
            ArrayList<Integer> userIds = new ArrayList<>(profileList.size());
            for (JSONObject item : profileList) {
                userIds.add(Integer.valueOf(item.getInt("userseqid")));
            }
            ArrayList<Integer> pendingUserIds = new ArrayList<>();
            for (Integer userId : userIds) {
                int id = userId.intValue();
                // Id 0 and ids passed on in this deck are dropped; for ids [12, 0, 34] with 34
                // skipped, the listener receives "[12]".
                if (id != 0 && !skippedUserIds.contains(Integer.valueOf(id))) {
                    pendingUserIds.add(userId);
                }
            }
            // count is the full deck size, not the number pending.
            listener.onProfileListUpdated(count, shownIndex, pendingUserIds.toString());
        }
    }

    /**
     * When alreadyReported is false, the current profile's reaction is reported before moving
     * on. A Pass is remembered so later list updates omit that user.
     */
    public final void advanceProfile(boolean alreadyReported) {
        // JSONException from getInt or showCurrentProfile is rethrown unchecked through rethrow.
        try {
            if (!alreadyReported) {
                // Reports swipeState as it stands for the profile still at profileIndex, so
                // callers must set it first; SwipeFinishTask sets Nice before calling.
                getDelegate().onProfileStateChanged(this.profiles.get(this.profileIndex).getInt("userseqid"), this.swipeState);
            }
            // On the last card the else branch ends the deck instead of stepping past it.
            if (this.profileIndex < this.profiles.size() - 1) {
                // The skip is recorded before the index moves, so it names the profile just
                // reacted to.
                if (this.swipeState == MatchReaction.Pass) {
                    this.skippedUserIds.add(Integer.valueOf(this.profiles.get(this.profileIndex).getInt("userseqid")));
                }
                this.profileIndex++;
                showCurrentProfile();
            } else {
                // The listener hears onDeckEmpty before the finished deck is cleared; then the
                // skips and index are reset and swiping is turned off.
                getDelegate().onDeckEmpty();
                this.profiles.clear();
                this.skippedUserIds.clear();
                this.profileIndex = 0;
                this.swipeEnabled = false;
            }
            // These resets run in both branches and undo the animations' changes: the faded info,
            // the slid card, the faded wall and the hidden buttons.
            View infoView = findViewCached(R.id.dating_pool_info);
            ((RelativeLayout) infoView).animate().alpha(1.0f).setDuration(this.animationDuration).start();
            View frontImageView = findViewCached(R.id.dating_pool_front_image);
            ((ImageView) frontImageView).setX(0.0f);
            View colorWallView = findViewCached(R.id.dating_pool_color_wall);
            ((RelativeLayout) colorWallView).setAlpha(1.0f);
            // Reset only after the report and the Pass check above, both of which read it.
            this.swipeState = MatchReaction.None;
            View niceView = findViewCached(R.id.dating_pool_nice);
            ((ImageButton) niceView).setVisibility(View.VISIBLE);
            View profileImageView = findViewCached(R.id.dating_pool_profile_image);
            ((ImageButton) profileImageView).setVisibility(View.VISIBLE);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Slides the card off to the right under the like colour wall, then after the wall's 1000 ms
     * fade runs SwipeFinishTask, which sets Nice and calls advanceProfile(alreadyReported). It
     * does not check swipeEnabled.
     */
    public final void animateLike(boolean alreadyReported) {
        long time = new Date().getTime();
        long lastTime = this.lastActionTime;
        // Ignore repeated taps within the minimum interval
        if (lastTime == 0 || time - lastTime >= this.minActionIntervalMs) {
            // Example: after a call accepted at 5000 ms, a call at 5600 ms is dropped and one at
            // 6000 ms is accepted, since the gap must be at least 1000 ms.
            this.lastActionTime = time;
            // The like button and avatar stay hidden during the animation; advanceProfile makes
            // them visible again.
            View niceView = findViewCached(R.id.dating_pool_nice);
            ((ImageButton) niceView).setVisibility(View.GONE);
            View profileImageView = findViewCached(R.id.dating_pool_profile_image);
            ((ImageButton) profileImageView).setVisibility(View.GONE);
            View colorWallView = findViewCached(R.id.dating_pool_color_wall);
            ((RelativeLayout) colorWallView).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.like));
            View colorWallSymbolView = findViewCached(R.id.dating_pool_color_wall_symbol);
            ((ImageView) colorWallSymbolView).setImageResource(R.drawable.ic_color_wall_like);
            // Anchors the wall to the parent's start, as DraviTiaSwipeListener does for Nice;
            // setting the params again below applies the changed rule.
            ViewGroup.LayoutParams layoutParams = ((RelativeLayout) colorWallView).getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            ((RelativeLayout) colorWallView).setLayoutParams(layoutParams);
            View frontImageView = findViewCached(R.id.dating_pool_front_image);
            ImageView frontImage = (ImageView) frontImageView;
            frontImage.animate().x(frontImage.getWidth()).setDuration(this.animationDuration).setInterpolator(new DecelerateInterpolator()).start();
            // The wall widens from 0 to the card width in step with the card's slide, and each
            // animated value goes to ColorWallWidthListener.
            ValueAnimator wallAnimator = ValueAnimator.ofInt(0, frontImage.getWidth());
            wallAnimator.setDuration(this.animationDuration);
            wallAnimator.setInterpolator(new DecelerateInterpolator());
            wallAnimator.addUpdateListener(new ColorWallWidthListener(this));
            wallAnimator.start();
            // The info fades over 100 ms and the wall over 1000 ms; only the wall's end action
            // moves on to the next profile.
            View infoView = findViewCached(R.id.dating_pool_info);
            ((RelativeLayout) infoView).animate().alpha(0.0f).setDuration(this.animationDuration).setInterpolator(new DecelerateInterpolator()).start();
            ((RelativeLayout) colorWallView).animate().alpha(0.0f).setDuration(this.animationDuration * 10).setInterpolator(new AccelerateInterpolator()).withEndAction(new SwipeFinishTask(this, alreadyReported)).start();
        }
    }

    @Override
    public final void clearCache() {
        this.viewCache.clear();
    }

    /**
     * Returns null without caching when the fragment has no view or the id is not found, so a
     * later call tries again; callers here cast and dereference the result, so the view must
     * exist.
     */
    public final View findViewCached(int id) {
        View view = this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            if (view == null) {
                return null;
            }
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Throws IllegalStateException until onAttach has stored a listener.
     */
    public final OnDraviTiaListener getDelegate() {
        return (OnDraviTiaListener) this.delegate$delegate.getValue(this, delegateProperties[0]);
    }

    /**
     * Falls back only when the key is absent; a key holding JSON null yields JSONObject.NULL, and
     * the cast to T is unchecked, so a type mismatch surfaces at the caller.
     */
    public final <T> T optField(JSONObject json, String name, T fallback) throws JSONException {
        return json.has(name) ? (T) json.get(name) : fallback;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Any exception, including JSONException from parsing the arguments, is rethrown
        // unchecked.
        try {
            super.onActivityCreated(savedInstanceState);
            View seraView = findViewCached(R.id.dating_pool_sera_view);
            ViewGroup.LayoutParams layoutParams = ((RelativeLayout) seraView).getLayoutParams();
            // Push the view below the status bar
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                // 16 dp plus the platform status bar height when that dimension exists; at density
                // 2.0 with a 48 px status bar, the top margin grows by 32 + 48 = 80 px.
                int topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (identifier > 0) {
                    topOffset += (int) getResources().getDimension(identifier);
                }
                relativeParams.topMargin += topOffset;
            }
            ((RelativeLayout) seraView).setLayoutParams(layoutParams);
            Bundle arguments = getArguments();
            if (arguments != null) {
                // The argument must be a JSON array of profile objects; its entries are appended
                // to profiles, and then the first card is shown.
                String profilesJson = arguments.getString("draviTiaList");
                JSONArray profileArray = new JSONArray(profilesJson);
                int length = profileArray.length();
                for (int i = 0; i < length; i++) {
                    ArrayList<JSONObject> profileList = this.profiles;
                    JSONObject profile = profileArray.getJSONObject(i);
                    profileList.add(profile);
                }
                showCurrentProfile();
            }
            // Drags on the front card go to DraviTiaSwipeListener, which works on this fragment's
            // touch, velocity and swipe fields.
            View frontImageView = findViewCached(R.id.dating_pool_front_image);
            ((ImageView) frontImageView).setOnTouchListener(new DraviTiaSwipeListener(this));
            ((RelativeLayout) seraView).setOnClickListener(new ClickDispatcher(this, 4));
            View profileImageView = findViewCached(R.id.dating_pool_profile_image);
            ((ImageButton) profileImageView).setOnClickListener(new DialogClickListener(this, 1));
            View niceView = findViewCached(R.id.dating_pool_nice);
            ((ImageButton) niceView).setOnClickListener(new MultiClickListener(this, 2));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the listener, nothing is stored and the first getDelegate
        // call throws.
        if (context instanceof OnDraviTiaListener) {
            OnDraviTiaListener listener = (OnDraviTiaListener) context;
            this.delegate$delegate.setValue(this, delegateProperties[0], listener);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false uses the container only for layout params; the fragment framework attaches
        // the returned view.
        return inflater.inflate(R.layout.fragment_dating_pool, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops cached views so that a recreated view hierarchy is looked up afresh.
        clearCache();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw rethrow(thrown), though the method
        // never returns normally.
        throw (T) thrown;
    }
}
