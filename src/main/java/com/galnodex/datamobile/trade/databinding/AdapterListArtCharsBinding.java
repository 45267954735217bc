/*
 * Binding class for the adapter_list_art_chars row, holding its photo view, four text views and
 * three bindable variables: the sale-price flag, a bitmap and the ArtChar shown. Variable setters
 * are abstract, so a concrete subclass stores the value and schedules the rebind, while the
 * getters here return the last stored value. Static inflate and bind factories create the binding,
 * passing DataBindingUtil's default component unless one is given.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.objects.ArtChar;

public abstract class AdapterListArtCharsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAdapterArtCharMainPhoto;

  @NonNull
  public final TextView tvAdapterArtCharName;

  @NonNull
  public final TextView tvAdapterArtCharPrice;

  @NonNull
  public final TextView tvAdapterArtCharSale;

  @NonNull
  public final TextView tvAdapterArtCharSalePrice;

  /**
   * Boxed Boolean, so it may be null when never set as well as true or false.
   */
  @Bindable
  protected Boolean mIsPriceSale;

  /**
   * Image for ivAdapterArtCharMainPhoto; null until a bitmap is supplied.
   */
  @Bindable
  protected Bitmap mBitmap;

  /**
   * Row item for this cell; null until set.
   */
  @Bindable
  protected ArtChar mArtChar;

  /**
   * Every view reference is final and set once here from the views the concrete subclass has
   * already located in the inflated layout.
   */
  protected AdapterListArtCharsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAdapterArtCharMainPhoto, TextView tvAdapterArtCharName,
      TextView tvAdapterArtCharPrice, TextView tvAdapterArtCharSale,
      TextView tvAdapterArtCharSalePrice) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAdapterArtCharMainPhoto = ivAdapterArtCharMainPhoto;
    this.tvAdapterArtCharName = tvAdapterArtCharName;
    this.tvAdapterArtCharPrice = tvAdapterArtCharPrice;
    this.tvAdapterArtCharSale = tvAdapterArtCharSale;
    this.tvAdapterArtCharSalePrice = tvAdapterArtCharSalePrice;
  }

  /**
   * Abstract so the concrete binding can store the value and mark it dirty for the next binding
   * pass.
   */
  public abstract void setIsPriceSale(@Nullable Boolean isPriceSale);

  /**
   * Returns only the stored field, so it is null if setIsPriceSale has not been called.
   */
  public Boolean getIsPriceSale() {
    return mIsPriceSale;
  }

  public abstract void setBitmap(@Nullable Bitmap bitmap);

  public Bitmap getBitmap() {
    return mBitmap;
  }

  public abstract void setArtChar(@Nullable ArtChar artChar);

  public ArtChar getArtChar() {
    return mArtChar;
  }

  @NonNull
  public static AdapterListArtCharsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the row is returned
    // detached, the usual choice for list adapters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AdapterListArtCharsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterListArtCharsBinding>inflateInternal(inflater, R.layout.adapter_list_art_chars, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterListArtCharsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AdapterListArtCharsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated row gets no layout parameters from a container.
    return ViewDataBinding.<AdapterListArtCharsBinding>inflateInternal(inflater, R.layout.adapter_list_art_chars, null, false, component);
  }

  public static AdapterListArtCharsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterListArtCharsBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view inflated from adapter_list_art_chars, since the cast assumes the
    // binding created for that layout is of this type.
    return (AdapterListArtCharsBinding)bind(component, view, R.layout.adapter_list_art_chars);
  }
}
