/*
 * Gives named access to the views of the admin_fragment_common_other_settings layout, which mixes
 * switches, text inputs and two DMSubtitleView fields, and keeps a protected slot for the view
 * model. A binding is made either by the inflate overloads, which build the views from the layout,
 * or by the bind overloads, which attach to views already present. Both routes go through
 * ViewDataBinding and end in the protected constructor below. The caller then stores a view model
 * with setViewModel and may fetch it with getViewModel.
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
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonOtherSettingsViewModel;

/**
 * The class is abstract and its constructor protected, so the static inflate and bind methods are
 * the only entry points for callers.
 */
public abstract class AdminFragmentCommonOtherSettingsBinding extends ViewDataBinding {
  /**
   * Paired with adminOtherSettingsSnET below: the layout shows hint and error, and the ET field
   * holds the typed text.
   */
  @NonNull
  public final TextInputLayout adminOtherSettingsSn;

  @NonNull
  public final TextInputEditText adminOtherSettingsSnET;

  /**
   * Typed as DMSubtitleView rather than a plain widget, so code using these two fields depends on
   * that class's own API.
   */
  @NonNull
  public final DMSubtitleView btnAdminOtherSettingsExportDB;

  @NonNull
  public final DMSubtitleView btnAdminOtherSettingsImportDB;

  /**
   * The Switch fields hold the views, not the setting values; current state is read through
   * isChecked each time it is needed.
   */
  @NonNull
  public final Switch settingsAdminOtherSettingsIsWriteLog;

  /**
   * Has no ET partner in this class, unlike adminOtherSettingsSn, settingsArtsViewType and
   * settingsOtherDelayTrackGPS, so code reaching its input can use TextInputLayout.getEditText.
   */
  @NonNull
  public final TextInputLayout settingsAdminOtherSettingsLogDayAmount;

  @NonNull
  public final Switch settingsAdminOtherSettingsNoSleep;

  @NonNull
  public final Switch settingsAdminOtherSettingsUseDemoDB;

  @NonNull
  public final TextInputLayout settingsArtsViewType;

  @NonNull
  public final TextInputEditText settingsArtsViewTypeET;

  @NonNull
  public final TextInputLayout settingsOtherDelayTrackGPS;

  @NonNull
  public final TextInputEditText settingsOtherDelayTrackGPSET;

  @NonNull
  public final Switch settingsOtherUseGPSTrack;

  @Bindable
  protected AdminFragmentCommonOtherSettingsViewModel mViewModel;

  protected AdminFragmentCommonOtherSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputLayout adminOtherSettingsSn,
      TextInputEditText adminOtherSettingsSnET, DMSubtitleView btnAdminOtherSettingsExportDB,
      DMSubtitleView btnAdminOtherSettingsImportDB, Switch settingsAdminOtherSettingsIsWriteLog,
      TextInputLayout settingsAdminOtherSettingsLogDayAmount,
      Switch settingsAdminOtherSettingsNoSleep, Switch settingsAdminOtherSettingsUseDemoDB,
      TextInputLayout settingsArtsViewType, TextInputEditText settingsArtsViewTypeET,
      TextInputLayout settingsOtherDelayTrackGPS, TextInputEditText settingsOtherDelayTrackGPSET,
      Switch settingsOtherUseGPSTrack) {
    // Must come first; the parent records the component, the root view and how many local
    // observable fields the subclass watches.
    super(_bindingComponent, _root, _localFieldCount);
    // Arguments arrive in the order the fields are declared. Swapping two parameters of the same
    // type, such as two Switch arguments, would still compile but bind the wrong views.
    this.adminOtherSettingsSn = adminOtherSettingsSn;
    this.adminOtherSettingsSnET = adminOtherSettingsSnET;
    this.btnAdminOtherSettingsExportDB = btnAdminOtherSettingsExportDB;
    this.btnAdminOtherSettingsImportDB = btnAdminOtherSettingsImportDB;
    this.settingsAdminOtherSettingsIsWriteLog = settingsAdminOtherSettingsIsWriteLog;
    this.settingsAdminOtherSettingsLogDayAmount = settingsAdminOtherSettingsLogDayAmount;
    this.settingsAdminOtherSettingsNoSleep = settingsAdminOtherSettingsNoSleep;
    this.settingsAdminOtherSettingsUseDemoDB = settingsAdminOtherSettingsUseDemoDB;
    this.settingsArtsViewType = settingsArtsViewType;
    this.settingsArtsViewTypeET = settingsArtsViewTypeET;
    this.settingsOtherDelayTrackGPS = settingsOtherDelayTrackGPS;
    this.settingsOtherDelayTrackGPSET = settingsOtherDelayTrackGPSET;
    this.settingsOtherUseGPSTrack = settingsOtherUseGPSTrack;
  }

  /**
   * Has no body here; a concrete subclass stores the model and updates the bound views, and null
   * is allowed.
   */
  public abstract void setViewModel(@Nullable AdminFragmentCommonOtherSettingsViewModel viewModel);

  @Nullable
  public AdminFragmentCommonOtherSettingsViewModel getViewModel() {
    // Gives back whatever setViewModel last stored, or null before the first call.
    return mViewModel;
  }

  @NonNull
  public static AdminFragmentCommonOtherSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component from DataBindingUtil and forwards to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentCommonOtherSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed, so this always builds admin_fragment_common_other_settings; root and
    // attachToRoot follow LayoutInflater rules.
    return ViewDataBinding.<AdminFragmentCommonOtherSettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_common_other_settings, root, attachToRoot, component);
  }

  @NonNull
  public static AdminFragmentCommonOtherSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Adds the default component and forwards, giving a tree with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentCommonOtherSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the returned root view is detached and the caller must add
    // it to a container.
    return ViewDataBinding.<AdminFragmentCommonOtherSettingsBinding>inflateInternal(inflater, R.layout.admin_fragment_common_other_settings, null, false, component);
  }

  @NonNull
  public static AdminFragmentCommonOtherSettingsBinding bind(@NonNull View view) {
    // Wraps views that already exist instead of inflating, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdminFragmentCommonOtherSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the library's general result down to this binding type for the same layout id.
    return (AdminFragmentCommonOtherSettingsBinding)bind(component, view, R.layout.admin_fragment_common_other_settings);
  }
}
