/*
 * Dialog fragment that edits pool settings: gender, an age range, distance and match rate, kept in
 * int fields that default to 1, 18 to 37, 1 and 1. onCreateView binds the required child views by
 * hand and throws if any is absent. onViewCreated fills the gender spinner, attaches gender and
 * age listeners that write back into the fields, wires the button handlers and shows the defaults.
 * It then overrides them from a JSON string in the "configure" argument and sets every control
 * again. Two lazily built single-choice dialogs cover distance and match rate, and onDestroyView
 * drops the binding and the cache.
 */
package app.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewbinding.ViewBindings;

import com.jaygoo.widget.RangeSeekBar;
import com.dorredor.faceting.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import api.BaseDialogFragment;
import app.chatting.SingleChoiceListener;
import app.dravitia.ChoiceClickHandler;
import app.dravitia.MultiClickListener;
import app.melvavex.ClickHandler;
import app.melvavex.DialogClickListener;
import app.profile.databinding.FragmentPoolConfigureBinding;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import util.ContentTypeHelper;

public final class PoolConfigureFragment extends BaseDialogFragment {

    public PoolConfigureFragment.ConfigureListener listener;
    /**
     * Set by onCreateView and cleared in onDestroyView. Every use checks it for null, so calls
     * made after the view is gone do nothing.
     */
    public FragmentPoolConfigureBinding binding;
    /**
     * Id-to-view cache that RangeChangeListener fills when it looks up the age text view;
     * clearCache empties it.
     */
    public LinkedHashMap viewCache;

    /**
     * Gender code 1, 2 or 3. SpinnerSelectionListener writes it from spinner positions 0, 1 and
     * any other; the configure JSON sets it from "M", "F" and anything else.
     */
    public int gender;
    /**
     * Age bounds are shown as "min - max", and RangeChangeListener rewrites both on every range
     * change.
     */
    public int minAge;
    public int maxAge;
    /**
     * For distance and match rate, 1 shows the does-not-matter label in updateLabel and any other
     * value shows the near-me or high label.
     */
    public int distance;
    public int matchRate;

    /**
     * Each picker dialog is built only on first access to its Lazy. The build calls
     * requireContext, so that first access must happen while the fragment is attached.
     */
    public final Lazy distancePicker;
    public final Lazy matchRatePicker;
    public static final PoolConfigureFragment.Companion companion = new PoolConfigureFragment.Companion();

    public PoolConfigureFragment() {
        super();
        this.viewCache = new LinkedHashMap();
        this.gender = 1;
        this.minAge = 18;
        this.maxAge = 37;
        this.distance = 1;
        this.matchRate = 1;

        // Local Function0 classes act as the Lambda bodies passed to LazyKt.lazy; super(0) gives
        // them an arity of zero.
        final class DistanceOptions extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                AlertDialog.Builder backBuilder = new AlertDialog.Builder(PoolConfigureFragment.this.requireContext());
                backBuilder.setTitle(R.string.distance);
                String[] items = {PoolConfigureFragment.this.getString(R.string.does_not_matter),
                        PoolConfigureFragment.this.getString(R.string.distance_near_me)};
                SingleChoiceListener distanceHandler = new SingleChoiceListener(PoolConfigureFragment.this, 1);
                // The dialog offers two choices with index 0 preselected, and its choice handler
                // receives this fragment and the number 1.
                backBuilder.setSingleChoiceItems(items, 0, distanceHandler);

                return backBuilder.create();
            }

