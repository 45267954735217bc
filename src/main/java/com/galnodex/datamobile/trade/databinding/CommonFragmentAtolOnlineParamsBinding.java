/*
 * Typed binding for the layout common_fragment_atol_online_params. It holds final references to
 * the layout's ten DMSubtitleView fields, its ScrollView and its three switches, plus two bindable
 * variables: a profile-params binder and a listener. The setters for those two variables are
 * abstract, so a concrete subclass must provide them. Every static inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout id, and the bind overloads wrap a view tree
 * that already exists. The overloads that take no component pass DataBindingUtil's default
 * component before delegating, so callers reach every view and variable through one object instead
 * of findViewById lookups.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import com.galnodex.datamobile.trade.common.elements.DMSubtitleView;
import com.galnodex.datamobile.trade.ui.binding.AtolOnlineProfileParamsBinding;
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfileParamsListener;

public abstract class CommonFragmentAtolOnlineParamsBinding extends android.databinding.ViewDataBinding {
    /**
     * Protected so the concrete subclass's setBinder can store it. getBinder returns whatever is
     * held, and it is null until a value has been stored.
     */
    @Nullable
    @Bindable
    protected AtolOnlineProfileParamsBinding mBinder;
    /**
     * The view fields are final and set once by the constructor, so they refer to views of the one
     * inflated tree for the life of this binding.
     */
    @NonNull
    public final DMSubtitleView dmstAtolSettingsAddress;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsCashierName;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsGroupcode;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsKktInn;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsLogin;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsName;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsPassword;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsSenderEmail;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsSno;
    @NonNull
    public final DMSubtitleView dmstAtolSettingsTypeOfAddress;
    /**
     * Second bindable variable, held the same way as mBinder and read back by getListener. It can
     * be null.
     */
    @Nullable
    @Bindable
    protected AtolOnlineProfileParamsListener mListener;
    @NonNull
    public final ScrollView scAtolOnlineSettings;
    @NonNull
    public final Switch svAtolSettingsFFD12;
    @NonNull
    public final Switch svAtolSettingsIsEnterCashierName;
    @NonNull
    public final Switch svAtolSettingsIsIsmOptional;

    /**
     * Receives the views already located in the inflated root and stores each one in the field of
     * the same name. _localFieldCount goes to ViewDataBinding as the number of observable fields
     * it tracks.
     */
    protected CommonFragmentAtolOnlineParamsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , DMSubtitleView dmstAtolSettingsAddress
        , DMSubtitleView dmstAtolSettingsCashierName
        , DMSubtitleView dmstAtolSettingsGroupcode
        , DMSubtitleView dmstAtolSettingsKktInn
        , DMSubtitleView dmstAtolSettingsLogin
        , DMSubtitleView dmstAtolSettingsName
        , DMSubtitleView dmstAtolSettingsPassword
        , DMSubtitleView dmstAtolSettingsSenderEmail
        , DMSubtitleView dmstAtolSettingsSno
        , DMSubtitleView dmstAtolSettingsTypeOfAddress
        , ScrollView scAtolOnlineSettings
        , Switch svAtolSettingsFFD12
        , Switch svAtolSettingsIsEnterCashierName
        , Switch svAtolSettingsIsIsmOptional
    ) {
        // The superclass must be built first, because it keeps the root view and the component
        // before the fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.dmstAtolSettingsAddress = dmstAtolSettingsAddress;
        this.dmstAtolSettingsCashierName = dmstAtolSettingsCashierName;
        this.dmstAtolSettingsGroupcode = dmstAtolSettingsGroupcode;
        this.dmstAtolSettingsKktInn = dmstAtolSettingsKktInn;
        this.dmstAtolSettingsLogin = dmstAtolSettingsLogin;
        this.dmstAtolSettingsName = dmstAtolSettingsName;
        this.dmstAtolSettingsPassword = dmstAtolSettingsPassword;
        this.dmstAtolSettingsSenderEmail = dmstAtolSettingsSenderEmail;
        this.dmstAtolSettingsSno = dmstAtolSettingsSno;
        this.dmstAtolSettingsTypeOfAddress = dmstAtolSettingsTypeOfAddress;
        this.scAtolOnlineSettings = scAtolOnlineSettings;
        this.svAtolSettingsFFD12 = svAtolSettingsFFD12;
        this.svAtolSettingsIsEnterCashierName = svAtolSettingsIsEnterCashierName;
        this.svAtolSettingsIsIsmOptional = svAtolSettingsIsIsmOptional;
    }
    /**
     * Left abstract, so storing a new binder and any rebind it triggers are decided by the
     * implementing class.
     */
    public abstract void setBinder(@Nullable AtolOnlineProfileParamsBinding Binder);
    @Nullable
    public AtolOnlineProfileParamsBinding getBinder() {
        return mBinder;
    }

    /**
     * Abstract like setBinder; getListener below only returns the stored value.
     */
    public abstract void setListener(@Nullable AtolOnlineProfileParamsListener Listener);
    @Nullable
    public AtolOnlineProfileParamsListener getListener() {
        return mListener;
    }

    /**
     * Uses the default component. As with LayoutInflater, when attachToRoot is true the inflated
     * tree is added to root.
     */
    @NonNull
    public static CommonFragmentAtolOnlineParamsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CommonFragmentAtolOnlineParamsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates this layout under the given parent and returns the binding
        // created for its root view.
        return (CommonFragmentAtolOnlineParamsBinding)android.databinding.ViewDataBinding.<CommonFragmentAtolOnlineParamsBinding>inflateInternal(inflater, com.galnodex.datamobile.trade.R.layout.common_fragment_atol_online_params, root, attachToRoot, component);
    }
    @NonNull
    public static CommonFragmentAtolOnlineParamsBinding inflate(@NonNull LayoutInflater inflater) {
        // Has no parent argument, so the variant below inflates the view detached.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CommonFragmentAtolOnlineParamsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with false means no parent layout params are applied and the view is not
        // attached.
        return (CommonFragmentAtolOnlineParamsBinding)android.databinding.ViewDataBinding.<CommonFragmentAtolOnlineParamsBinding>inflateInternal(inflater, com.galnodex.datamobile.trade.R.layout.common_fragment_atol_online_params, null, false, component);
    }
    /**
     * The view passed in must be the root of a tree inflated from this layout.
     */
    public static CommonFragmentAtolOnlineParamsBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CommonFragmentAtolOnlineParamsBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding.bind checks the view against this layout id and returns the matching
        // binding.
        return (CommonFragmentAtolOnlineParamsBinding)bind(component, view, com.galnodex.datamobile.trade.R.layout.common_fragment_atol_online_params);
    }
}
