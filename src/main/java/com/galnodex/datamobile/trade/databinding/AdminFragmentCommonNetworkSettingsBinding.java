/*
 * Holds typed references to the views of the admin_fragment_common_network_settings layout, plus a
 * slot for its view model, so a fragment can reach each field without looking views up. The
 * inflate overloads build the view tree from that layout, and the bind overloads wrap a tree that
 * already exists. Both paths hand off to ViewDataBinding, which ends in the constructor that
 * stores every view. The caller then stores a view model through setViewModel and reads it back
 * through getViewModel. The shorter overloads only add the default binding component and forward
 * to the longer ones.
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
import android.widget.Button;
import android.widget.Switch;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonNetworkSettingsViewModel;

/**
 * Abstract because setViewModel has no body here, so instances come only from the inflate and bind
 * factories, which return a concrete subclass by way of ViewDataBinding.
 */
public abstract class AdminFragmentCommonNetworkSettingsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAdminCommonSettingsCheckConnection;

  @NonNull
  public final TextInputLayout settingsNetworkDelaySync;

  /**
   * Each TextInputLayout field here has a TextInputEditText partner with the same name plus ET.
   * Text is read from the ET field, while hint and error display belong to the TextInputLayout, so
   * validation messages go to the layout field.
   */
  @NonNull
  public final TextInputEditText settingsNetworkDelaySyncET;

  @NonNull
  public final TextInputLayout settingsNetworkIP;

  @NonNull
  public final TextInputEditText settingsNetworkIPET;

  @NonNull
  public final TextInputLayout settingsNetworkLoadDataAsServiceInterval;

  @NonNull
  public final TextInputEditText settingsNetworkLoadDataAsServiceIntervalET;

  @NonNull
  public final TextInputLayout settingsNetworkPassword;

  @NonNull
  public final TextInputEditText settingsNetworkPasswordET;

  @NonNull
  public final TextInputLayout settingsNetworkPort;

  @NonNull
  public final TextInputEditText settingsNetworkPortET;

  /**
   * Unlike the text fields around it, this holds a boolean toggle read through isChecked.
   */
  @NonNull
  public final Switch settingsNetworkUseLoadDataAsService;

  @NonNull
  public final TextInputLayout settingsNetworkUsername;

  @NonNull
  public final TextInputEditText settingsNetworkUsernameET;

  @Bindable
  protected AdminFragmentCommonNetworkSettingsViewModel mViewModel;

  protected AdminFragmentCommonNetworkSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAdminCommonSettingsCheckConnection,
      TextInputLayout settingsNetworkDelaySync, TextInputEditText settingsNetworkDelaySyncET,
      TextInputLayout settingsNetworkIP, TextInputEditText settingsNetworkIPET,
      TextInputLayout settingsNetworkLoadDataAsServiceInterval,
      TextInputEditText settingsNetworkLoadDataAsServiceIntervalET,
      TextInputLayout settingsNetworkPassword, TextInputEditText settingsNetworkPasswordET,
      TextInputLayout settingsNetworkPort, TextInputEditText settingsNetworkPortET,
      Switch settingsNetworkUseLoadDataAsService, TextInputLayout settingsNetworkUsername,
      TextInputEditText settingsNetworkUsernameET) {
    // The parent keeps the binding component, the root view and the count of observed local
    // fields; Java requires this call before the view fields below are assigned.
    super(_bindingComponent, _root, _localFieldCount);
    // Each view field is final and set only here, so a binding keeps the same view objects for its
    // whole life, and a freshly inflated layout needs a new binding.
    this.btnAdminCommonSettingsCheckConnection = btnAdminCommonSettingsCheckConnection;
    this.settingsNetworkDelaySync = settingsNetworkDelaySync;
    this.settingsNetworkDelaySyncET = settingsNetworkDelaySyncET;
    this.settingsNetworkIP = settingsNetworkIP;
    this.settingsNetworkIPET = settingsNetworkIPET;
    this.settingsNetworkLoadDataAsServiceInterval = settingsNetworkLoadDataAsServiceInterval;
    this.settingsNetworkLoadDataAsServiceIntervalET = settingsNetworkLoadDataAsServiceIntervalET;
    this.settingsNetworkPassword = settingsNetworkPassword;
    this.settingsNetworkPasswordET = settingsNetworkPasswordET;
    this.settingsNetworkPort = settingsNetworkPort;
    this.settingsNetworkPortET = settingsNetworkPortET;
    this.settingsNetworkUseLoadDataAsService = settingsNetworkUseLoadDataAsService;
    this.settingsNetworkUsername = settingsNetworkUsername;
    this.settingsNetworkUsernameET = settingsNetworkUsernameET;
  }

  /**
   * Abstract, so the concrete subclass decides how storing the model refreshes the views; the
   * annotation allows null to clear it.
   */
  public abstract void setViewModel(@Nullable AdminFragmentCommonNetworkSettingsViewModel viewModel);

  @Nullable
  public AdminFragmentCommonNetworkSettingsViewModel getViewModel() {
    // Returns the stored reference itself, or null if setViewModel has not stored one.
    return mViewModel;
  }

  @NonNull
  public static AdminFragmentCommonNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, so callers that do not manage components get
    // the same result as the four-argument form given that value.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentCommonNetworkSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Inflates the fixed layout id. With attachToRoot true the new views are added to root;
    // otherwise root only supplies layout parameters, and a null root gives the top view none.
    return ViewDataBinding.<AdminFragmentCommonNetworkSettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_common_network_settings, root, attachToRoot, component);
  }

  @NonNull
  public static AdminFragmentCommonNetworkSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Forwards with the default component; the result has no parent, so the caller must add its
    // root view to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentCommonNetworkSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null root and false mean nothing is attached, and the top view's layout_ attributes from the
    // XML are not applied until it gets a parent.
    return ViewDataBinding.<AdminFragmentCommonNetworkSettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_common_network_settings, null, false, component);
  }

  @NonNull
  public static AdminFragmentCommonNetworkSettingsBinding bind(@NonNull View view) {
    // Meant for a view tree inflated elsewhere, for example by a fragment, so the views are
    // wrapped rather than inflated a second time.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentCommonNetworkSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library's bind returns the general ViewDataBinding type; the cast narrows it, using the
    // same layout id as the inflate methods.
    return (AdminFragmentCommonNetworkSettingsBinding)bind(component, view, R.layout.admin_fragment_common_network_settings);
  }
}
