/*
 * Binds an art item card without an image to two inputs: an ArtChar and a nullable Boolean sale
 * flag. Setters store the value, OR a bit into mDirtyFlags (0x1 for the ArtChar, 0x2 for the flag)
 * and request a rebind; invalidateAll uses 0x4 to force everything. executeBindings takes and
 * clears the bits under the lock, derives name, price, colour, visibility and sale texts, and
 * writes only the views whose inputs changed. The sale percentage and sale price are computed only
 * while the flag is true.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.ArtChar;
import com.galnodex.datamobile.trade.common.objects.Price;

public class AdapterListArtCharsWithoutImageBindingImpl extends AdapterListArtCharsWithoutImageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the image view's id to slot 5, so mapBindings fills that slot by id lookup. The
     * constructor casts that slot to ImageView but does not clear its tag, and executeBindings
     * never writes to it.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Every bit is set until the constructor's invalidateAll replaces them with 0x4, so
     * hasPendingBindings reports true from construction.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivAdapterArtCharMainPhoto, 5);
    }
    private final CardView cardView;

    public AdapterListArtCharsWithoutImageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: 0 is the CardView root, 1 the name, 2 the regular price, 3 the sale price, 4
        // the sale text and 5 the image, matching the superclass parameter order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AdapterListArtCharsWithoutImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[5]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        this.tvAdapterArtCharName.setTag(null);
        this.tvAdapterArtCharPrice.setTag(null);
        this.tvAdapterArtCharSale.setTag(null);
        this.tvAdapterArtCharSalePrice.setTag(null);
        setRootTag(root);
        // Ensures the first pass writes all views even if no setter is ever called.
        invalidateAll();
    }

    /**
     * Overwrites any pending bits. 0x4 alone satisfies masks 0x5, 0x6 and 0x7, so all views are
     * rewritten.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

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
     * Ids 1 and 4 match those passed to notifyPropertyChanged. Any other id, including the bitmap
     * id 3 that the image variant accepts, returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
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

    @Override
    public void setArtChar(ArtChar ArtChar) {
        this.mArtChar = ArtChar;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * The flag may be null; executeBindings treats null as false.
     */
    @Override
    public void setIsPriceSale(java.lang.Boolean IsPriceSale) {
        this.mIsPriceSale = IsPriceSale;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * No observable fields were registered in the constructor, so there is nothing to react to
     * here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are snapshotted and cleared under the lock, so setters running during the
        // writes queue bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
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
        java.lang.String saleShownText = null;
        java.lang.String salePriceShownText = null;

        // Mask 0x5 means the ArtChar changed or a full rebind is due. Example: a null ArtChar
        // gives an empty name and a price text formatted from 0.0.
        if ((dirtyFlags & 0x5L) != 0) {

                if (artChar != null) {
                    // read artChar.getName()
                    artcharName = artChar.getName();
                    // read artChar.getPrice()
                    artcharPrice = artChar.getPrice();
                }

                // read artChar.getName() != null
                nameNotNull = (artcharName) != (null);
            if((dirtyFlags & 0x5L) != 0) {
                if(nameNotNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // read artChar.getPrice().getPriceValue()
                priceValue = ((artcharPrice == null) ? 0.0 : artcharPrice.getPriceValue());
                // read String.format(res_artchar_price_placeholder, Utils.formatDouble(artChar.getPrice().getPriceValue()))
                priceText = java.lang.String.format(tvAdapterArtCharPrice.getResources().getString(R.string.res_artchar_price_placeholder), Utils.formatDouble(priceValue));
        }
        // Mask 0x7 covers any input. safeUnbox turns a null flag into false, so a missing flag
        // hides the sale views.
        if ((dirtyFlags & 0x7L) != 0) {

                // read isPriceSale, null treated as false
                priceSale = ViewDataBinding.safeUnbox(isPriceSale);
            if ((dirtyFlags & 0x6L) != 0) {
                if(priceSale) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                }
            }
            // A true flag adds 0x400 and 0x1000, the only bits that open the sale-text block
            // below. A false flag adds neither, so the Price's sale value is not read.
            if ((dirtyFlags & 0x7L) != 0) {
                if(priceSale) {
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
            }
            // Colour and visibility depend only on the flag: true gives VISIBLE and
            // colorArtPriceNotActual, false gives GONE and color_textview.
            if ((dirtyFlags & 0x6L) != 0) {
                // read isPriceSale ? View.VISIBLE : View.GONE
                saleVisibility = priceSale ? View.VISIBLE : View.GONE;
                // read (isPriceSale) ? (@color/colorArtPriceNotActual) : (@color/color_textview)
                priceColor = (priceSale) ? (getColorFromResource(tvAdapterArtCharPrice, R.color.colorArtPriceNotActual)) : (getColorFromResource(tvAdapterArtCharPrice, R.color.color_textview));
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // read artChar.getName() != null ? artChar.getName() : ""
            nameText = nameNotNull ? artcharName : "";
        }
        // The Price is fetched again because a flag-only change (dirty 0x2) skipped the 0x5 block,
        // leaving artcharPrice null and priceValue at 0.0.
        if ((dirtyFlags & 0x1400L) != 0) {

                if (artChar != null) {
                    // read artChar.getPrice()
                    artcharPrice = artChar.getPrice();
                }
            // Reloads the regular price so the percentage uses the real value; with no Price, both
            // values stay 0.0.
            if ((dirtyFlags & 0x1000L) != 0 && artcharPrice != null) {
                    priceValue = artcharPrice.getPriceValue();
            }

                // read artChar.getPrice().getPriceSaleValue()
                double priceSaleValue = ((artcharPrice == null) ? 0.0 : artcharPrice.getPriceSaleValue());
            // The percentage comes from Utils.getDifferenceOfPercentSale on the regular and sale
            // values, formatted into res_artchar_sale_placeholder.
            if ((dirtyFlags & 0x1000L) != 0) {
                    // read String.format(res_artchar_sale_placeholder, Utils.formatDouble(Utils.getDifferenceOfPercentSale(priceValue, priceSaleValue)))
                    saleText = java.lang.String.format(tvAdapterArtCharSale.getResources().getString(R.string.res_artchar_sale_placeholder), Utils.formatDouble(Utils.getDifferenceOfPercentSale(priceValue, priceSaleValue)));
            }
            // The sale price uses the same placeholder as the regular price, so both print in one
            // format.
            if ((dirtyFlags & 0x400L) != 0) {
                    // read String.format(res_artchar_price_placeholder, Utils.formatDouble(priceSaleValue))
                    salePriceText = java.lang.String.format(tvAdapterArtCharSalePrice.getResources().getString(R.string.res_artchar_price_placeholder), Utils.formatDouble(priceSaleValue));
            }
        }
        // With the flag false, both sale strings are empty, which clears old sale text from the
        // hidden views.
        if ((dirtyFlags & 0x7L) != 0) {
            saleShownText = priceSale ? saleText : "";
            salePriceShownText = priceSale ? salePriceText : "";
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.tvAdapterArtCharName, nameText);
            TextViewBindingAdapter.setText(this.tvAdapterArtCharPrice, priceText);
        }
        // Only a flag change or a full rebind reaches these writes; an ArtChar change alone keeps
        // the current colour and visibility.
        if ((dirtyFlags & 0x6L) != 0) {
            this.tvAdapterArtCharPrice.setTextColor(priceColor);
            this.tvAdapterArtCharSale.setVisibility(saleVisibility);
            this.tvAdapterArtCharSalePrice.setVisibility(saleVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.tvAdapterArtCharSale, saleShownText);
            TextViewBindingAdapter.setText(this.tvAdapterArtCharSalePrice, salePriceShownText);
        }
    }
}
