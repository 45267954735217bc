/*
 * Binding class for the adapter_art_char_loading layout that exposes its ProgressBar. The inflate
 * overloads build the view tree and its binding, while bind attaches a binding to a view that
 * already exists. Overloads without a component pass DataBindingUtil's default component to the
 * deprecated component-taking ones, which do the work.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galnodex.datamobile.trade.R;

public abstract class AdapterArtCharLoadingBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar pbArtLoading;

  protected AdapterArtCharLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar pbArtLoading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pbArtLoading = pbArtLoading;
  }

  @NonNull
  public static AdapterArtCharLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the parent only supplies layout parameters and the view is returned
    // detached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AdapterArtCharLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterArtCharLoadingBinding>inflateInternal(inflater, R.layout.adapter_art_char_loading, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterArtCharLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AdapterArtCharLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root gets no layout parameters from a container.
    return ViewDataBinding.<AdapterArtCharLoadingBinding>inflateInternal(inflater, R.layout.adapter_art_char_loading, null, false, component);
  }

  public static AdapterArtCharLoadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterArtCharLoadingBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of adapter_art_char_loading; the cast assumes the binding created
    // for that layout is of this type.
    return (AdapterArtCharLoadingBinding)bind(component, view, R.layout.adapter_art_char_loading);
  }
}