            DistanceOptions() {
                super(0);
            }
        }

        DistanceOptions distanceOptions = new DistanceOptions();
        distancePicker = LazyKt.lazy(distanceOptions);

        final class MatchRateOptions extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                AlertDialog.Builder backBuilder = new AlertDialog.Builder(PoolConfigureFragment.this.requireContext());
                backBuilder.setTitle(R.string.matching_rate);
                String[] items = {PoolConfigureFragment.this.getString(R.string.does_not_matter),
                        PoolConfigureFragment.this.getString(R.string.matching_high)};
                ChoiceClickHandler matchRateHandler = new ChoiceClickHandler(PoolConfigureFragment.this, 1);
                // Built the same way as the distance dialog, but with its own handler type.
                backBuilder.setSingleChoiceItems(items, 0, matchRateHandler);
                return backBuilder.create();
            }

            MatchRateOptions() {
                super(0);
            }
        }

        MatchRateOptions matchRateOptions = new MatchRateOptions();
        this.matchRatePicker = LazyKt.lazy(matchRateOptions);
    }

    @Override
    public void clearCache() {
        // Empties the id cache that RangeChangeListener uses; onDestroyView calls it.
        this.viewCache.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            ArrayList list = new ArrayList();
            list.add(getString(R.string.male));
            list.add(getString(R.string.female));
            list.add(getString(R.string.both));
            // The item order male, female, both lines up with the position-to-code mapping in
            // SpinnerSelectionListener.
            ArrayAdapter adapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, list);
            FragmentPoolConfigureBinding binding;
            binding = this.binding;
            // Each control is reached through a fresh null check of binding and of the view, so a
            // missing binding skips that step instead of throwing.
            if (binding != null) {
                Spinner genderSpinner = binding.poolConfigureGender;
                if (genderSpinner != null) {
                    genderSpinner.setAdapter(adapter);
                }
            }

            binding = this.binding;
            if (binding != null) {
                Spinner genderSpinner = binding.poolConfigureGender;
                if (genderSpinner != null) {
                    genderSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
                }
            }

            binding = this.binding;
            if (binding != null) {
                RangeSeekBar ageRange = binding.poolConfigureAgeRange;
                if (ageRange != null) {
                    ageRange.setOnRangeChangedListener(new RangeChangeListener(this));
                }
            }

            binding = this.binding;
            if (binding != null) {
                Button distanceButton = binding.poolConfigureDistance;
                if (distanceButton != null) {
                    // The distance, match-rate and done buttons each get a click handler given
                    // this fragment and its own number.
                    distanceButton.setOnClickListener(new DialogClickListener(this, 3));
                }
            }

            binding = this.binding;
            if (binding != null) {
                Button matchRateButton = binding.poolConfigureMatchRate;
                if (matchRateButton != null) {
                    matchRateButton.setOnClickListener(new MultiClickListener(this, 5));
                }
            }

            binding = this.binding;
            if (binding != null) {
                Button doneButton = binding.poolConfigureDone;
                if (doneButton != null) {
                    doneButton.setOnClickListener(new ClickHandler(this, 4));
                }
            }

            binding = this.binding;
            if (binding != null) {
                RangeSeekBar ageRange = binding.poolConfigureAgeRange;
                if (ageRange != null) {
                    // The defaults are shown first. If a configure string is present, they are
                    // replaced and the controls are set again below.
                    ageRange.setProgress(this.minAge, this.maxAge);
                }
            }

            binding = this.binding;
            TextView ageRangeText;
            if (binding != null) {
                ageRangeText = binding.poolConfigureAgeRangeText;
            } else {
                ageRangeText = null;
            }

            if (ageRangeText != null) {
                // Formats with the default locale, so the defaults give "18 - 37".
                String format = "%d - %d";
                Object[] args = new Object[]{this.minAge, this.maxAge};
                String text = String.format(format, Arrays.copyOf(args, args.length));
                ageRangeText.setText(text);
            }

            Bundle arguments = this.getArguments();
            if (arguments != null) {
                // Without arguments or a "configure" string the defaults stay. A present string
                // must be valid JSON with a "gender" key, or JSONException is thrown and passed on
                // by the catch below.
                String configure = arguments.getString("configure");
                if (configure != null) {
                    // new JSONObject throws JSONException on text that is not a JSON object.
                    JSONObject json = new JSONObject(configure);
                    String gender = json.getString("gender");
                    // Only "M" and "F" are recognised, so any other value, such as "X", selects
                    // code 3.
                    if (Objects.equals(gender, "M")) {
                        this.gender = 1;
                    } else if (Objects.equals(gender, "F")) {
                        this.gender = 2;
                    } else {
                        this.gender = 3;
                    }

                    int minAge;
                    // Missing age keys fall back to the constructor's defaults, so
                    // {"gender":"F","minage":25} gives gender 2 and ages 25 to 37.
                    if (json.has("minage")) {
                        minAge = json.getInt("minage");
                    } else {
                        minAge = 18;
                    }

                    this.minAge = minAge;
                    int maxAge;
                    if (json.has("maxage")) {
                        maxAge = json.getInt("maxage");
                    } else {
                        maxAge = 37;
                    }

                    this.maxAge = maxAge;

                    // Takes the first option whose level code equals "distance". If nothing
                    // matches, the value 0 becomes 1. With no options the key is never read, so a
                    // missing key then does not throw.
                    int[] options = ContentTypeHelper.values(3);
                    int count = options.length;

                    int distance = 0;
                    for (int i = 0; i < count; i++) {
                        int s = options[i];
                        if (Objects.equals(ContentTypeHelper.levelCode(s), json.getString("distance"))) {
                            distance = s;
                            break;
                        }
                    }

                    if (distance == 0) {
                        distance = 1;
                    }

                    this.distance = distance;
                    // Match rate is resolved the same way from the "matchrate" key, including the
                    // fallback to 1.
                    options = ContentTypeHelper.values(3);
                    count = options.length;

                    int matchRate = 0;
                    for (int i = 0; i < count; i++) {
                        int s = options[i];
                        if (Objects.equals(ContentTypeHelper.levelCode(s), json.getString("matchrate"))) {
                            matchRate = s;
                            break;
                        }
                    }

                    if (matchRate == 0) {
                        matchRate = 1;
                    }

                    this.matchRate = matchRate;
                    // The spinner position is chosen from ContentTypeHelper.ordinal of the gender
                    // code: case 0 selects position 0, case 1 selects position 1, and any other
                    // case selects position 2.
                    switch (ContentTypeHelper.ordinal(this.gender)) {
                        case 0:
                            binding = this.binding;
                            if (binding != null) {
                                Spinner genderSpinner = binding.poolConfigureGender;
                                if (genderSpinner != null) {
                                    genderSpinner.setSelection(0);
                                }
                            }
                            break;
                        case 1:
                            binding = this.binding;
                            if (binding != null) {
                                Spinner genderSpinner = binding.poolConfigureGender;
                                if (genderSpinner != null) {
                                    genderSpinner.setSelection(1);
                                }
                            }
                            break;
                        default:
                            binding = this.binding;
                            if (binding != null) {
                                Spinner genderSpinner = binding.poolConfigureGender;
                                if (genderSpinner != null) {
                                    genderSpinner.setSelection(2);
                                }
                            }
                    }

                    // Pushes the parsed ages to the seek bar and the label, replacing the defaults
                    // shown earlier.
                    binding = this.binding;
                    if (binding != null) {
                        RangeSeekBar ageRange = binding.poolConfigureAgeRange;
                        if (ageRange != null) {
                            ageRange.setProgress(this.minAge, this.maxAge);
                        }
                    }

                    binding = this.binding;
                    TextView ageRangeLabel;
                    if (binding != null) {
                        ageRangeLabel = binding.poolConfigureAgeRangeText;
                    } else {
                        ageRangeLabel = null;
                    }

                    if (ageRangeLabel != null) {
                        String format = "%d - %d";
                        Object[] args = new Object[]{this.minAge, this.maxAge};
                        String text = String.format(format, Arrays.copyOf(args, args.length));
                        ageRangeLabel.setText(text);
                    }

                    // Refreshes the distance and match-rate button texts from the parsed values.
                    this.updateLabel(2);
                    this.updateLabel(3);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from parsing, leaves through rethrowUnchecked
            // unchanged instead of being wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_pool_configure, container, false);
        // id always holds the view being checked, so the exception names the first required child
        // that is absent.
        int id = R.id.pool_configure_age_range;
        RangeSeekBar ageRange = (RangeSeekBar) ViewBindings.findChildViewById(view, R.id.pool_configure_age_range);
        if (ageRange != null) {
            id = R.id.pool_configure_age_range_text;
            TextView ageRangeText = (TextView) ViewBindings.findChildViewById(view, R.id.pool_configure_age_range_text);
            if (ageRangeText != null) {
                id = R.id.pool_configure_distance;
                Button distanceButton = (Button) ViewBindings.findChildViewById(view, R.id.pool_configure_distance);
                if (distanceButton != null) {
                    id = R.id.pool_configure_done;
                    Button doneButton = (Button) ViewBindings.findChildViewById(view, R.id.pool_configure_done);
                    if (doneButton != null) {
                        id = R.id.pool_configure_gender;
                        Spinner genderSpinner = (Spinner) ViewBindings.findChildViewById(view, R.id.pool_configure_gender);
                        if (genderSpinner != null) {
                            id = R.id.pool_configure_match_rate;
                            Button matchRateButton = (Button) ViewBindings.findChildViewById(view, R.id.pool_configure_match_rate);
                            if (matchRateButton != null) {
                                // The root view must be a LinearLayout, because the binding takes
                                // it as one.
                                LinearLayout root = (LinearLayout) view;
                                this.binding = new FragmentPoolConfigureBinding(root, ageRange, ageRangeText, distanceButton, doneButton, genderSpinner, matchRateButton);
                                return root;
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    // 2 refreshes the distance button, 3 the match-rate button.
    public final void updateLabel(int type) {
        Button label = null;
        // Type 0 throws NullPointerException, 2 and 3 are handled, and any other value returns
        // with no change.
        if (type == 0) {
            throw new NullPointerException();
        }

        String text;
        switch (type) {
            case 2:
                // Returns early when the binding or the button is gone, for example after
                // onDestroyView. A distance of 1 shows the does-not-matter text, and any other
                // value shows near me.
                if (this.binding != null) {
                    label = this.binding.poolConfigureDistance;
                }
                if (label == null) {
                    return;
                }
                if (this.distance != 1) {
                    text = this.getString(R.string.distance_near_me);
                } else {
                    text = this.getString(R.string.does_not_matter);
                }
                break;
            case 3:
                if (this.binding != null) {
                    label = this.binding.poolConfigureMatchRate;
                }
                if (label == null) {
                    return;
                }
                if (this.matchRate != 1) {
                    text = this.getString(R.string.matching_high);
                } else {
                    text = this.getString(R.string.does_not_matter);
                }
                break;
            default:
                return;
        }
        label.setText(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener is set only when the host context implements ConfigureListener; otherwise it
        // stays null.
        if (context instanceof PoolConfigureFragment.ConfigureListener) {
            this.listener = (PoolConfigureFragment.ConfigureListener) context;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the binding makes every later binding check skip, so no destroyed view is
        // touched. Clearing the cache drops views from the old tree.
        this.binding = null;
        this.clearCache();
    }

    // Lets checked exceptions such as JSONException pass on without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable is thrown as is. The method
        // never returns, and its return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Host callback type; this fragment only stores it, in onAttach.
     */
    public interface ConfigureListener {
        void onConfigLoaded(JSONObject config) throws JSONException;

    }

    public static final class Companion {
    }
}
