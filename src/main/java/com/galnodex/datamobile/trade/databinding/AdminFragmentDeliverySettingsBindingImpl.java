/*
 * Keeps a scroll view of delivery settings inputs and an AdminFragmentDeliverySettingsViewModel in
 * step both ways. Twelve LiveData values (seven strings, four Booleans and isAdmin) each own one
 * bit in mDirtyFlags. onFieldChange sets the bit, and executeBindings later re-reads only the
 * dirty values, re-registers their observers and writes them into seven text fields and four
 * switches; isAdmin enables or disables every input. User edits flow back through inverse binding
 * listeners that call setValue on the matching LiveData, and taps go through
 * _internalCallbackOnClick to view model handler methods. While the view model is null, nothing is
 * written back and taps are ignored.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galnodex.datamobile.trade.R;

/**
 * Implements the click Listener interface so that each of the eleven OnClickListener wrappers
 * built in the constructor can hand a tap back to this binding, along with the source id it was
 * created with. _internalCallbackOnClick then uses that id to pick the view model method to call.
 */
public class AdminFragmentDeliverySettingsBindingImpl extends AdminFragmentDeliverySettingsBinding implements com.galnodex.datamobile.trade.generated.callback.OnClickListener.Listener {

    /**
     * Holds null for the binding's whole life: the layout has no included sub-layouts, so
     * mapBindings has nothing extra to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the resource ids of views that carry no bound expressions to a fixed slot in the
     * bindings array, so mapBindings can place them by id. It is filled once in the static block
     * below and shared by every instance.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 12 to 18 are reserved for these id-only views, and the constructor reads them all
        // back as TextInputLayout. Slots 0 to 11 hold the root scroll view, the seven
        // TextInputEditText fields and the four Switch views that carry bound values.
        sViewsWithIds.put(R.id.settingsInputDelay, 12);
        sViewsWithIds.put(R.id.settingsChangeDocStatus, 13);
        sViewsWithIds.put(R.id.settingsDeliveryChangePayStatusAfterSuccessPay, 14);
        sViewsWithIds.put(R.id.settingsDeliveryPayStatusWithoutPay, 15);
        sViewsWithIds.put(R.id.DeliveryNavigationService, 16);
        sViewsWithIds.put(R.id.settingsDeliveryOrderBy, 17);
        sViewsWithIds.put(R.id.settingsDeliveryTypeOfSale, 18);
    }

    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    /**
     * Public entry point. mapBindings walks the inflated root and collects the views into a slot
     * array, then the private constructor casts each slot into a typed field.
     */
    public AdminFragmentDeliverySettingsBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is one more than the highest slot used, 18, so indices 0 through 18 all fit. A view
        // given slot 19 or higher in the id table would not fit in this array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    /**
     * Receives the slot array filled by mapBindings. Java runs the field initializers for the
     * inverse binding listeners and mDirtyFlags right after the super call returns and before the
     * body below, so those listeners already exist when invalidateAll schedules the first pass.
     */
    private AdminFragmentDeliverySettingsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 is the count of observable slots this binding tracks, matching slots 0 to 11 passed
        // to updateLiveDataRegistration and handled in onFieldChange. Each later argument casts
        // one slot to a widget type, so a layout change that alters a widget type would surface
        // here as a ClassCastException.
        super(bindingComponent, root, 12
                , (android.support.design.widget.TextInputLayout) bindings[16]
                , (android.support.design.widget.TextInputEditText) bindings[5]
                , (android.support.design.widget.TextInputLayout) bindings[13]
                , (android.support.design.widget.TextInputEditText) bindings[2]
                , (android.widget.Switch) bindings[11]
                , (android.widget.Switch) bindings[10]
                , (android.widget.Switch) bindings[9]
                , (android.widget.Switch) bindings[8]
                , (android.support.design.widget.TextInputLayout) bindings[14]
                , (android.support.design.widget.TextInputEditText) bindings[3]
                , (android.support.design.widget.TextInputLayout) bindings[17]
                , (android.support.design.widget.TextInputEditText) bindings[6]
                , (android.support.design.widget.TextInputLayout) bindings[15]
                , (android.support.design.widget.TextInputEditText) bindings[4]
                , (android.support.design.widget.TextInputLayout) bindings[18]
                , (android.support.design.widget.TextInputEditText) bindings[7]
                , (android.support.design.widget.TextInputLayout) bindings[12]
                , (android.support.design.widget.TextInputEditText) bindings[1]
        );
        // The tags were used only to locate these views during mapBindings. Each bound input, and
        // the root scroll view below, has its tag reset to null.
        this.DeliveryNavigationServiceET.setTag(null);
        // The root ScrollView in slot 0 gets no bound values. It is kept in a field only so its
        // tag can be cleared like the others.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.settingsChangeDocStatusET.setTag(null);
        this.settingsDeliveryAcceptMarkedArtWithoutKm.setTag(null);
        this.settingsDeliveryCanCancelItems.setTag(null);
        this.settingsDeliveryCanChangeOwner.setTag(null);
        this.settingsDeliveryCanOpenArtCardInDoc.setTag(null);
        this.settingsDeliveryChangePayStatusAfterSuccessPayET.setTag(null);
        this.settingsDeliveryOrderByET.setTag(null);
        this.settingsDeliveryPayStatusWithoutPayET.setTag(null);
        this.settingsDeliveryTypeOfSaleET.setTag(null);
        this.settingsInputDelayET.setTag(null);
        // Stores this binding on the root view so that the binding can later be recovered from the
        // view hierarchy.
        setRootTag(root);
        // listeners
        mCallback15 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 2);
        // Each wrapper carries a source id from 1 to 11 that selects a case in
        // _internalCallbackOnClick. The field number always exceeds the id by 13: mCallback23
        // carries id 10, and executeBindings attaches it to the settingsDeliveryCanCancelItems
        // switch, so that switch ends in onDeliveryCanCancelItemsChanged.
        mCallback23 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 10);
        mCallback19 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 6);
        mCallback16 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 3);
        mCallback24 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 11);
        mCallback17 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 4);
        mCallback21 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 8);
        mCallback20 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 7);
        // Id 1 goes to settingsInputDelayET and ends in onDelayIntervalClick. Ids 1 to 7 serve the
        // seven text fields, and ids 8 to 11 serve the four switches.
        mCallback14 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 1);
        mCallback22 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 9);
        mCallback18 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 5);
        // Requests the first full pass as the constructor's last step, once the views, their
        // cleared tags and all eleven click wrappers are in place for executeBindings to use.
        invalidateAll();
    }

    /**
     * Forces a full refresh by setting only bit 13 (0x2000). According to the flag map at the end
     * of the class, no observable owns that bit.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR. Every read mask in executeBindings contains 0x2000
            // (for example 0x3001 & 0x2000 = 0x2000, which is non-zero), so this one bit already
            // makes all twelve values re-read and also attaches the listeners. Any other pending
            // bits add nothing. This also replaces the all-ones start value of mDirtyFlags, so the
            // constructor's pass sees exactly 0x2000.
            mDirtyFlags = 0x2000L;
        }
        // Asks the base class to schedule executeBindings. The bit is set first, under the lock,
        // so the scheduled pass finds work to do.
        requestRebind();
    }

    /**
     * Reports true while any dirty bit is set, for instance 0x8 after isAdmin changed but before
     * the scheduled pass has cleared it. This binding has no included bindings, so the flags alone
     * decide the answer.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Generic entry for callers that only know variable ids. Any id other than the view
        // model's leaves variableSet false, so the caller can tell that the variable was not
        // applied here.
        boolean variableSet = true;
        // 6 is the id of the viewModel variable
        if (6 == variableId) {
            // The cast throws ClassCastException if a value of another type arrives under this id.
            // A null passes through and detaches the model.
            setViewModel((com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Swapping the model sets bit 12 (0x1000), which is part of every per-value mask. The next
     * pass therefore re-reads all twelve LiveData from the new model and moves the observer
     * registrations over to it. A null model clears all inputs and disables them.
     */
    @Override
    public void setViewModel(@Nullable com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel ViewModel) {
        // The field is written before the flag so that the pass scheduled below reads the new
        // model. The inverse listeners and click cases look up mViewModel each time they fire,
        // which is why swapping models needs no listener re-attachment.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(6);
        // Schedules the pass that turns bit 12 into fresh reads of every value.
        super.requestRebind();
    }

    /**
     * Called when an observed LiveData changes. localFieldId is the slot that executeBindings gave
     * to updateLiveDataRegistration, so slot 3 means isAdmin and leads to bit 0x8. The casts hold
     * only while the slot numbers here and in executeBindings stay aligned. The boolean result
     * says whether a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSettingsDeliveryDelayInterval((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelSettingsDeliveryChangePayStatusAfterSuccessPay((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewModelSettingsDeliveryCanOpenArtCardInDoc((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelIsAdmin((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelSettingsDeliveryNavigationService((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
            case 5 :
                return onChangeViewModelSettingsDeliveryOrderBy((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
            case 6 :
                return onChangeViewModelSettingsDeliveryCanChangeOwner((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelSettingsDeliveryCanCancelItems((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModelSettingsDeliveryPayStatusWithoutPay((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
            case 9 :
                return onChangeViewModelSettingsDeliveryChangeDocStatus((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
            case 10 :
                return onChangeViewModelSettingsDeliveryAcceptMarkedArtWithoutKm((android.arch.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 11 :
                return onChangeViewModelSettingsDeliveryTypeOfSale((android.arch.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        // Slots outside 0 to 11 are never registered in executeBindings. Such a slot changes no
        // flags and asks for no rebind.
        return false;
    }

    /**
     * Slot 0, the delay interval text, sets bit 0x1. Only fieldId 0 counts; any other id returns
     * false and leaves the flags alone. The LiveData argument is not inspected, because
     * executeBindings re-reads the current value through the view model.
     */
    private boolean onChangeViewModelSettingsDeliveryDelayInterval(android.arch.lifecycle.MutableLiveData<String> ViewModelSettingsDeliveryDelayInterval, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 1 sets bit 0x2. The next pass then matches only mask 0x3002 (0x2 & 0x3002 = 0x2), so
     * only settingsDeliveryChangePayStatusAfterSuccessPayET is rewritten.
     */
    private boolean onChangeViewModelSettingsDeliveryChangePayStatusAfterSuccessPay(android.arch.lifecycle.MutableLiveData<String> ViewModelSettingsDeliveryChangePayStatusAfterSuccessPay, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 2 sets bit 0x4 for the open-art-card switch. The pass re-reads that Boolean, counts
     * null as false, and passes it to setChecked.
     */
    private boolean onChangeViewModelSettingsDeliveryCanOpenArtCardInDoc(android.arch.lifecycle.MutableLiveData<Boolean> ViewModelSettingsDeliveryCanOpenArtCardInDoc, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3 sets bit 0x8 for isAdmin. This bit alone drives the eleven setEnabled calls, so a
     * change in admin status enables or disables all inputs without rewriting any of their values.
     */
    private boolean onChangeViewModelIsAdmin(android.arch.lifecycle.MutableLiveData<Boolean> ViewModelIsAdmin, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4 sets bit 0x10. The pass rewrites DeliveryNavigationServiceET only, and setText leaves
     * the field alone when it already shows equal text.
     */
    private boolean onChangeViewModelSettingsDeliveryNavigationService(android.arch.lifecycle.MutableLiveData<String> ViewModelSettingsDeliveryNavigationService, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 5 sets bit 0x20 for the order-by text. As in every handler here, the bit is set under
     * the binding's lock, so a pass that is copying and clearing the flags at the same moment
     * cannot lose it.
     */
    private boolean onChangeViewModelSettingsDeliveryOrderBy(android.arch.lifecycle.MutableLiveData<String> ViewModelSettingsDeliveryOrderBy, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 6 sets bit 0x40 for the change-owner switch. A change that arrives while a pass is
     * running is kept for the next pass, because executeBindings copies and zeroes the flags in
     * one locked step before it reads any value.
     */
    private boolean onChangeViewModelSettingsDeliveryCanChangeOwner(android.arch.lifecycle.MutableLiveData<Boolean> ViewModelSettingsDeliveryCanChangeOwner, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 7 sets bit 0x80 for the cancel-items switch. Slots that change before a pass runs
     * simply OR their bits together, for example 0x80 | 0x40 = 0xC0, and one pass then refreshes
     * both switches.
     */
    private boolean onChangeViewModelSettingsDeliveryCanCancelItems(android.arch.lifecycle.MutableLiveData<Boolean> ViewModelSettingsDeliveryCanCancelItems, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 8 sets bit 0x100 for the pay-status-without-pay text field. This bit is matched by mask
     * 0x3100 in both phases of executeBindings.
     */
    private boolean onChangeViewModelSettingsDeliveryPayStatusWithoutPay(android.arch.lifecycle.MutableLiveData<String> ViewModelSettingsDeliveryPayStatusWithoutPay, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 9 sets bit 0x200. The LiveData is settingsDeliveryChangeDocStatus, and the view it
     * feeds is settingsChangeDocStatusET.
     */
    private boolean onChangeViewModelSettingsDeliveryChangeDocStatus(android.arch.lifecycle.MutableLiveData<String> ViewModelSettingsDeliveryChangeDocStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 10 sets bit 0x400 for the settingsDeliveryAcceptMarkedArtWithoutKm switch, which the
     * pass refreshes on mask 0x3400.
     */
    private boolean onChangeViewModelSettingsDeliveryAcceptMarkedArtWithoutKm(android.arch.lifecycle.MutableLiveData<Boolean> ViewModelSettingsDeliveryAcceptMarkedArtWithoutKm, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 11 sets bit 0x800, the highest per-value bit. The type-of-sale text field refreshes on
     * mask 0x3800.
     */
    private boolean onChangeViewModelSettingsDeliveryTypeOfSale(android.arch.lifecycle.MutableLiveData<String> ViewModelSettingsDeliveryTypeOfSale, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one pass in two phases. First it re-reads each LiveData whose own bit, or one of the
     * pass-wide bits 0x1000 (model swap) and 0x2000 (full refresh), is set, registering observers
     * as it goes. Then it writes only the affected views. Every value is fetched before any view
     * is touched.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock. A change flagged after this point sets a fresh bit and
        // gets its own pass, instead of being wiped by this one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults used when the model or a LiveData is missing: strings stay null, which setText
        // shows as an empty field, and Booleans stay false, which means unchecked or disabled.
        java.lang.String viewModelSettingsDeliveryDelayIntervalValue = null;
        java.lang.String viewModelSettingsDeliveryChangePayStatusAfterSuccessPayValue = null;
        // Read once into a local so the whole pass works with one model, even if setViewModel
        // replaces mViewModel while the pass runs.
        com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;
        boolean viewModelSettingsDeliveryCanOpenArtCardInDocValue = false;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryDelayInterval = null;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryChangePayStatusAfterSuccessPay = null;
        boolean viewModelIsAdminValue = false;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryNavigationService = null;
        java.lang.String viewModelSettingsDeliveryNavigationServiceValue = null;
        java.lang.String viewModelSettingsDeliveryOrderByValue = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsDeliveryCanOpenArtCardInDoc = null;
        boolean viewModelSettingsDeliveryCanChangeOwnerValue = false;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsAdmin = null;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryOrderBy = null;
        boolean viewModelSettingsDeliveryCanCancelItemsValue = false;
        java.lang.String viewModelSettingsDeliveryPayStatusWithoutPayValue = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsDeliveryCanChangeOwner = null;
        java.lang.String viewModelSettingsDeliveryChangeDocStatusValue = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsDeliveryCanCancelItems = null;
        boolean viewModelSettingsDeliveryAcceptMarkedArtWithoutKmValue = false;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryPayStatusWithoutPay = null;
        java.lang.String viewModelSettingsDeliveryTypeOfSaleValue = null;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryChangeDocStatus = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsDeliveryAcceptMarkedArtWithoutKm = null;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryTypeOfSale = null;

        // 0x3fff covers all fourteen bits, 0 to 13. If none is set, the read phase is skipped, and
        // since every write mask below lies inside 0x3fff, so are all writes.
        if ((dirtyFlags & 0x3fffL) != 0) {


            // Each mask is the value's own bit plus 0x1000 and 0x2000. Worked case: after only the
            // delay interval changed, dirtyFlags is 0x1. Then 0x1 & 0x3001 = 0x1, so this block
            // runs, while 0x1 & 0x3002 = 0, so the next block is skipped.
            if ((dirtyFlags & 0x3001L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryDelayInterval : null
                    viewModelSettingsDeliveryDelayInterval = (viewModel != null) ? viewModel.getSettingsDeliveryDelayInterval() : null;

                    // Registers the LiveData under slot 0 so that its later changes reach case 0
                    // of onFieldChange. The call is made even when the reference is null, so a
                    // detached model stops feeding this slot.
                    updateLiveDataRegistration(0, viewModelSettingsDeliveryDelayInterval);


                    // A null LiveData leaves the value null. getValue can also return null if
                    // nothing has been stored yet; both cases end as an empty field.
                    if (viewModelSettingsDeliveryDelayInterval != null) {
                        // read viewModel.settingsDeliveryDelayInterval.getValue()
                        viewModelSettingsDeliveryDelayIntervalValue = viewModelSettingsDeliveryDelayInterval.getValue();
                    }
            }
            // Slot 1 repeats the read, register and unwrap sequence for the
            // change-pay-status-after-success-pay text.
            if ((dirtyFlags & 0x3002L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryChangePayStatusAfterSuccessPay : null
                    viewModelSettingsDeliveryChangePayStatusAfterSuccessPay = (viewModel != null) ? viewModel.getSettingsDeliveryChangePayStatusAfterSuccessPay() : null;

                    updateLiveDataRegistration(1, viewModelSettingsDeliveryChangePayStatusAfterSuccessPay);


                    if (viewModelSettingsDeliveryChangePayStatusAfterSuccessPay != null) {
                        // read viewModel.settingsDeliveryChangePayStatusAfterSuccessPay.getValue()
                        viewModelSettingsDeliveryChangePayStatusAfterSuccessPayValue = viewModelSettingsDeliveryChangePayStatusAfterSuccessPay.getValue();
                    }
            }
            // Switch values (slots 2, 6, 7 and 10) are unboxed right away. Text values (slots 0,
            // 1, 4, 5, 8, 9 and 11) are read only when their LiveData exists.
            if ((dirtyFlags & 0x3004L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryCanOpenArtCardInDoc : null
                    viewModelSettingsDeliveryCanOpenArtCardInDoc = (viewModel != null) ? viewModel.getSettingsDeliveryCanOpenArtCardInDoc() : null;

                    updateLiveDataRegistration(2, viewModelSettingsDeliveryCanOpenArtCardInDoc);


                    // safeUnbox turns a null Boolean, whether from a missing model, a missing
                    // LiveData or an unset value, into false. The switch then shows unchecked
                    // instead of failing on unboxing.
                    viewModelSettingsDeliveryCanOpenArtCardInDocValue = android.databinding.ViewDataBinding.safeUnbox(viewModelSettingsDeliveryCanOpenArtCardInDoc != null ? viewModelSettingsDeliveryCanOpenArtCardInDoc.getValue() : null);
            }
            // isAdmin is read through isAdmin() rather than a get-prefixed method. Its unboxed
            // value defaults to false, so without a model every input ends up disabled.
            if ((dirtyFlags & 0x3008L) != 0) {
                    // read viewModel != null ? viewModel.isAdmin : null
                    viewModelIsAdmin = (viewModel != null) ? viewModel.isAdmin() : null;

                    updateLiveDataRegistration(3, viewModelIsAdmin);


                    viewModelIsAdminValue = android.databinding.ViewDataBinding.safeUnbox(viewModelIsAdmin != null ? viewModelIsAdmin.getValue() : null);
            }
            // Slot 4 reads the navigation service text. It is written only to
            // DeliveryNavigationServiceET, whose layout uses the id
            // R.id.DeliveryNavigationService.
            if ((dirtyFlags & 0x3010L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryNavigationService : null
                    viewModelSettingsDeliveryNavigationService = (viewModel != null) ? viewModel.getSettingsDeliveryNavigationService() : null;

                    updateLiveDataRegistration(4, viewModelSettingsDeliveryNavigationService);


                    if (viewModelSettingsDeliveryNavigationService != null) {
                        // read viewModel.settingsDeliveryNavigationService.getValue()
                        viewModelSettingsDeliveryNavigationServiceValue = viewModelSettingsDeliveryNavigationService.getValue();
                    }
            }
            // Slot 5 reads the order-by text. Its write block sits further down, under the same
            // mask 0x3020.
            if ((dirtyFlags & 0x3020L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryOrderBy : null
                    viewModelSettingsDeliveryOrderBy = (viewModel != null) ? viewModel.getSettingsDeliveryOrderBy() : null;

                    updateLiveDataRegistration(5, viewModelSettingsDeliveryOrderBy);


                    if (viewModelSettingsDeliveryOrderBy != null) {
                        // read viewModel.settingsDeliveryOrderBy.getValue()
                        viewModelSettingsDeliveryOrderByValue = viewModelSettingsDeliveryOrderBy.getValue();
                    }
            }
            // Slot 6 reads the change-owner Boolean. Its write to the switch is guarded by the
            // same mask, so the read and the write always happen together.
            if ((dirtyFlags & 0x3040L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryCanChangeOwner : null
                    viewModelSettingsDeliveryCanChangeOwner = (viewModel != null) ? viewModel.getSettingsDeliveryCanChangeOwner() : null;

                    updateLiveDataRegistration(6, viewModelSettingsDeliveryCanChangeOwner);


                    viewModelSettingsDeliveryCanChangeOwnerValue = android.databinding.ViewDataBinding.safeUnbox(viewModelSettingsDeliveryCanChangeOwner != null ? viewModelSettingsDeliveryCanChangeOwner.getValue() : null);
            }
            // Slot 7 reads the cancel-items Boolean for the switch fed by mask 0x3080.
            if ((dirtyFlags & 0x3080L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryCanCancelItems : null
                    viewModelSettingsDeliveryCanCancelItems = (viewModel != null) ? viewModel.getSettingsDeliveryCanCancelItems() : null;

                    updateLiveDataRegistration(7, viewModelSettingsDeliveryCanCancelItems);


                    viewModelSettingsDeliveryCanCancelItemsValue = android.databinding.ViewDataBinding.safeUnbox(viewModelSettingsDeliveryCanCancelItems != null ? viewModelSettingsDeliveryCanCancelItems.getValue() : null);
            }
            // Slot 8 reads the pay-status-without-pay text, which is written back into its field
            // under mask 0x3100.
            if ((dirtyFlags & 0x3100L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryPayStatusWithoutPay : null
                    viewModelSettingsDeliveryPayStatusWithoutPay = (viewModel != null) ? viewModel.getSettingsDeliveryPayStatusWithoutPay() : null;

                    updateLiveDataRegistration(8, viewModelSettingsDeliveryPayStatusWithoutPay);


                    if (viewModelSettingsDeliveryPayStatusWithoutPay != null) {
                        // read viewModel.settingsDeliveryPayStatusWithoutPay.getValue()
                        viewModelSettingsDeliveryPayStatusWithoutPayValue = viewModelSettingsDeliveryPayStatusWithoutPay.getValue();
                    }
            }
            // Slot 9 reads the change-doc-status text for settingsChangeDocStatusET.
            if ((dirtyFlags & 0x3200L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryChangeDocStatus : null
                    viewModelSettingsDeliveryChangeDocStatus = (viewModel != null) ? viewModel.getSettingsDeliveryChangeDocStatus() : null;

                    updateLiveDataRegistration(9, viewModelSettingsDeliveryChangeDocStatus);


                    if (viewModelSettingsDeliveryChangeDocStatus != null) {
                        // read viewModel.settingsDeliveryChangeDocStatus.getValue()
                        viewModelSettingsDeliveryChangeDocStatusValue = viewModelSettingsDeliveryChangeDocStatus.getValue();
                    }
            }
            // Slot 10 reads the Boolean for the settingsDeliveryAcceptMarkedArtWithoutKm switch,
            // with null unboxed to false.
            if ((dirtyFlags & 0x3400L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryAcceptMarkedArtWithoutKm : null
                    viewModelSettingsDeliveryAcceptMarkedArtWithoutKm = (viewModel != null) ? viewModel.getSettingsDeliveryAcceptMarkedArtWithoutKm() : null;

                    updateLiveDataRegistration(10, viewModelSettingsDeliveryAcceptMarkedArtWithoutKm);


                    viewModelSettingsDeliveryAcceptMarkedArtWithoutKmValue = android.databinding.ViewDataBinding.safeUnbox(viewModelSettingsDeliveryAcceptMarkedArtWithoutKm != null ? viewModelSettingsDeliveryAcceptMarkedArtWithoutKm.getValue() : null);
            }
            // Slot 11 is the last registration. Together the blocks register slots 0 to 11, one
            // for each case in onFieldChange.
            if ((dirtyFlags & 0x3800L) != 0) {
                    // read viewModel != null ? viewModel.settingsDeliveryTypeOfSale : null
                    viewModelSettingsDeliveryTypeOfSale = (viewModel != null) ? viewModel.getSettingsDeliveryTypeOfSale() : null;

                    updateLiveDataRegistration(11, viewModelSettingsDeliveryTypeOfSale);


                    if (viewModelSettingsDeliveryTypeOfSale != null) {
                        // read viewModel.settingsDeliveryTypeOfSale.getValue()
                        viewModelSettingsDeliveryTypeOfSaleValue = viewModelSettingsDeliveryTypeOfSale.getValue();
                    }
            }
        }
        // Write phase. isAdmin gates editing of all eleven inputs at once, while the
        // TextInputLayout wrappers and the root scroll view are left untouched. A disabled view
        // does not react to taps, so while isAdmin is false the click handlers are not reached
        // through these inputs either.
        if ((dirtyFlags & 0x3008L) != 0) {

            this.DeliveryNavigationServiceET.setEnabled(viewModelIsAdminValue);
            this.settingsChangeDocStatusET.setEnabled(viewModelIsAdminValue);
            this.settingsDeliveryAcceptMarkedArtWithoutKm.setEnabled(viewModelIsAdminValue);
            this.settingsDeliveryCanCancelItems.setEnabled(viewModelIsAdminValue);
            this.settingsDeliveryCanChangeOwner.setEnabled(viewModelIsAdminValue);
            this.settingsDeliveryCanOpenArtCardInDoc.setEnabled(viewModelIsAdminValue);
            this.settingsDeliveryChangePayStatusAfterSuccessPayET.setEnabled(viewModelIsAdminValue);
            this.settingsDeliveryOrderByET.setEnabled(viewModelIsAdminValue);
            this.settingsDeliveryPayStatusWithoutPayET.setEnabled(viewModelIsAdminValue);
            this.settingsDeliveryTypeOfSaleET.setEnabled(viewModelIsAdminValue);
            this.settingsInputDelayET.setEnabled(viewModelIsAdminValue);
        }
        // Only a full refresh (bit 0x2000, set by invalidateAll) attaches listeners. A model swap
        // alone (0x1000) skips this block, because the click wrappers and inverse listeners look
        // up mViewModel each time they fire.
        if ((dirtyFlags & 0x2000L) != 0) {

            // Each text field gets a click wrapper routed to a view model handler. It also gets a
            // text watcher whose before, on and after callbacks are null and whose
            // attribute-change listener is the inverse listener that copies the text into the view
            // model.
            this.DeliveryNavigationServiceET.setOnClickListener(mCallback18);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.DeliveryNavigationServiceET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, DeliveryNavigationServiceETandroidTextAttrChanged);
            this.settingsChangeDocStatusET.setOnClickListener(mCallback15);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsChangeDocStatusET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsChangeDocStatusETandroidTextAttrChanged);
            // Each switch gets a click wrapper plus a checked-change listener. A tap toggles the
            // switch first, and the platform's CompoundButton toggles before it runs its click
            // listener. So the inverse listener has already stored the new state by the time the
            // view model's matching Changed handler runs.
            this.settingsDeliveryAcceptMarkedArtWithoutKm.setOnClickListener(mCallback24);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsDeliveryAcceptMarkedArtWithoutKm, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsDeliveryAcceptMarkedArtWithoutKmandroidCheckedAttrChanged);
            this.settingsDeliveryCanCancelItems.setOnClickListener(mCallback23);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsDeliveryCanCancelItems, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsDeliveryCanCancelItemsandroidCheckedAttrChanged);
            this.settingsDeliveryCanChangeOwner.setOnClickListener(mCallback22);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsDeliveryCanChangeOwner, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsDeliveryCanChangeOwnerandroidCheckedAttrChanged);
            this.settingsDeliveryCanOpenArtCardInDoc.setOnClickListener(mCallback21);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsDeliveryCanOpenArtCardInDoc, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsDeliveryCanOpenArtCardInDocandroidCheckedAttrChanged);
            this.settingsDeliveryChangePayStatusAfterSuccessPayET.setOnClickListener(mCallback16);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsDeliveryChangePayStatusAfterSuccessPayET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsDeliveryChangePayStatusAfterSuccessPayETandroidTextAttrChanged);
            this.settingsDeliveryOrderByET.setOnClickListener(mCallback19);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsDeliveryOrderByET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsDeliveryOrderByETandroidTextAttrChanged);
            this.settingsDeliveryPayStatusWithoutPayET.setOnClickListener(mCallback17);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsDeliveryPayStatusWithoutPayET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsDeliveryPayStatusWithoutPayETandroidTextAttrChanged);
            this.settingsDeliveryTypeOfSaleET.setOnClickListener(mCallback20);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsDeliveryTypeOfSaleET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsDeliveryTypeOfSaleETandroidTextAttrChanged);
            this.settingsInputDelayET.setOnClickListener(mCallback14);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsInputDelayET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsInputDelayETandroidTextAttrChanged);
        }
        // Value writes follow, one block per field, each gated by that field's own mask. Unrelated
        // fields therefore keep whatever the user is typing.
        if ((dirtyFlags & 0x3010L) != 0) {

            // setText returns early when the field already shows equal text. This stops the text
            // watcher's write-back from echoing into endless rebinds and keeps the cursor where it
            // was.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.DeliveryNavigationServiceET, viewModelSettingsDeliveryNavigationServiceValue);
        }
        // The change-doc-status text is written only when bit 0x200, 0x1000 or 0x2000 is set.
        if ((dirtyFlags & 0x3200L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsChangeDocStatusET, viewModelSettingsDeliveryChangeDocStatusValue);
        }
        if ((dirtyFlags & 0x3400L) != 0) {

            // setChecked changes the switch only when the state differs. A value that came from
            // the switch itself therefore does not fire its checked listener again.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsDeliveryAcceptMarkedArtWithoutKm, viewModelSettingsDeliveryAcceptMarkedArtWithoutKmValue);
        }
        if ((dirtyFlags & 0x3080L) != 0) {

            // The cancel-items switch takes the value unboxed in the read phase, so it is false
            // whenever the LiveData or its value is null.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsDeliveryCanCancelItems, viewModelSettingsDeliveryCanCancelItemsValue);
        }
        if ((dirtyFlags & 0x3040L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsDeliveryCanChangeOwner, viewModelSettingsDeliveryCanChangeOwnerValue);
        }
        // The open-art-card switch is refreshed on mask 0x3004, the same mask that read its value
        // above.
        if ((dirtyFlags & 0x3004L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsDeliveryCanOpenArtCardInDoc, viewModelSettingsDeliveryCanOpenArtCardInDocValue);
        }
        if ((dirtyFlags & 0x3002L) != 0) {

            // A null value, as with no model attached, empties this field.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsDeliveryChangePayStatusAfterSuccessPayET, viewModelSettingsDeliveryChangePayStatusAfterSuccessPayValue);
        }
        if ((dirtyFlags & 0x3020L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsDeliveryOrderByET, viewModelSettingsDeliveryOrderByValue);
        }
        // The pay-status-without-pay field is rewritten from the slot 8 value read above.
        if ((dirtyFlags & 0x3100L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsDeliveryPayStatusWithoutPayET, viewModelSettingsDeliveryPayStatusWithoutPayValue);
        }
        if ((dirtyFlags & 0x3800L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsDeliveryTypeOfSaleET, viewModelSettingsDeliveryTypeOfSaleValue);
        }
        // The delay interval field is fed by slot 0. A null string, for example with no model
        // attached, clears it.
        if ((dirtyFlags & 0x3001L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsInputDelayET, viewModelSettingsDeliveryDelayIntervalValue);
        }
    }
    // Inverse binding listeners: push view changes back into the view model
    private android.databinding.InverseBindingListener DeliveryNavigationServiceETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs when the navigation service field's text changes. It reads the current text as a
        // String and stores it in the model's LiveData. The model and its LiveData are both
        // checked for null, so edits made while either is missing are dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryNavigationService.getValue()
            //         is viewModel.settingsDeliveryNavigationService.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(DeliveryNavigationServiceET);
            // localize variables for thread safety
            // viewModel.settingsDeliveryNavigationService != null
            boolean viewModelSettingsDeliveryNavigationServiceJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsDeliveryNavigationService
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryNavigationService = null;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



            // The model is taken from mViewModel at the moment of the edit, so after setViewModel
            // swaps models the next keystroke already goes to the new one.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryNavigationService = viewModel.getSettingsDeliveryNavigationService();

                viewModelSettingsDeliveryNavigationServiceJavaLangObjectNull = (viewModelSettingsDeliveryNavigationService) != (null);
                if (viewModelSettingsDeliveryNavigationServiceJavaLangObjectNull) {




                    // Through the observer registered in executeBindings, this setValue can mark
                    // slot 4 dirty and schedule a pass. That pass finds the field already holding
                    // this text, so setText leaves it unchanged.
                    viewModelSettingsDeliveryNavigationService.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back for the change-doc-status field, storing its text into
     * settingsDeliveryChangeDocStatus under the same two null checks.
     */
    private android.databinding.InverseBindingListener settingsChangeDocStatusETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryChangeDocStatus.getValue()
            //         is viewModel.settingsDeliveryChangeDocStatus.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsChangeDocStatusET);
            // localize variables for thread safety
            // viewModel.settingsDeliveryChangeDocStatus
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryChangeDocStatus = null;
            // viewModel.settingsDeliveryChangeDocStatus != null
            boolean viewModelSettingsDeliveryChangeDocStatusJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryChangeDocStatus = viewModel.getSettingsDeliveryChangeDocStatus();

                viewModelSettingsDeliveryChangeDocStatusJavaLangObjectNull = (viewModelSettingsDeliveryChangeDocStatus) != (null);
                if (viewModelSettingsDeliveryChangeDocStatusJavaLangObjectNull) {




                    viewModelSettingsDeliveryChangeDocStatus.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsDeliveryAcceptMarkedArtWithoutKmandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Switch write-back. It reads isChecked and stores it into
        // settingsDeliveryAcceptMarkedArtWithoutKm; the primitive is boxed to fit the
        // MutableLiveData<Boolean>.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryAcceptMarkedArtWithoutKm.getValue()
            //         is viewModel.settingsDeliveryAcceptMarkedArtWithoutKm.setValue((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = settingsDeliveryAcceptMarkedArtWithoutKm.isChecked();
            // localize variables for thread safety
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;
            // viewModel.settingsDeliveryAcceptMarkedArtWithoutKm.setValue((java.lang.Boolean) callbackArg_0)
            boolean viewModelSettingsDeliveryAcceptMarkedArtWithoutKmCallbackArg_0 = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsDeliveryAcceptMarkedArtWithoutKm != null
            boolean viewModelSettingsDeliveryAcceptMarkedArtWithoutKmJavaLangObjectNull = false;
            // viewModel.settingsDeliveryAcceptMarkedArtWithoutKm
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsDeliveryAcceptMarkedArtWithoutKm = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {





                // The conditional maps true to true and false to false, so it only copies the
                // state. Here it is computed before the LiveData null check, while the
                // change-owner and open-art-card listeners compute it after; the stored value is
                // the same either way.
                viewModelSettingsDeliveryAcceptMarkedArtWithoutKmCallbackArg_0 = ((callbackArg_0) ? (true) : (false));
                viewModelSettingsDeliveryAcceptMarkedArtWithoutKm = viewModel.getSettingsDeliveryAcceptMarkedArtWithoutKm();

                viewModelSettingsDeliveryAcceptMarkedArtWithoutKmJavaLangObjectNull = (viewModelSettingsDeliveryAcceptMarkedArtWithoutKm) != (null);
                if (viewModelSettingsDeliveryAcceptMarkedArtWithoutKmJavaLangObjectNull) {




                    // Autoboxing turns the primitive into Boolean.TRUE or Boolean.FALSE for the
                    // LiveData.
                    viewModelSettingsDeliveryAcceptMarkedArtWithoutKm.setValue(((boolean) (viewModelSettingsDeliveryAcceptMarkedArtWithoutKmCallbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsDeliveryCanCancelItemsandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Write-back for the cancel-items switch. A tap updates the LiveData here and then,
        // through mCallback23 and id 10, calls onDeliveryCanCancelItemsChanged.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryCanCancelItems.getValue()
            //         is viewModel.settingsDeliveryCanCancelItems.setValue((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = settingsDeliveryCanCancelItems.isChecked();
            // localize variables for thread safety
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;
            // viewModel.settingsDeliveryCanCancelItems.setValue((java.lang.Boolean) callbackArg_0)
            boolean viewModelSettingsDeliveryCanCancelItemsCallbackArg_0 = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsDeliveryCanCancelItems != null
            boolean viewModelSettingsDeliveryCanCancelItemsJavaLangObjectNull = false;
            // viewModel.settingsDeliveryCanCancelItems
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsDeliveryCanCancelItems = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {





                viewModelSettingsDeliveryCanCancelItemsCallbackArg_0 = ((callbackArg_0) ? (true) : (false));
                viewModelSettingsDeliveryCanCancelItems = viewModel.getSettingsDeliveryCanCancelItems();

                viewModelSettingsDeliveryCanCancelItemsJavaLangObjectNull = (viewModelSettingsDeliveryCanCancelItems) != (null);
                if (viewModelSettingsDeliveryCanCancelItemsJavaLangObjectNull) {




                    viewModelSettingsDeliveryCanCancelItems.setValue(((boolean) (viewModelSettingsDeliveryCanCancelItemsCallbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsDeliveryCanChangeOwnerandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Write-back for the change-owner switch. It is paired with click id 9, which leads to
        // onDeliveryCanChangeOwnerChanged.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryCanChangeOwner.getValue()
            //         is viewModel.settingsDeliveryCanChangeOwner.setValue((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = settingsDeliveryCanChangeOwner.isChecked();
            // localize variables for thread safety
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;
            // viewModel.settingsDeliveryCanChangeOwner != null
            boolean viewModelSettingsDeliveryCanChangeOwnerJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsDeliveryCanChangeOwner.setValue((java.lang.Boolean) callbackArg_0)
            boolean viewModelSettingsDeliveryCanChangeOwnerCallbackArg_0 = false;
            // viewModel.settingsDeliveryCanChangeOwner
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsDeliveryCanChangeOwner = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryCanChangeOwner = viewModel.getSettingsDeliveryCanChangeOwner();

                viewModelSettingsDeliveryCanChangeOwnerJavaLangObjectNull = (viewModelSettingsDeliveryCanChangeOwner) != (null);
                if (viewModelSettingsDeliveryCanChangeOwnerJavaLangObjectNull) {





                    // Computed only once the LiveData is known to be non-null, then boxed by
                    // setValue.
                    viewModelSettingsDeliveryCanChangeOwnerCallbackArg_0 = ((callbackArg_0) ? (true) : (false));

                    viewModelSettingsDeliveryCanChangeOwner.setValue(((boolean) (viewModelSettingsDeliveryCanChangeOwnerCallbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsDeliveryCanOpenArtCardInDocandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Write-back for the open-art-card switch. It is paired with click id 8, which leads to
        // onDeliveryCanOpenArtCardInDocChanged.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryCanOpenArtCardInDoc.getValue()
            //         is viewModel.settingsDeliveryCanOpenArtCardInDoc.setValue((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = settingsDeliveryCanOpenArtCardInDoc.isChecked();
            // localize variables for thread safety
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;
            // viewModel.settingsDeliveryCanOpenArtCardInDoc != null
            boolean viewModelSettingsDeliveryCanOpenArtCardInDocJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsDeliveryCanOpenArtCardInDoc.setValue((java.lang.Boolean) callbackArg_0)
            boolean viewModelSettingsDeliveryCanOpenArtCardInDocCallbackArg_0 = false;
            // viewModel.settingsDeliveryCanOpenArtCardInDoc
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsDeliveryCanOpenArtCardInDoc = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryCanOpenArtCardInDoc = viewModel.getSettingsDeliveryCanOpenArtCardInDoc();

                viewModelSettingsDeliveryCanOpenArtCardInDocJavaLangObjectNull = (viewModelSettingsDeliveryCanOpenArtCardInDoc) != (null);
                if (viewModelSettingsDeliveryCanOpenArtCardInDocJavaLangObjectNull) {





                    viewModelSettingsDeliveryCanOpenArtCardInDocCallbackArg_0 = ((callbackArg_0) ? (true) : (false));

                    viewModelSettingsDeliveryCanOpenArtCardInDoc.setValue(((boolean) (viewModelSettingsDeliveryCanOpenArtCardInDocCallbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsDeliveryChangePayStatusAfterSuccessPayETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Write-back for the change-pay-status-after-success-pay field. getTextString gives the
        // field's current text as a String.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryChangePayStatusAfterSuccessPay.getValue()
            //         is viewModel.settingsDeliveryChangePayStatusAfterSuccessPay.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsDeliveryChangePayStatusAfterSuccessPayET);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;
            // viewModel.settingsDeliveryChangePayStatusAfterSuccessPay
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryChangePayStatusAfterSuccessPay = null;
            // viewModel.settingsDeliveryChangePayStatusAfterSuccessPay != null
            boolean viewModelSettingsDeliveryChangePayStatusAfterSuccessPayJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryChangePayStatusAfterSuccessPay = viewModel.getSettingsDeliveryChangePayStatusAfterSuccessPay();

                viewModelSettingsDeliveryChangePayStatusAfterSuccessPayJavaLangObjectNull = (viewModelSettingsDeliveryChangePayStatusAfterSuccessPay) != (null);
                if (viewModelSettingsDeliveryChangePayStatusAfterSuccessPayJavaLangObjectNull) {




                    viewModelSettingsDeliveryChangePayStatusAfterSuccessPay.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsDeliveryOrderByETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Write-back for the order-by text field into settingsDeliveryOrderBy. Its slot 5 observer
        // may then schedule a pass that finds the text already in place.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryOrderBy.getValue()
            //         is viewModel.settingsDeliveryOrderBy.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsDeliveryOrderByET);
            // localize variables for thread safety
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsDeliveryOrderBy != null
            boolean viewModelSettingsDeliveryOrderByJavaLangObjectNull = false;
            // viewModel.settingsDeliveryOrderBy
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryOrderBy = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryOrderBy = viewModel.getSettingsDeliveryOrderBy();

                viewModelSettingsDeliveryOrderByJavaLangObjectNull = (viewModelSettingsDeliveryOrderBy) != (null);
                if (viewModelSettingsDeliveryOrderByJavaLangObjectNull) {




                    viewModelSettingsDeliveryOrderBy.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsDeliveryPayStatusWithoutPayETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Write-back for the pay-status-without-pay field into
        // settingsDeliveryPayStatusWithoutPay.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryPayStatusWithoutPay.getValue()
            //         is viewModel.settingsDeliveryPayStatusWithoutPay.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsDeliveryPayStatusWithoutPayET);
            // localize variables for thread safety
            // viewModel.settingsDeliveryPayStatusWithoutPay
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryPayStatusWithoutPay = null;
            // viewModel.settingsDeliveryPayStatusWithoutPay != null
            boolean viewModelSettingsDeliveryPayStatusWithoutPayJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryPayStatusWithoutPay = viewModel.getSettingsDeliveryPayStatusWithoutPay();

                viewModelSettingsDeliveryPayStatusWithoutPayJavaLangObjectNull = (viewModelSettingsDeliveryPayStatusWithoutPay) != (null);
                if (viewModelSettingsDeliveryPayStatusWithoutPayJavaLangObjectNull) {




                    viewModelSettingsDeliveryPayStatusWithoutPay.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsDeliveryTypeOfSaleETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Write-back for the type-of-sale field into settingsDeliveryTypeOfSale. Click id 7 on the
        // same field calls onChangeTypeOfSaleClick.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryTypeOfSale.getValue()
            //         is viewModel.settingsDeliveryTypeOfSale.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsDeliveryTypeOfSaleET);
            // localize variables for thread safety
            // viewModel.settingsDeliveryTypeOfSale != null
            boolean viewModelSettingsDeliveryTypeOfSaleJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;
            // viewModel.settingsDeliveryTypeOfSale
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryTypeOfSale = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryTypeOfSale = viewModel.getSettingsDeliveryTypeOfSale();

                viewModelSettingsDeliveryTypeOfSaleJavaLangObjectNull = (viewModelSettingsDeliveryTypeOfSale) != (null);
                if (viewModelSettingsDeliveryTypeOfSaleJavaLangObjectNull) {




                    viewModelSettingsDeliveryTypeOfSale.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsInputDelayETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Write-back for settingsInputDelayET. The field feeds settingsDeliveryDelayInterval, the
        // same LiveData that slot 0 reads back into it, so both directions meet on one value.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsDeliveryDelayInterval.getValue()
            //         is viewModel.settingsDeliveryDelayInterval.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsInputDelayET);
            // localize variables for thread safety
            // viewModel.settingsDeliveryDelayInterval
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsDeliveryDelayInterval = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsDeliveryDelayInterval != null
            boolean viewModelSettingsDeliveryDelayIntervalJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsDeliveryDelayInterval = viewModel.getSettingsDeliveryDelayInterval();

                viewModelSettingsDeliveryDelayIntervalJavaLangObjectNull = (viewModelSettingsDeliveryDelayInterval) != (null);
                if (viewModelSettingsDeliveryDelayIntervalJavaLangObjectNull) {




                    // The text is stored as a String, exactly as typed, with no parsing or range
                    // check here.
                    viewModelSettingsDeliveryDelayInterval.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    // listener fields
    private final android.view.View.OnClickListener mCallback15;
    /**
     * The click wrappers are final and created once per binding. executeBindings attaches them
     * only on a full refresh, and each forwards its fixed source id.
     */
    private final android.view.View.OnClickListener mCallback23;
    private final android.view.View.OnClickListener mCallback19;
    private final android.view.View.OnClickListener mCallback16;
    private final android.view.View.OnClickListener mCallback24;
    private final android.view.View.OnClickListener mCallback17;
    private final android.view.View.OnClickListener mCallback21;
    private final android.view.View.OnClickListener mCallback20;
    /**
     * mCallback14 carries id 1 and is attached to settingsInputDelayET.
     */
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback22;
    private final android.view.View.OnClickListener mCallback18;
    /**
     * Single entry point for all eleven click wrappers; the source id picks the view model handler
     * to call. Each case reads mViewModel once and does nothing when it is null, so a tap before a
     * model is attached is ignored. An id outside 1 to 11 matches no case and has no effect.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The cases appear in no fixed order. Ids 1 to 7 come from text fields and call Click
        // handlers; ids 8 to 11 come from switches and call Changed handlers.
        switch(sourceId) {
            // Id 2, from settingsChangeDocStatusET through mCallback15.
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onChangeDocStatusClick();
                }
                break;
            }
            // Id 10, from the cancel-items switch. By the time this runs, the toggle has already
            // been written to settingsDeliveryCanCancelItems.
            case 10: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onDeliveryCanCancelItemsChanged();
                }
                break;
            }
            // Id 6, from settingsDeliveryOrderByET through mCallback19.
            case 6: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onDeliveryOrderByClick();
                }
                break;
            }
            // Id 3, from settingsDeliveryChangePayStatusAfterSuccessPayET through mCallback16.
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onChangePayStatusAfterSuccessPayClick();
                }
                break;
            }
            // Id 11, from the settingsDeliveryAcceptMarkedArtWithoutKm switch through mCallback24.
            // The new checked state is already stored in the LiveData.
            case 11: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onDeliveryAcceptMarkedArtWithoutKmChanged();
                }
                break;
            }
            // Id 4, from settingsDeliveryPayStatusWithoutPayET through mCallback17.
            case 4: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onChangePayStatusWithoutPayClick();
                }
                break;
            }
            // Id 8, from the settingsDeliveryCanOpenArtCardInDoc switch through mCallback21.
            case 8: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onDeliveryCanOpenArtCardInDocChanged();
                }
                break;
            }
            // Id 7, from settingsDeliveryTypeOfSaleET through mCallback20.
            case 7: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onChangeTypeOfSaleClick();
                }
                break;
            }
            // Id 1, from settingsInputDelayET through mCallback14.
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onDelayIntervalClick();
                }
                break;
            }
            // Id 9, from the settingsDeliveryCanChangeOwner switch through mCallback22.
            case 9: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onDeliveryCanChangeOwnerChanged();
                }
                break;
            }
            // Id 5, from DeliveryNavigationServiceET through mCallback18.
            case 5: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentDeliverySettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onNavigationServiceClick();
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.settingsDeliveryDelayInterval
        flag 1 (0x2L): viewModel.settingsDeliveryChangePayStatusAfterSuccessPay
        flag 2 (0x4L): viewModel.settingsDeliveryCanOpenArtCardInDoc
        flag 3 (0x8L): viewModel.isAdmin
        flag 4 (0x10L): viewModel.settingsDeliveryNavigationService
        flag 5 (0x20L): viewModel.settingsDeliveryOrderBy
        flag 6 (0x40L): viewModel.settingsDeliveryCanChangeOwner
        flag 7 (0x80L): viewModel.settingsDeliveryCanCancelItems
        flag 8 (0x100L): viewModel.settingsDeliveryPayStatusWithoutPay
        flag 9 (0x200L): viewModel.settingsDeliveryChangeDocStatus
        flag 10 (0x400L): viewModel.settingsDeliveryAcceptMarkedArtWithoutKm
        flag 11 (0x800L): viewModel.settingsDeliveryTypeOfSale
        flag 12 (0x1000L): viewModel
        flag 13 (0x2000L): null
    flag mapping end*/
}
