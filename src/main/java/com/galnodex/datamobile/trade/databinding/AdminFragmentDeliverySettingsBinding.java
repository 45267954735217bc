/*
 * Exposes the views of the admin_fragment_delivery_settings layout as public final fields, plus a
 * protected view model slot, for screens that edit delivery options. The inflate overloads inflate
 * that layout, and the bind overloads attach to a view tree built elsewhere. Each path passes
 * through ViewDataBinding to the constructor that stores the views in declaration order. Once
 * created, the binding receives its model through the abstract setViewModel and returns it through
 * getViewModel. The overloads without a component forward with the default component from
 * DataBindingUtil.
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
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel;

/**
 * Cannot be instantiated directly; the factories below hand back a concrete subclass that
 * implements setViewModel.
 */
public abstract class AdminFragmentDeliverySettingsBinding extends ViewDataBinding {
  /**
   * This field and its ET partner start with a capital letter, unlike the other fields, and must
   * be referenced exactly as spelled.
   */
  @NonNull
  public final TextInputLayout DeliveryNavigationService;

  /**
   * As with every ET field here, the text lives in this edit text, while the matching
   * TextInputLayout above carries hint and error state.
   */
  @NonNull
  public final TextInputEditText DeliveryNavigationServiceET;

  @NonNull
  public final TextInputLayout settingsChangeDocStatus;

  @NonNull
  public final TextInputEditText settingsChangeDocStatusET;

  /**
   * Four Switch fields follow in a row. Each is a separate toggle read through isChecked, with no
   * text partner.
   */
  @NonNull
  public final Switch settingsDeliveryAcceptMarkedArtWithoutKm;

  @NonNull
  public final Switch settingsDeliveryCanCancelItems;

  @NonNull
  public final Switch settingsDeliveryCanChangeOwner;

  @NonNull
  public final Switch settingsDeliveryCanOpenArtCardInDoc;

  /**
   * Pairs with settingsDeliveryChangePayStatusAfterSuccessPayET below; the two field names differ
   * only by the ET suffix, so autocomplete can pick the wrong one.
   */
  @NonNull
  public final TextInputLayout settingsDeliveryChangePayStatusAfterSuccessPay;

  @NonNull
  public final TextInputEditText settingsDeliveryChangePayStatusAfterSuccessPayET;

  /**
   * Another layout and edit-text pair, like the others, keeping input text and error display in
   * separate fields.
   */
  @NonNull
  public final TextInputLayout settingsDeliveryOrderBy;

  @NonNull
  public final TextInputEditText settingsDeliveryOrderByET;

  @NonNull
  public final TextInputLayout settingsDeliveryPayStatusWithoutPay;

  @NonNull
  public final TextInputEditText settingsDeliveryPayStatusWithoutPayET;

  @NonNull
  public final TextInputLayout settingsDeliveryTypeOfSale;

  @NonNull
  public final TextInputEditText settingsDeliveryTypeOfSaleET;

  /**
   * Unlike the other delivery fields, the name of this last pair carries no Delivery prefix.
   */
  @NonNull
  public final TextInputLayout settingsInputDelay;

  @NonNull
  public final TextInputEditText settingsInputDelayET;

  /**
   * Holds the model for this screen; it is null until stored, and only subclasses can assign it.
   */
  @Bindable
  protected AdminFragmentDeliverySettingsViewModel mViewModel;

  protected AdminFragmentDeliverySettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputLayout DeliveryNavigationService,
      TextInputEditText DeliveryNavigationServiceET, TextInputLayout settingsChangeDocStatus,
      TextInputEditText settingsChangeDocStatusET, Switch settingsDeliveryAcceptMarkedArtWithoutKm,
      Switch settingsDeliveryCanCancelItems, Switch settingsDeliveryCanChangeOwner,
      Switch settingsDeliveryCanOpenArtCardInDoc,
      TextInputLayout settingsDeliveryChangePayStatusAfterSuccessPay,
      TextInputEditText settingsDeliveryChangePayStatusAfterSuccessPayET,
      TextInputLayout settingsDeliveryOrderBy, TextInputEditText settingsDeliveryOrderByET,
      TextInputLayout settingsDeliveryPayStatusWithoutPay,
      TextInputEditText settingsDeliveryPayStatusWithoutPayET,
      TextInputLayout settingsDeliveryTypeOfSale, TextInputEditText settingsDeliveryTypeOfSaleET,
      TextInputLayout settingsInputDelay, TextInputEditText settingsInputDelayET) {
    // Called before any field assignment, as Java requires; the parent records the component, the
    // root view and the count of observed local fields.
    super(_bindingComponent, _root, _localFieldCount);
    // Every view is assigned once to a final field. Parameters of the same type sit next to each
    // other, so a swapped argument compiles but wires the wrong view.
    this.DeliveryNavigationService = DeliveryNavigationService;
    this.DeliveryNavigationServiceET = DeliveryNavigationServiceET;
    this.settingsChangeDocStatus = settingsChangeDocStatus;
    this.settingsChangeDocStatusET = settingsChangeDocStatusET;
    this.settingsDeliveryAcceptMarkedArtWithoutKm = settingsDeliveryAcceptMarkedArtWithoutKm;
    this.settingsDeliveryCanCancelItems = settingsDeliveryCanCancelItems;
    this.settingsDeliveryCanChangeOwner = settingsDeliveryCanChangeOwner;
    this.settingsDeliveryCanOpenArtCardInDoc = settingsDeliveryCanOpenArtCardInDoc;
    this.settingsDeliveryChangePayStatusAfterSuccessPay = settingsDeliveryChangePayStatusAfterSuccessPay;
    this.settingsDeliveryChangePayStatusAfterSuccessPayET = settingsDeliveryChangePayStatusAfterSuccessPayET;
    this.settingsDeliveryOrderBy = settingsDeliveryOrderBy;
    this.settingsDeliveryOrderByET = settingsDeliveryOrderByET;
    this.settingsDeliveryPayStatusWithoutPay = settingsDeliveryPayStatusWithoutPay;
    this.settingsDeliveryPayStatusWithoutPayET = settingsDeliveryPayStatusWithoutPayET;
    this.settingsDeliveryTypeOfSale = settingsDeliveryTypeOfSale;
    this.settingsDeliveryTypeOfSaleET = settingsDeliveryTypeOfSaleET;
    this.settingsInputDelay = settingsInputDelay;
    this.settingsInputDelayET = settingsInputDelayET;
  }

  /**
   * No body here; the subclass stores the model and rebinds the views. Passing null is permitted.
   */
  public abstract void setViewModel(@Nullable AdminFragmentDeliverySettingsViewModel viewModel);

  @Nullable
  public AdminFragmentDeliverySettingsViewModel getViewModel() {
    // Returns the current model reference, or null if none has been set.
    return mViewModel;
  }

  @NonNull
  public static AdminFragmentDeliverySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with DataBindingUtil's default component, matching the four-argument call given
    // that value.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentDeliverySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Always inflates admin_fragment_delivery_settings. With attachToRoot false, root only lends
    // layout parameters and the views stay unattached.
    return ViewDataBinding.<AdminFragmentDeliverySettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_delivery_settings, root, attachToRoot, component);
  }

  @NonNull
  public static AdminFragmentDeliverySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and produces a tree without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentDeliverySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false leave the root view detached, with its layout_ attributes unapplied
    // until it is placed in a container.
    return ViewDataBinding.<AdminFragmentDeliverySettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_delivery_settings, null, false, component);
  }

  @NonNull
  public static AdminFragmentDeliverySettingsBinding bind(@NonNull View view) {
    // For views already inflated, this wraps them rather than inflating a second copy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentDeliverySettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Narrows the general ViewDataBinding result to this class for the delivery settings layout
    // id.
    return (AdminFragmentDeliverySettingsBinding)bind(component, view, R.layout.admin_fragment_delivery_settings);
  }
}
