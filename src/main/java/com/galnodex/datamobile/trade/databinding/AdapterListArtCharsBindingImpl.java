/*
 * Binds one list item's card to three inputs: a Bitmap, an ArtChar and a nullable Boolean sale
 * flag. Each setter stores its value, ORs one bit into mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits under the object lock, then writes only the
 * views whose inputs changed. Name and regular price are shown whenever the ArtChar is bound. The
 * sale percentage and sale price appear only while the flag is true, and the regular price is then
 * recoloured. invalidateAll sets a separate bit that forces every view to be rewritten.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.BindingExtensionsKt;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.ArtChar;
import com.galnodex.datamobile.trade.common.objects.Price;

public class AdapterListArtCharsBindingImpl extends AdapterListArtCharsBinding {

    /**
     * There are no included layouts and no id-to-slot table, so all six view slots come from
     * mapBindings alone.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final CardView cardView;

    public AdapterListArtCharsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns six slots: slot 0 holds the CardView root, and slots 1 to 5 hold the
        // image view and the four text views passed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AdapterListArtCharsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            );
        // The views' tags are cleared once mapping is done. The 0 passed above means no observable
        // fields are tracked, which is why onFieldChange returns false.
        this.ivAdapterArtCharMainPhoto.setTag(null);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.tvAdapterArtCharName.setTag(null);
        this.tvAdapterArtCharPrice.setTag(null);
        this.tvAdapterArtCharSale.setTag(null);
        this.tvAdapterArtCharSalePrice.setTag(null);
        setRootTag(root);
        // Starts with the full-rebind bit set, so the first executeBindings fills every view even
        // if no setter has run.
        invalidateAll();
    }

    /**
     * Replaces the pending bits rather than ORing into them. That loses nothing, because 0x8 alone
     * satisfies every mask in executeBindings (0x9, 0xa, 0xc, 0xe).
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * Returns true while any input bit or the full-rebind bit has not yet been consumed by
     * executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the numeric variable id, the same ids the setters pass to
     * notifyPropertyChanged: 3 is the bitmap, 1 the ArtChar, 4 the sale flag. Any other id stores
     * nothing and returns false. A value of the wrong type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setBitmap((Bitmap) variable);
        }
        else if (1 == variableId) {
            setArtChar((ArtChar) variable);
        }
        else if (4 == variableId) {
            setIsPriceSale((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 marks the bitmap, and only the image view depends on it. Only the flag update is
     * synchronized; the field is assigned outside the lock.
     */
    @Override
    public void setBitmap(Bitmap Bitmap) {
        this.mBitmap = Bitmap;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Bit 0x2 marks the ArtChar. It drives the name and the regular price, and both sale texts
     * when the flag is true.
     */
    @Override
    public void setArtChar(ArtChar ArtChar) {
        this.mArtChar = ArtChar;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Bit 0x4 marks the sale flag, which drives the price colour, the sale views' visibility and
     * the sale texts.
     */
    @Override
    public void setIsPriceSale(java.lang.Boolean IsPriceSale) {
        this.mIsPriceSale = IsPriceSale;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so field-change callbacks never trigger a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A setter that runs while the views are
        // being written therefore sets fresh bits for the next pass instead of having them wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Bitmap bitmap = mBitmap;
        ArtChar artChar = mArtChar;
        java.lang.Boolean isPriceSale = mIsPriceSale;
        java.lang.String artcharName = null;
        Price artcharPrice = null;
        boolean nameNotNull = false;
        double priceValue = 0.0;
        java.lang.String priceText = null;
        boolean priceSale = false;
        int saleVisibility = 0;
        int priceColor = 0;
        java.lang.String nameText = null;
        java.lang.String saleText = null;
        java.lang.String salePriceText = null;
        java.lang.String salePriceShownText = null;

        // Mask 0xa means the ArtChar changed or a full rebind is due. With a null ArtChar, the
        // name and Price stay null, giving an empty name and a price text built from 0.0.
        if ((dirtyFlags & 0xaL) != 0) {

                if (artChar != null) {
                    // read artChar.getName()
                    artcharName = artChar.getName();
                    // read artChar.getPrice()
                    artcharPrice = artChar.getPrice();
                }

                // read artChar.getName() != null
                nameNotNull = (artcharName) != (null);
            if((dirtyFlags & 0xaL) != 0) {
                if(nameNotNull) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // read artChar.getPrice().getPriceValue()
                priceValue = ((artcharPrice == null) ? 0.0 : artcharPrice.getPriceValue());
                // read String.format(res_artchar_price_placeholder, Utils.formatDouble(artChar.getPrice().getPriceValue()))
                priceText = java.lang.String.format(tvAdapterArtCharPrice.getResources().getString(R.string.res_artchar_price_placeholder), Utils.formatDouble(priceValue));
        }
        // Mask 0xe covers any change to the ArtChar or the flag, because the sale texts depend on
        // both. A null flag counts as false.
        if ((dirtyFlags & 0xeL) != 0) {

                if (isPriceSale != null) {
                    // read isPriceSale.booleanValue()
                    priceSale = isPriceSale.booleanValue();
                }
            if ((dirtyFlags & 0xcL) != 0) {
                if(priceSale) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
            }
            // A true flag adds 0x800 and 0x2000, the only bits that let the sale texts be built
            // below. With the flag false, neither the Price's sale value nor the percentage is
            // read.
            if ((dirtyFlags & 0xeL) != 0) {
                if(priceSale) {
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
            }
            // Example: a true flag gives VISIBLE and colorArtPriceNotActual; a false or null flag
            // gives GONE and color_textview.
            if ((dirtyFlags & 0xcL) != 0) {
                // read isPriceSale ? View.VISIBLE : View.GONE
                saleVisibility = priceSale ? View.VISIBLE : View.GONE;
                // read isPriceSale ? @color/colorArtPriceNotActual : @color/color_textview
                priceColor = ((priceSale) ? (getColorFromResource(tvAdapterArtCharPrice, R.color.colorArtPriceNotActual)) : (getColorFromResource(tvAdapterArtCharPrice, R.color.color_textview)));
            }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // read artChar.getName() != null ? artChar.getName() : ""
            nameText = nameNotNull ? artcharName : "";
        }
        // Reached only when the flag is true. The Price is read again because the first read
        // happens only under mask 0xa, and a flag-only change (dirty 0x4) skips that block.
        if ((dirtyFlags & 0x2800L) != 0) {

                if (artChar != null) {
                    // read artChar.getPrice()
                    artcharPrice = artChar.getPrice();
                }
            // With dirty 0x4 and the flag true, priceValue is still 0.0 from its initializer, so
            // it is reloaded before the percentage is computed. A null Price leaves both values at
            // 0.0.
            if ((dirtyFlags & 0x2000L) != 0 && artcharPrice != null) {
                    priceValue = artcharPrice.getPriceValue();
            }

                // read artChar.getPrice().getPriceSaleValue()
                double priceSaleValue = ((artcharPrice == null) ? 0.0 : artcharPrice.getPriceSaleValue());
            // The percentage comes from Utils.getDifferenceOfPercentSale on the regular and sale
            // values, formatted by Utils.formatDouble into res_artchar_sale_placeholder.
            if ((dirtyFlags & 0x2000L) != 0) {
                    // read String.format(res_artchar_sale_placeholder, Utils.formatDouble(Utils.getDifferenceOfPercentSale(priceValue, priceSaleValue)))
                    saleText = java.lang.String.format(tvAdapterArtCharSale.getResources().getString(R.string.res_artchar_sale_placeholder), Utils.formatDouble(Utils.getDifferenceOfPercentSale(priceValue, priceSaleValue)));
            }
            // The sale price uses the same placeholder as the regular price, so both prices print
            // in one format.
            if ((dirtyFlags & 0x800L) != 0) {
                    // read String.format(res_artchar_price_placeholder, Utils.formatDouble(priceSaleValue))
                    salePriceText = java.lang.String.format(tvAdapterArtCharSalePrice.getResources().getString(R.string.res_artchar_price_placeholder), Utils.formatDouble(priceSaleValue));
            }
        }
        // With the flag false, both sale strings become empty, so hidden views also lose any
        // earlier sale text.
        if ((dirtyFlags & 0xeL) != 0) {
            salePriceShownText = priceSale ? salePriceText : "";
            saleText = priceSale ? saleText : "";
        }
        // Mask 0x9: the image is reloaded through BindingExtensionsKt.loadImage only when the
        // bitmap changes or a full rebind is due.
        if ((dirtyFlags & 0x9L) != 0) {
            BindingExtensionsKt.loadImage(this.ivAdapterArtCharMainPhoto, bitmap);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.tvAdapterArtCharName, nameText);
            TextViewBindingAdapter.setText(this.tvAdapterArtCharPrice, priceText);
        }
        // These three writes follow only the flag, so a change to the ArtChar alone leaves colour
        // and visibility as they were.
        if ((dirtyFlags & 0xcL) != 0) {
            this.tvAdapterArtCharPrice.setTextColor(priceColor);
            this.tvAdapterArtCharSale.setVisibility(saleVisibility);
            this.tvAdapterArtCharSalePrice.setVisibility(saleVisibility);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.tvAdapterArtCharSale, saleText);
            TextViewBindingAdapter.setText(this.tvAdapterArtCharSalePrice, salePriceShownText);
        }
    }
    /**
     * Starts with every bit set, so hasPendingBindings is true until the constructor's
     * invalidateAll narrows the flags to 0x8.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
