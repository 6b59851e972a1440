/*
 * Maps a single profile layout to its generated binding and lists the base-adapters mapper as its
 * only dependency. A view is accepted only when its tag equals the layout's tag string, and
 * getLayoutId maps that same string back to the layout id.
 */
package com.dorredor.faceting;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.profile.databinding.ProfileBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Holds one entry, the profile layout mapped to 1, and getDataBinder reads only that entry.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.activity_profile, 1);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The table is read with the profile layout as its key, and the layoutId argument itself
        // is not consulted.
        int i = layoutIds.get(R.layout.activity_profile);
        if (i <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            // An untagged view raises an exception rather than giving a null result.
            throw new RuntimeException("view must have a tag");
        } else if (i != 1) {
            return null;
        } else {
            if ("layout/activity_profile_0".equals(tag)) {
                return new ProfileBindingImpl(view);
            }
            // A tagged view whose tag is any other string is also an error, not a null.
            throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] viewArr, int layoutId) {
        // The array form returns null for an empty array or when the first view has a tag. It
        // throws only when the first view has no tag.
        if (viewArr.length == 0 || layoutIds.get(R.layout.activity_profile) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public final int getLayoutId(String tag) {
        // Any other tag, including null, yields 0.
        return "layout/activity_profile_0".equals(tag) ? R.layout.activity_profile : 0;
    }

    /** The layout binds no variables by BR id. */
    @Override
    public final String convertBrIdToString(int id) {
        return null;
    }
}
