/*
 * Holds references to the accounting settings screen's four switches and its shop text input, plus
 * one bindable view model, and offers static factories for
 * admin_fragment_common_accounting_settings. Overloads without a component use
 * DataBindingUtil.getDefaultComponent(). Those with a component pass it to ViewDataBinding and
 * cast the result. A subclass supplies setViewModel, and getViewModel returns the stored value,
 * which is null until it is set.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel;

public abstract class AdminFragmentCommonAccountingSettingsBinding extends ViewDataBinding
{
    public final Switch settingsAccountingCheckRests;
    @Bindable
    protected AdminFragmentCommonAccountSettingsViewModel mViewModel;
    public final TextInputLayout settingsAccountingCurrentShop;
    public final TextInputEditText settingsAccountingCurrentShopET;
    public final Switch settingsAccountingRequestUserDataOnCheckout;
    public final Switch settingsAccountingSaleOnSale;
    public final Switch settingsAccountingSendUserDataToKKM;
    /**
     * The views arrive in argument order and are stored as final fields, so each reference stays
     * fixed for the binding's lifetime.
     */
    protected AdminFragmentCommonAccountingSettingsBinding(Object bindingComponent, View root, int localFieldCount
        , Switch settingsAccountingCheckRests
        , TextInputLayout settingsAccountingCurrentShop
        , TextInputEditText settingsAccountingCurrentShopET
        , Switch settingsAccountingRequestUserDataOnCheckout
        , Switch settingsAccountingSaleOnSale
        , Switch settingsAccountingSendUserDataToKKM
    ) {
        super(bindingComponent, root, localFieldCount);
        this.settingsAccountingCheckRests = settingsAccountingCheckRests;
        this.settingsAccountingCurrentShop = settingsAccountingCurrentShop;
        this.settingsAccountingCurrentShopET = settingsAccountingCurrentShopET;
        this.settingsAccountingRequestUserDataOnCheckout = settingsAccountingRequestUserDataOnCheckout;
        this.settingsAccountingSaleOnSale = settingsAccountingSaleOnSale;
        this.settingsAccountingSendUserDataToKKM = settingsAccountingSendUserDataToKKM;
    }
    /**
     * Abstract: the concrete subclass decides which views the model drives and when rebinding
     * happens.
     */
    public abstract void setViewModel(AdminFragmentCommonAccountSettingsViewModel ViewModel);
    public AdminFragmentCommonAccountSettingsViewModel getViewModel() {
        return mViewModel;
    }
    /**
     * Uses the default component. With attachToRoot true the view is added to root; with false,
     * root only supplies layout parameters.
     */
    public static AdminFragmentCommonAccountingSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AdminFragmentCommonAccountingSettingsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (AdminFragmentCommonAccountingSettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.admin_fragment_common_accounting_settings, root, attachToRoot, component);
    }
    public static AdminFragmentCommonAccountingSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AdminFragmentCommonAccountingSettingsBinding inflate(LayoutInflater inflater, Object component) {
        return (AdminFragmentCommonAccountingSettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.admin_fragment_common_accounting_settings, null, false, component);
    }
    /**
     * Binds a view that was already inflated from this layout, using the default component.
     */
    public static AdminFragmentCommonAccountingSettingsBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AdminFragmentCommonAccountingSettingsBinding bind(View view, Object component) {
        return (AdminFragmentCommonAccountingSettingsBinding)bind(component, view, R.layout.admin_fragment_common_accounting_settings);
    }
}
