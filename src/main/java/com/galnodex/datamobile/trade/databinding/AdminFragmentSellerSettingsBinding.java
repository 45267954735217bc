/*
 * Binds the views of the admin_fragment_seller_settings layout to named fields and keeps a
 * protected slot for its view model. The inflate overloads create the views from the layout, and
 * the bind overloads attach to views that already exist. Both routes reach the constructor through
 * ViewDataBinding, so the fields are filled before the caller sees the binding. A view model is
 * then passed in through the abstract setViewModel and read through getViewModel. Overloads
 * without a component argument forward with DataBindingUtil's default component.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentSellerSettingsViewModel;

/**
 * Abstract with a protected constructor, so callers obtain instances only through the static
 * inflate and bind methods.
 */
public abstract class AdminFragmentSellerSettingsBinding extends ViewDataBinding {
  /**
   * Note the capital KM in this name, while the delivery settings binding spells its similar field
   * with Km.
   */
  @NonNull
  public final Switch settingsAcceptMarkedArtWithoutKM;

  @NonNull
  public final Switch settingsAccountingRequestCommentOnCheckout;

  /**
   * Five TextInputLayout fields each have an ET-suffixed TextInputEditText partner. Entered text
   * is read from the partner, and error or hint text is set on this layout field.
   */
  @NonNull
  public final TextInputLayout settingsSellerChangeDocStatus;

  @NonNull
  public final TextInputEditText settingsSellerChangeDocStatusET;

  @NonNull
  public final TextInputLayout settingsSellerChangePayStatusAfterSuccessPay;

  @NonNull
  public final TextInputEditText settingsSellerChangePayStatusAfterSuccessPayET;

  @NonNull
  public final TextInputLayout settingsSellerPayStatusWithoutPay;

  @NonNull
  public final TextInputEditText settingsSellerPayStatusWithoutPayET;

  @NonNull
  public final TextInputLayout settingsSellerTypeCreateDocWithFiscalTags;

  @NonNull
  public final TextInputEditText settingsSellerTypeCreateDocWithFiscalTagsET;

  @NonNull
  public final TextInputLayout settingsSellerTypePayDefault;

  @NonNull
  public final TextInputEditText settingsSellerTypePayDefaultET;

  /**
   * Like the two switches at the top, this toggle is read through isChecked and has no edit-text
   * partner.
   */
  @NonNull
  public final Switch settingsSellerUsePayments;

  @Bindable
  protected AdminFragmentSellerSettingsViewModel mViewModel;

  protected AdminFragmentSellerSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Switch settingsAcceptMarkedArtWithoutKM,
      Switch settingsAccountingRequestCommentOnCheckout,
      TextInputLayout settingsSellerChangeDocStatus,
      TextInputEditText settingsSellerChangeDocStatusET,
      TextInputLayout settingsSellerChangePayStatusAfterSuccessPay,
      TextInputEditText settingsSellerChangePayStatusAfterSuccessPayET,
      TextInputLayout settingsSellerPayStatusWithoutPay,
      TextInputEditText settingsSellerPayStatusWithoutPayET,
      TextInputLayout settingsSellerTypeCreateDocWithFiscalTags,
      TextInputEditText settingsSellerTypeCreateDocWithFiscalTagsET,
      TextInputLayout settingsSellerTypePayDefault, TextInputEditText settingsSellerTypePayDefaultET,
      Switch settingsSellerUsePayments) {
    // Runs first, passing the component, the root view and the local observable field count to
    // ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    // Fields are assigned in declaration order. A swap between two same-typed arguments, such as
    // two Switch values, would compile yet bind the wrong view.
    this.settingsAcceptMarkedArtWithoutKM = settingsAcceptMarkedArtWithoutKM;
    this.settingsAccountingRequestCommentOnCheckout = settingsAccountingRequestCommentOnCheckout;
    this.settingsSellerChangeDocStatus = settingsSellerChangeDocStatus;
    this.settingsSellerChangeDocStatusET = settingsSellerChangeDocStatusET;
    this.settingsSellerChangePayStatusAfterSuccessPay = settingsSellerChangePayStatusAfterSuccessPay;
    this.settingsSellerChangePayStatusAfterSuccessPayET = settingsSellerChangePayStatusAfterSuccessPayET;
    this.settingsSellerPayStatusWithoutPay = settingsSellerPayStatusWithoutPay;
    this.settingsSellerPayStatusWithoutPayET = settingsSellerPayStatusWithoutPayET;
    this.settingsSellerTypeCreateDocWithFiscalTags = settingsSellerTypeCreateDocWithFiscalTags;
    this.settingsSellerTypeCreateDocWithFiscalTagsET = settingsSellerTypeCreateDocWithFiscalTagsET;
    this.settingsSellerTypePayDefault = settingsSellerTypePayDefault;
    this.settingsSellerTypePayDefaultET = settingsSellerTypePayDefaultET;
    this.settingsSellerUsePayments = settingsSellerUsePayments;
  }

  /**
   * Implemented by the concrete subclass, which stores the model and refreshes the views; null is
   * accepted.
   */
  public abstract void setViewModel(@Nullable AdminFragmentSellerSettingsViewModel viewModel);

  @Nullable
  public AdminFragmentSellerSettingsViewModel getViewModel() {
    // Returns the stored reference, or null before any model is set.
    return mViewModel;
  }

  @NonNull
  public static AdminFragmentSellerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and forwards to the four-argument version.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentSellerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the fixed seller settings layout; whether the result is attached depends on root
    // and attachToRoot, per LayoutInflater.
    return ViewDataBinding.<AdminFragmentSellerSettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_seller_settings, root, attachToRoot, component);
  }

  @NonNull
  public static AdminFragmentSellerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with the default component, giving a root view with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentSellerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and false keep the views detached, so the caller adds the root view to a
    // container.
    return ViewDataBinding.<AdminFragmentSellerSettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_seller_settings, null, false, component);
  }

  @NonNull
  public static AdminFragmentSellerSettingsBinding bind(@NonNull View view) {
    // Attaches to an existing view tree instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentSellerSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast narrows the general ViewDataBinding that the library returns to this class, keyed
    // by the seller settings layout id.
    return (AdminFragmentSellerSettingsBinding)bind(component, view, R.layout.admin_fragment_seller_settings);
  }
}
