/*
 * Typed binding for the layout common_fragment_atol_online_profiles. It exposes a single
 * RecyclerView and no bindable variables. Callers get an instance through the inflate or bind
 * overloads, each of which supplies the layout id and, when none is given, DataBindingUtil's
 * default component. The implementing class then maps the actual views.
 */
package com.galnodex.datamobile.trade.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CommonFragmentAtolOnlineProfilesBinding extends android.databinding.ViewDataBinding {
    /**
     * The list view of the layout, assigned once in the constructor and never null.
     */
    @NonNull
    public final RecyclerView rvAtolOnlineProfiles;

    /**
     * Takes the RecyclerView already found in the inflated root. _localFieldCount is the number of
     * observable fields the base class tracks.
     */
    protected CommonFragmentAtolOnlineProfilesBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView rvAtolOnlineProfiles
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvAtolOnlineProfiles = rvAtolOnlineProfiles;
    }
    /**
     * With attachToRoot true the inflated tree is added to root. Otherwise root only supplies
     * layout params.
     */
    @NonNull
    public static CommonFragmentAtolOnlineProfilesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CommonFragmentAtolOnlineProfilesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (CommonFragmentAtolOnlineProfilesBinding)android.databinding.ViewDataBinding.<CommonFragmentAtolOnlineProfilesBinding>inflateInternal(inflater, com.galnodex.datamobile.trade.R.layout.common_fragment_atol_online_profiles, root, attachToRoot, component);
    }
    /**
     * Convenience form with no parent, delegating with the default component.
     */
    @NonNull
    public static CommonFragmentAtolOnlineProfilesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CommonFragmentAtolOnlineProfilesBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Null parent and false: the tree is inflated detached and gets no parent layout params.
        return (CommonFragmentAtolOnlineProfilesBinding)android.databinding.ViewDataBinding.<CommonFragmentAtolOnlineProfilesBinding>inflateInternal(inflater, com.galnodex.datamobile.trade.R.layout.common_fragment_atol_online_profiles, null, false, component);
    }
    /**
     * The view must be the root of a tree inflated from this layout.
     */
    public static CommonFragmentAtolOnlineProfilesBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CommonFragmentAtolOnlineProfilesBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding.bind resolves the binding for this view and layout id, and the cast
        // narrows it to this type.
        return (CommonFragmentAtolOnlineProfilesBinding)bind(component, view, com.galnodex.datamobile.trade.R.layout.common_fragment_atol_online_profiles);
    }
}
