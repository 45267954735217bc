/*
 * Declares the views and bindable inputs for the image-less art item layout, plus the static
 * factories that create it. The inflate and bind overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to their component variants. Those variants hand
 * adapter_list_art_chars_without_image to ViewDataBinding and cast the result. A subclass supplies
 * setArtChar and setIsPriceSale, and the getters return whatever those setters stored, possibly
 * null.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.objects.ArtChar;

public abstract class AdapterListArtCharsWithoutImageBinding extends ViewDataBinding
{
    /**
     * Kept as a view reference only; the bindings of this layout write to the four text views.
     */
    public final ImageView ivAdapterArtCharMainPhoto;
    @Bindable
    protected ArtChar mArtChar;
    @Bindable
    protected Boolean mIsPriceSale;
    public final TextView tvAdapterArtCharName;
    public final TextView tvAdapterArtCharPrice;
    public final TextView tvAdapterArtCharSale;
    public final TextView tvAdapterArtCharSalePrice;
    /**
     * localFieldCount is forwarded to ViewDataBinding as the number of observable fields the
     * subclass tracks.
     */
    protected AdapterListArtCharsWithoutImageBinding(Object bindingComponent, View root, int localFieldCount
        , ImageView ivAdapterArtCharMainPhoto
        , TextView tvAdapterArtCharName
        , TextView tvAdapterArtCharPrice
        , TextView tvAdapterArtCharSale
        , TextView tvAdapterArtCharSalePrice
    ) {
        super(bindingComponent, root, localFieldCount);
        this.ivAdapterArtCharMainPhoto = ivAdapterArtCharMainPhoto;
        this.tvAdapterArtCharName = tvAdapterArtCharName;
        this.tvAdapterArtCharPrice = tvAdapterArtCharPrice;
        this.tvAdapterArtCharSale = tvAdapterArtCharSale;
        this.tvAdapterArtCharSalePrice = tvAdapterArtCharSalePrice;
    }
    public abstract void setArtChar(ArtChar ArtChar);
    public ArtChar getArtChar() {
        return mArtChar;
    }
    public abstract void setIsPriceSale(Boolean IsPriceSale);
    public Boolean getIsPriceSale() {
        return mIsPriceSale;
    }
    public static AdapterListArtCharsWithoutImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AdapterListArtCharsWithoutImageBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (AdapterListArtCharsWithoutImageBinding)ViewDataBinding.inflateInternal(inflater, R.layout.adapter_list_art_chars_without_image, root, attachToRoot, component);
    }
    public static AdapterListArtCharsWithoutImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AdapterListArtCharsWithoutImageBinding inflate(LayoutInflater inflater, Object component) {
        return (AdapterListArtCharsWithoutImageBinding)ViewDataBinding.inflateInternal(inflater, R.layout.adapter_list_art_chars_without_image, null, false, component);
    }
    public static AdapterListArtCharsWithoutImageBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static AdapterListArtCharsWithoutImageBinding bind(View view, Object component) {
        return (AdapterListArtCharsWithoutImageBinding)bind(component, view, R.layout.adapter_list_art_chars_without_image);
    }
}
