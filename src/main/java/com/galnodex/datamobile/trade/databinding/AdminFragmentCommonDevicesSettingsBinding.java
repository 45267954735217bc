/*
 * Connects the common device settings admin layout, with its subtitles, scanner and key text
 * inputs and scanner switches, to a device settings view model. Static factories either inflate
 * the layout resource or attach to an already inflated view, then pass it to the ViewDataBinding
 * base, which returns a binding with the layout's views in final fields. A concrete subclass
 * supplies setViewModel, and getViewModel reads the bindable field that subclass writes. Overloads
 * without a component delegate to those taking one, passing DataBindingUtil's default component.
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
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView;
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel;

public abstract class AdminFragmentCommonDevicesSettingsBinding extends ViewDataBinding {
  /**
   * Marked bindable so data binding can observe it; getViewModel only reads it, and writes come
   * from subclasses through setViewModel.
   */
  @Bindable
  protected AdminFragmentCommonDeviceSettingsViewModel mViewModel;

  public final DMSubtitleView dmstSettingsKKMSettings;

  public final DMSubtitleView dmstSettingsScanner;

  public final TextInputLayout settingsChangeScanKey;

  public final TextInputEditText settingsChangeScanKeyET;

  public final TextInputLayout settingsExternalScannerSensitivity;

  public final TextInputEditText settingsExternalScannerSensitivityET;

  public final TextInputLayout settingsScannerVendor;

  public final TextInputEditText settingsScannerVendorET;

  public final TextInputLayout settingsTypeSoftScannerButton;

  public final TextInputEditText settingsTypeSoftScannerButtonET;

  public final Switch settingsUseCameraScanner;

  public final Switch settingsUseExternalScanner;

  protected AdminFragmentCommonDevicesSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, DMSubtitleView dmstSettingsKKMSettings,
      DMSubtitleView dmstSettingsScanner, TextInputLayout settingsChangeScanKey,
      TextInputEditText settingsChangeScanKeyET, TextInputLayout settingsExternalScannerSensitivity,
      TextInputEditText settingsExternalScannerSensitivityET,
      TextInputLayout settingsScannerVendor, TextInputEditText settingsScannerVendorET,
      TextInputLayout settingsTypeSoftScannerButton,
      TextInputEditText settingsTypeSoftScannerButtonET, Switch settingsUseCameraScanner,
      Switch settingsUseExternalScanner) {
    // The base class receives the binding component, the root view and the count of observable
    // local fields it must track.
    super(_bindingComponent, _root, _localFieldCount);
    // Each view reference is stored once here and is final, so callers can use it directly without
    // a lookup.
    this.dmstSettingsKKMSettings = dmstSettingsKKMSettings;
    this.dmstSettingsScanner = dmstSettingsScanner;
    this.settingsChangeScanKey = settingsChangeScanKey;
    this.settingsChangeScanKeyET = settingsChangeScanKeyET;
    this.settingsExternalScannerSensitivity = settingsExternalScannerSensitivity;
    this.settingsExternalScannerSensitivityET = settingsExternalScannerSensitivityET;
    this.settingsScannerVendor = settingsScannerVendor;
    this.settingsScannerVendorET = settingsScannerVendorET;
    this.settingsTypeSoftScannerButton = settingsTypeSoftScannerButton;
    this.settingsTypeSoftScannerButtonET = settingsTypeSoftScannerButtonET;
    this.settingsUseCameraScanner = settingsUseCameraScanner;
    this.settingsUseExternalScanner = settingsUseExternalScanner;
  }

  /**
   * Abstract, so each concrete binding decides how the model is stored and how the views refresh
   * after it changes.
   */
  public abstract void setViewModel(
      @Nullable AdminFragmentCommonDeviceSettingsViewModel viewModel);

  @Nullable
  public AdminFragmentCommonDeviceSettingsViewModel getViewModel() {
    // Returns null until a model has been set, so callers must handle the nullable result.
    return mViewModel;
  }

  @NonNull
  public static AdminFragmentCommonDevicesSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so the result matches calling the four-argument form with
    // DataBindingUtil's default.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentCommonDevicesSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The layout resource id is fixed here, and root with attachToRoot follows LayoutInflater
    // rules: root supplies layout params and, when attachToRoot is true, also becomes the parent.
    return ViewDataBinding.<AdminFragmentCommonDevicesSettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_common_devices_settings, root, attachToRoot, component);
  }

  @NonNull
  public static AdminFragmentCommonDevicesSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentCommonDevicesSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null root and false, so the inflated view has no parent and no parent layout params
    // until the caller adds it somewhere.
    return ViewDataBinding.<AdminFragmentCommonDevicesSettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_common_devices_settings, null, false, component);
  }

  public static AdminFragmentCommonDevicesSettingsBinding bind(@NonNull View view) {
    // Pairs the given view with the default component; the view is expected to be the root of this
    // layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdminFragmentCommonDevicesSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind method returns a general binding for the layout id, so the result is cast to
    // this type.
    return (AdminFragmentCommonDevicesSettingsBinding)bind(component, view, R.layout.admin_fragment_common_devices_settings);
  }
}
