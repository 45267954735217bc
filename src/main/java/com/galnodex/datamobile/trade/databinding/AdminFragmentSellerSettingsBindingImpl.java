/*
 * Connects a seller-settings admin layout to AdminFragmentSellerSettingsViewModel in both
 * directions. Five text fields and three switches show the values of nine MutableLiveData holders,
 * and edits in those widgets are written back into the same holders. Changes from the view model
 * set bits in mDirtyFlags, through onFieldChange or setViewModel. A later executeBindings pass
 * takes and clears those bits, re-reads only the affected LiveData and pushes the values into the
 * views, with the single isAdmin value enabling or disabling all eight editable widgets. Widget
 * clicks go through numbered OnClickListener objects into _internalCallbackOnClick, which calls
 * the matching view-model handler.
 */
package com.galnodex.datamobile.trade.databinding;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.generated.callback.OnClickListener;
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentSellerSettingsViewModel;

/**
 * Implements OnClickListener.Listener so the eight click callbacks built in the constructor can
 * call back into this object. The widget fields it assigns belong to the
 * AdminFragmentSellerSettingsBinding superclass.
 */
public class AdminFragmentSellerSettingsBindingImpl extends AdminFragmentSellerSettingsBinding implements OnClickListener.Listener {

    /**
     * The layout has no included sub-layouts, so null goes to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps layout ids to slots in the bindings array for views that get a field but carry no
     * binding expression. Slots 0 to 8 hold the views that do carry expressions.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The five TextInputLayout wrappers take slots 9 to 13, matching the casts in the private
        // constructor. That constructor passes bindings[13] before bindings[12], so the argument
        // order, not the slot number, decides which superclass field each wrapper lands in.
        sViewsWithIds.put(R.id.settingsSellerChangeDocStatus, 9);
        sViewsWithIds.put(R.id.settingsSellerChangePayStatusAfterSuccessPay, 10);
        sViewsWithIds.put(R.id.settingsSellerPayStatusWithoutPay, 11);
        sViewsWithIds.put(R.id.settingsSellerTypePayDefault, 12);
        sViewsWithIds.put(R.id.settingsSellerTypeCreateDocWithFiscalTags, 13);
    }
    // views
    private final LinearLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback3;

    /**
     * mapBindings walks root and fills a 14-slot array, indexes 0 to 13, with the views. The
     * private constructor then casts each slot to its widget type.
     */
    public AdminFragmentSellerSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private AdminFragmentSellerSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 passed up is the number of observed LiveData slots, matching ids 0 to 8 in
        // updateLiveDataRegistration and onFieldChange. The order of the casts below must agree
        // with the superclass's parameter order.
        super(bindingComponent, root, 9
            , (Switch) bindings[8]
            , (Switch) bindings[7]
            , (TextInputLayout) bindings[9]
            , (TextInputEditText) bindings[1]
            , (TextInputLayout) bindings[10]
            , (TextInputEditText) bindings[3]
            , (TextInputLayout) bindings[11]
            , (TextInputEditText) bindings[4]
            , (TextInputLayout) bindings[13]
            , (TextInputEditText) bindings[6]
            , (TextInputLayout) bindings[12]
            , (TextInputEditText) bindings[5]
            , (Switch) bindings[2]
            );
        // Slot 0 is the root LinearLayout, kept privately because it has no public field.
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tags of the bound views once mapping has located them, so the tag is free
        // again afterwards.
        this.mboundView0.setTag(null);
        this.settingsAcceptMarkedArtWithoutKM.setTag(null);
        this.settingsAccountingRequestCommentOnCheckout.setTag(null);
        this.settingsSellerChangeDocStatusET.setTag(null);
        this.settingsSellerChangePayStatusAfterSuccessPayET.setTag(null);
        this.settingsSellerPayStatusWithoutPayET.setTag(null);
        this.settingsSellerTypeCreateDocWithFiscalTagsET.setTag(null);
        this.settingsSellerTypePayDefaultET.setTag(null);
        this.settingsSellerUsePayments.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 6);
        // Each callback here, and mCallback6 above it, is built with this binding and its own id,
        // and _internalCallbackOnClick switches on that id. For example, id 2 is installed on the
        // use-payments switch and ends in onSellerUsePaymentsChanged.
        mCallback2 = new OnClickListener(this, 2);
        mCallback5 = new OnClickListener(this, 5);
        mCallback1 = new OnClickListener(this, 1);
        mCallback8 = new OnClickListener(this, 8);
        mCallback4 = new OnClickListener(this, 4);
        mCallback7 = new OnClickListener(this, 7);
        mCallback3 = new OnClickListener(this, 3);
        // Must come after the callbacks are assigned, because the first executeBindings pass
        // installs them on the views.
        invalidateAll();
    }

    /**
     * Replaces the flags with bit 0x400 rather than OR-ing it in. Every read block in
     * executeBindings tests a mask that contains this bit (0x601 through 0x700), so the next pass
     * re-reads all nine values. It also installs listeners, which only the block testing 0x400
     * alone does.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x400L;
        }
        // Schedules executeBindings instead of running it here.
        requestRebind();
    }

    /**
     * Returns true whenever any dirty bit is set, meaning a change is waiting for the next
     * executeBindings pass. Reading under the lock matches the writers, which also synchronize on
     * this.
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
     * Sets a layout variable by id. Only id 6, the view model, is accepted, and the cast throws
     * ClassCastException for any other type. Any other id returns false, telling the caller this
     * layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 6 is the id of the viewModel variable
        if (6 == variableId) {
            setViewModel((AdminFragmentSellerSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x200, which every read mask includes, even when the new model is null. The next
     * pass then fetches all nine LiveData from the new model and re-registers their observers.
     * With null, the locals keep their defaults, so every field gets null text, every switch is
     * unchecked and all eight widgets are disabled. Listeners are not reinstalled, since bit 0x400
     * stays clear.
     */
    @Override
    public void setViewModel(AdminFragmentSellerSettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        // Notifies observers of this binding that property 6, the view model, changed, before the
        // rebind is requested.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Called when the LiveData observed in slot localFieldId emits. Slot numbers are the first
     * argument of each updateLiveDataRegistration call in executeBindings, so slot 1 is isAdmin
     * and slot 8 is the accept-marked setting. An unknown slot returns false and leaves the flags
     * alone.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSettingsSellerChangePayStatusAfterSuccessPay((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsAdmin((MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelSettingsSellerChangeDocStatus((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onChangeViewModelSettingsSellerTypeCreateDocWithFiscalTags((MutableLiveData<String>) object, fieldId);
            case 4 :
                return onChangeViewModelSettingsAccountingRequestCommentOnCheckout((MutableLiveData<Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelSettingsSellerPayStatusWithoutPay((MutableLiveData<String>) object, fieldId);
            case 6 :
                return onChangeViewModelSettingsSellerTypePayDefault((MutableLiveData<String>) object, fieldId);
            case 7 :
                return onChangeViewModelSettingsSellerUsePayments((MutableLiveData<Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModelSettingsAcceptMarkedArtWithoutKM((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1 for this LiveData and returns true so a rebind follows. Each handler below
     * works the same way with its own bit from the flag mapping. Only field id 0, a whole-value
     * change, counts; any other id returns false and changes nothing.
     */
    private boolean onChangeViewModelSettingsSellerChangePayStatusAfterSuccessPay(MutableLiveData<String> ViewModelSettingsSellerChangePayStatusAfterSuccessPay, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Trace: isAdmin emits, slot 1 arrives here and bit 0x2 is set. The next pass sees dirtyFlags
     * 0x2, and only the 0x602 blocks match it. So isAdmin alone is re-read, and the enabled state
     * of all eight widgets is reapplied.
     */
    private boolean onChangeViewModelIsAdmin(MutableLiveData<Boolean> ViewModelIsAdmin, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsSellerChangeDocStatus(MutableLiveData<String> ViewModelSettingsSellerChangeDocStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsSellerTypeCreateDocWithFiscalTags(MutableLiveData<String> ViewModelSettingsSellerTypeCreateDocWithFiscalTags, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsAccountingRequestCommentOnCheckout(MutableLiveData<Boolean> ViewModelSettingsAccountingRequestCommentOnCheckout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsSellerPayStatusWithoutPay(MutableLiveData<String> ViewModelSettingsSellerPayStatusWithoutPay, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsSellerTypePayDefault(MutableLiveData<String> ViewModelSettingsSellerTypePayDefault, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 matches mask 0x680 only, so just the use-payments switch is re-read and re-checked.
     */
    private boolean onChangeViewModelSettingsSellerUsePayments(MutableLiveData<Boolean> ViewModelSettingsSellerUsePayments, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100 makes up mask 0x700 together with the view-model and setup bits. This is the one
     * mask that does not start with 0x6, so a change here re-reads and re-checks only the
     * accept-marked switch.
     */
    private boolean onChangeViewModelSettingsAcceptMarkedArtWithoutKM(MutableLiveData<Boolean> ViewModelSettingsAcceptMarkedArtWithoutKM, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs the pending update in two phases. First it reads each LiveData whose own bit, the
     * view-model bit or the setup bit is set. Then it applies the values to the views, so
     * isAdmin's single read feeds eight setEnabled calls.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the bits under the lock means a LiveData change that lands during
        // this pass sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals start as null or false and keep those values when the view model or a
        // LiveData is null. The views then receive null text, an unchecked state or a disabled
        // state.
        String viewModelSettingsSellerChangePayStatusAfterSuccessPayGetValue = null;
        MutableLiveData<String> viewModelSettingsSellerChangePayStatusAfterSuccessPay = null;
        boolean viewModelIsAdminGetValue = false;
        String viewModelSettingsSellerChangeDocStatusGetValue = null;
        String viewModelSettingsSellerTypeCreateDocWithFiscalTagsGetValue = null;
        MutableLiveData<Boolean> viewModelSettingsAccountingRequestCommentOnCheckout = null;
        MutableLiveData<String> viewModelSettingsSellerPayStatusWithoutPay = null;
        boolean viewModelSettingsAccountingRequestCommentOnCheckoutGetValue = false;
        // Reads the view model once into a local, so a concurrent setViewModel cannot swap it
        // between reads in this pass.
        AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
        String viewModelSettingsSellerTypePayDefaultGetValue = null;
        MutableLiveData<String> viewModelSettingsSellerChangeDocStatus = null;
        MutableLiveData<Boolean> viewModelSettingsSellerUsePayments = null;
        boolean viewModelSettingsSellerUsePaymentsGetValue = false;
        String viewModelSettingsSellerPayStatusWithoutPayGetValue = null;
        MutableLiveData<Boolean> viewModelSettingsAcceptMarkedArtWithoutKM = null;
        MutableLiveData<Boolean> viewModelIsAdmin = null;
        boolean viewModelSettingsAcceptMarkedArtWithoutKMGetValue = false;
        MutableLiveData<String> viewModelSettingsSellerTypeCreateDocWithFiscalTags = null;
        MutableLiveData<String> viewModelSettingsSellerTypePayDefault = null;

        // 0x7ff covers all eleven bits. When none is set, nothing is read, and the apply phase
        // does nothing either, because each of its masks lies inside these bits.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Mask 0x601 combines this value's own bit 0x1 with the view-model bit 0x200 and the
            // setup bit 0x400. Each later block follows the same pattern with its own bit.
            if ((dirtyFlags & 0x601L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsSellerChangePayStatusAfterSuccessPay
                        viewModelSettingsSellerChangePayStatusAfterSuccessPay = viewModel.getSettingsSellerChangePayStatusAfterSuccessPay();
                    }
                    // Points observer slot 0 at the current LiveData, which is null when no view
                    // model is set. Without this re-registration, the LiveData of a replaced view
                    // model would not be observed.
                    updateLiveDataRegistration(0, viewModelSettingsSellerChangePayStatusAfterSuccessPay);


                // getValue may return null, and that null reaches setText as the field's text.
                if (viewModelSettingsSellerChangePayStatusAfterSuccessPay != null) {
                    // read viewModel.settingsSellerChangePayStatusAfterSuccessPay.getValue()
                    viewModelSettingsSellerChangePayStatusAfterSuccessPayGetValue = viewModelSettingsSellerChangePayStatusAfterSuccessPay.getValue();
                }
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isAdmin()
                        viewModelIsAdmin = viewModel.isAdmin();
                    }
                    updateLiveDataRegistration(1, viewModelIsAdmin);


                // safeUnbox turns a null Boolean into false, so an unset isAdmin disables the
                // widgets instead of throwing.
                if (viewModelIsAdmin != null) {
                    // read viewModel.isAdmin().getValue()
                    viewModelIsAdminGetValue = ViewDataBinding.safeUnbox(viewModelIsAdmin.getValue());
                }
            }
            if ((dirtyFlags & 0x604L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsSellerChangeDocStatus
                        viewModelSettingsSellerChangeDocStatus = viewModel.getSettingsSellerChangeDocStatus();
                    }
                    updateLiveDataRegistration(2, viewModelSettingsSellerChangeDocStatus);


                if (viewModelSettingsSellerChangeDocStatus != null) {
                    // read viewModel.settingsSellerChangeDocStatus.getValue()
                    viewModelSettingsSellerChangeDocStatusGetValue = viewModelSettingsSellerChangeDocStatus.getValue();
                }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsSellerTypeCreateDocWithFiscalTags
                        viewModelSettingsSellerTypeCreateDocWithFiscalTags = viewModel.getSettingsSellerTypeCreateDocWithFiscalTags();
                    }
                    updateLiveDataRegistration(3, viewModelSettingsSellerTypeCreateDocWithFiscalTags);


                if (viewModelSettingsSellerTypeCreateDocWithFiscalTags != null) {
                    // read viewModel.settingsSellerTypeCreateDocWithFiscalTags.getValue()
                    viewModelSettingsSellerTypeCreateDocWithFiscalTagsGetValue = viewModelSettingsSellerTypeCreateDocWithFiscalTags.getValue();
                }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsAccountingRequestCommentOnCheckout
                        viewModelSettingsAccountingRequestCommentOnCheckout = viewModel.getSettingsAccountingRequestCommentOnCheckout();
                    }
                    updateLiveDataRegistration(4, viewModelSettingsAccountingRequestCommentOnCheckout);


                if (viewModelSettingsAccountingRequestCommentOnCheckout != null) {
                    // read viewModel.settingsAccountingRequestCommentOnCheckout.getValue()
                    viewModelSettingsAccountingRequestCommentOnCheckoutGetValue = ViewDataBinding.safeUnbox(viewModelSettingsAccountingRequestCommentOnCheckout.getValue());
                }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsSellerPayStatusWithoutPay
                        viewModelSettingsSellerPayStatusWithoutPay = viewModel.getSettingsSellerPayStatusWithoutPay();
                    }
                    updateLiveDataRegistration(5, viewModelSettingsSellerPayStatusWithoutPay);


                if (viewModelSettingsSellerPayStatusWithoutPay != null) {
                    // read viewModel.settingsSellerPayStatusWithoutPay.getValue()
                    viewModelSettingsSellerPayStatusWithoutPayGetValue = viewModelSettingsSellerPayStatusWithoutPay.getValue();
                }
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsSellerTypePayDefault
                        viewModelSettingsSellerTypePayDefault = viewModel.getSettingsSellerTypePayDefault();
                    }
                    updateLiveDataRegistration(6, viewModelSettingsSellerTypePayDefault);


                if (viewModelSettingsSellerTypePayDefault != null) {
                    // read viewModel.settingsSellerTypePayDefault.getValue()
                    viewModelSettingsSellerTypePayDefaultGetValue = viewModelSettingsSellerTypePayDefault.getValue();
                }
            }
            if ((dirtyFlags & 0x680L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsSellerUsePayments
                        viewModelSettingsSellerUsePayments = viewModel.getSettingsSellerUsePayments();
                    }
                    updateLiveDataRegistration(7, viewModelSettingsSellerUsePayments);


                if (viewModelSettingsSellerUsePayments != null) {
                    // read viewModel.settingsSellerUsePayments.getValue()
                    viewModelSettingsSellerUsePaymentsGetValue = ViewDataBinding.safeUnbox(viewModelSettingsSellerUsePayments.getValue());
                }
            }
            if ((dirtyFlags & 0x700L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsAcceptMarkedArtWithoutKM
                        viewModelSettingsAcceptMarkedArtWithoutKM = viewModel.getSettingsAcceptMarkedArtWithoutKM();
                    }
                    updateLiveDataRegistration(8, viewModelSettingsAcceptMarkedArtWithoutKM);


                if (viewModelSettingsAcceptMarkedArtWithoutKM != null) {
                    // read viewModel.settingsAcceptMarkedArtWithoutKM.getValue()
                    viewModelSettingsAcceptMarkedArtWithoutKMGetValue = ViewDataBinding.safeUnbox(viewModelSettingsAcceptMarkedArtWithoutKM.getValue());
                }
            }
        }
        // Each apply block uses the same mask as the read block for its value. So a view never
        // receives a local whose read was skipped in this pass.
        if ((dirtyFlags & 0x700L) != 0) {
            // CompoundButtonBindingAdapter.setChecked changes the switch only when the state
            // differs. So a value that came from the switch and returns through the LiveData does
            // not toggle it again.
            CompoundButtonBindingAdapter.setChecked(this.settingsAcceptMarkedArtWithoutKM, viewModelSettingsAcceptMarkedArtWithoutKMGetValue);
        }
        // One isAdmin value gates all eight editable widgets. The TextInputLayout wrappers in
        // slots 9 to 13 are not touched.
        if ((dirtyFlags & 0x602L) != 0) {
            this.settingsAcceptMarkedArtWithoutKM.setEnabled(viewModelIsAdminGetValue);
            this.settingsAccountingRequestCommentOnCheckout.setEnabled(viewModelIsAdminGetValue);
            this.settingsSellerChangeDocStatusET.setEnabled(viewModelIsAdminGetValue);
            this.settingsSellerChangePayStatusAfterSuccessPayET.setEnabled(viewModelIsAdminGetValue);
            this.settingsSellerPayStatusWithoutPayET.setEnabled(viewModelIsAdminGetValue);
            this.settingsSellerTypeCreateDocWithFiscalTagsET.setEnabled(viewModelIsAdminGetValue);
            this.settingsSellerTypePayDefaultET.setEnabled(viewModelIsAdminGetValue);
            this.settingsSellerUsePayments.setEnabled(viewModelIsAdminGetValue);
        }
        // Runs only on passes after invalidateAll, so each widget gets its click callback and its
        // inverse listener then, and setViewModel alone does not redo this. The null arguments
        // leave the inverse listener as the only text or checked-change hook installed.
        if ((dirtyFlags & 0x400L) != 0) {
            this.settingsAcceptMarkedArtWithoutKM.setOnClickListener(mCallback8);
            // The checked-change hook calls the inverse listener, which stores isChecked in the
            // LiveData. The click callback set just above separately calls the view-model handler,
            // so a tap does both.
            CompoundButtonBindingAdapter.setListeners(this.settingsAcceptMarkedArtWithoutKM, null, settingsAcceptMarkedArtWithoutKMandroidCheckedAttrChanged);
            this.settingsAccountingRequestCommentOnCheckout.setOnClickListener(mCallback7);
            CompoundButtonBindingAdapter.setListeners(this.settingsAccountingRequestCommentOnCheckout, null, settingsAccountingRequestCommentOnCheckoutandroidCheckedAttrChanged);
            // mCallback1 on the doc-status field ends in onSellerChangeDocStatusClick through case
            // 1 of _internalCallbackOnClick.
            this.settingsSellerChangeDocStatusET.setOnClickListener(mCallback1);
            // The text watcher calls the inverse listener on each text change, copying the field's
            // text into its LiveData.
            TextViewBindingAdapter.setTextWatcher(this.settingsSellerChangeDocStatusET, null, null, null, settingsSellerChangeDocStatusETandroidTextAttrChanged);
            this.settingsSellerChangePayStatusAfterSuccessPayET.setOnClickListener(mCallback3);
            TextViewBindingAdapter.setTextWatcher(this.settingsSellerChangePayStatusAfterSuccessPayET, null, null, null, settingsSellerChangePayStatusAfterSuccessPayETandroidTextAttrChanged);
            this.settingsSellerPayStatusWithoutPayET.setOnClickListener(mCallback4);
            TextViewBindingAdapter.setTextWatcher(this.settingsSellerPayStatusWithoutPayET, null, null, null, settingsSellerPayStatusWithoutPayETandroidTextAttrChanged);
            this.settingsSellerTypeCreateDocWithFiscalTagsET.setOnClickListener(mCallback6);
            TextViewBindingAdapter.setTextWatcher(this.settingsSellerTypeCreateDocWithFiscalTagsET, null, null, null, settingsSellerTypeCreateDocWithFiscalTagsETandroidTextAttrChanged);
            this.settingsSellerTypePayDefaultET.setOnClickListener(mCallback5);
            TextViewBindingAdapter.setTextWatcher(this.settingsSellerTypePayDefaultET, null, null, null, settingsSellerTypePayDefaultETandroidTextAttrChanged);
            this.settingsSellerUsePayments.setOnClickListener(mCallback2);
            CompoundButtonBindingAdapter.setListeners(this.settingsSellerUsePayments, null, settingsSellerUsePaymentsandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x610L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.settingsAccountingRequestCommentOnCheckout, viewModelSettingsAccountingRequestCommentOnCheckoutGetValue);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            // TextViewBindingAdapter.setText leaves the field alone when the text is unchanged. So
            // the user's own edit, coming back through the LiveData, does not reset the field.
            TextViewBindingAdapter.setText(this.settingsSellerChangeDocStatusET, viewModelSettingsSellerChangeDocStatusGetValue);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            TextViewBindingAdapter.setText(this.settingsSellerChangePayStatusAfterSuccessPayET, viewModelSettingsSellerChangePayStatusAfterSuccessPayGetValue);
        }
        if ((dirtyFlags & 0x620L) != 0) {
            TextViewBindingAdapter.setText(this.settingsSellerPayStatusWithoutPayET, viewModelSettingsSellerPayStatusWithoutPayGetValue);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            TextViewBindingAdapter.setText(this.settingsSellerTypeCreateDocWithFiscalTagsET, viewModelSettingsSellerTypeCreateDocWithFiscalTagsGetValue);
        }
        if ((dirtyFlags & 0x640L) != 0) {
            TextViewBindingAdapter.setText(this.settingsSellerTypePayDefaultET, viewModelSettingsSellerTypePayDefaultGetValue);
        }
        if ((dirtyFlags & 0x680L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.settingsSellerUsePayments, viewModelSettingsSellerUsePaymentsGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Dispatches by source id as wired in the 0x400 block: 1 doc status, 2 use payments, 3 pay
        // status after success, 4 pay status without pay, 5 pay default, 6 fiscal tags, 7 comment
        // on checkout, 8 accept marked. A click while no view model is bound is dropped.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onSellerChangeDocStatusClick();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // viewModel
                AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onSellerTypeCreateDocWithFiscalTagsClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onSellerUsePaymentsChanged();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel
                AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onSellerChangePayStatusAfterSuccessPayClick();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // viewModel
                AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onAcceptMarkedArtWithoutKMChanged();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // viewModel
                AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onSellerTypePayDefaultClick();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewModel
                AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onSellerPayStatusWithoutPayClick();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // viewModel
                AdminFragmentSellerSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onAccountingRequestCommentOnCheckoutChanged();
                }
                break;
            }
        }
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener settingsAcceptMarkedArtWithoutKMandroidCheckedAttrChanged = new InverseBindingListener() {
        // Reads the switch's current checked state and stores it in the view model's LiveData. If
        // the view model or that LiveData is null, the change stays only in the view. If this
        // binding observes the LiveData, the write comes back as bit 0x100 and a pass that calls
        // setChecked with the same value.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAcceptMarkedArtWithoutKM.get()
            //         is viewModel.settingsAcceptMarkedArtWithoutKM.set((java.lang.Boolean) value)
            boolean settingsAcceptMarkedArtWithoutKMandroidChecked = settingsAcceptMarkedArtWithoutKM.isChecked();
            AdminFragmentSellerSettingsViewModel viewModel = mViewModel;

            if (viewModel != null) {
                MutableLiveData<Boolean> viewModelSettingsAcceptMarkedArtWithoutKM = viewModel.getSettingsAcceptMarkedArtWithoutKM();
                if (viewModelSettingsAcceptMarkedArtWithoutKM != null) {

                    viewModelSettingsAcceptMarkedArtWithoutKM.setValue(settingsAcceptMarkedArtWithoutKMandroidChecked);
                }
            }
        }
    };
    /**
     * Same pattern for the comment-on-checkout switch, whose LiveData returns as bit 0x10. It is
     * paired with mCallback7, so a tap both stores the state and calls
     * onAccountingRequestCommentOnCheckoutChanged.
     */
    private InverseBindingListener settingsAccountingRequestCommentOnCheckoutandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAccountingRequestCommentOnCheckout.get()
            //         is viewModel.settingsAccountingRequestCommentOnCheckout.set((java.lang.Boolean) value)
            boolean settingsAccountingRequestCommentOnCheckoutandroidChecked = settingsAccountingRequestCommentOnCheckout.isChecked();
            AdminFragmentSellerSettingsViewModel viewModel = mViewModel;

            if (viewModel != null) {
                MutableLiveData<Boolean> viewModelSettingsAccountingRequestCommentOnCheckout = viewModel.getSettingsAccountingRequestCommentOnCheckout();
                if (viewModelSettingsAccountingRequestCommentOnCheckout != null) {

                    viewModelSettingsAccountingRequestCommentOnCheckout.setValue(settingsAccountingRequestCommentOnCheckoutandroidChecked);
                }
            }
        }
    };
    /**
     * Copies the doc-status field's text into its LiveData on each change, using getTextString to
     * turn the field's text into a String. setValue, which LiveData allows only on the main
     * thread, is reached here from the text watcher on the widget.
     */
    private InverseBindingListener settingsSellerChangeDocStatusETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsSellerChangeDocStatus.get()
            //         is viewModel.settingsSellerChangeDocStatus.set((java.lang.String) value)
            String settingsSellerChangeDocStatusETandroidTextGetValue = TextViewBindingAdapter.getTextString(settingsSellerChangeDocStatusET);
            AdminFragmentSellerSettingsViewModel viewModel = mViewModel;

            if (viewModel != null) {
                MutableLiveData<String> viewModelSettingsSellerChangeDocStatus = viewModel.getSettingsSellerChangeDocStatus();
                if (viewModelSettingsSellerChangeDocStatus != null) {

                    viewModelSettingsSellerChangeDocStatus.setValue(settingsSellerChangeDocStatusETandroidTextGetValue);
                }
            }
        }
    };
    /**
     * Same pattern for the pay-status-after-success field; its LiveData is observed in slot 0 and
     * returns as bit 0x1.
     */
    private InverseBindingListener settingsSellerChangePayStatusAfterSuccessPayETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsSellerChangePayStatusAfterSuccessPay.get()
            //         is viewModel.settingsSellerChangePayStatusAfterSuccessPay.set((java.lang.String) value)
            String settingsSellerChangePayStatusAfterSuccessPayETandroidTextGetValue = TextViewBindingAdapter.getTextString(settingsSellerChangePayStatusAfterSuccessPayET);
            AdminFragmentSellerSettingsViewModel viewModel = mViewModel;

            if (viewModel != null) {
                MutableLiveData<String> viewModelSettingsSellerChangePayStatusAfterSuccessPay = viewModel.getSettingsSellerChangePayStatusAfterSuccessPay();
                if (viewModelSettingsSellerChangePayStatusAfterSuccessPay != null) {

                    viewModelSettingsSellerChangePayStatusAfterSuccessPay.setValue(settingsSellerChangePayStatusAfterSuccessPayETandroidTextGetValue);
                }
            }
        }
    };
    /**
     * Same pattern for the pay-status-without-pay field; the write returns as bit 0x20 and mask
     * 0x620.
     */
    private InverseBindingListener settingsSellerPayStatusWithoutPayETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsSellerPayStatusWithoutPay.get()
            //         is viewModel.settingsSellerPayStatusWithoutPay.set((java.lang.String) value)
            String settingsSellerPayStatusWithoutPayETandroidTextGetValue = TextViewBindingAdapter.getTextString(settingsSellerPayStatusWithoutPayET);
            AdminFragmentSellerSettingsViewModel viewModel = mViewModel;

            if (viewModel != null) {
                MutableLiveData<String> viewModelSettingsSellerPayStatusWithoutPay = viewModel.getSettingsSellerPayStatusWithoutPay();
                if (viewModelSettingsSellerPayStatusWithoutPay != null) {

                    viewModelSettingsSellerPayStatusWithoutPay.setValue(settingsSellerPayStatusWithoutPayETandroidTextGetValue);
                }
            }
        }
    };
    /**
     * Same pattern for the fiscal-tags field, which sits in slot 6 of the bindings array; its
     * LiveData returns as bit 0x8.
     */
    private InverseBindingListener settingsSellerTypeCreateDocWithFiscalTagsETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsSellerTypeCreateDocWithFiscalTags.get()
            //         is viewModel.settingsSellerTypeCreateDocWithFiscalTags.set((java.lang.String) value)
            String settingsSellerTypeCreateDocWithFiscalTagsETandroidTextGetValue = TextViewBindingAdapter.getTextString(settingsSellerTypeCreateDocWithFiscalTagsET);
            AdminFragmentSellerSettingsViewModel viewModel = mViewModel;

            if (viewModel != null) {
                MutableLiveData<String> viewModelSettingsSellerTypeCreateDocWithFiscalTags = viewModel.getSettingsSellerTypeCreateDocWithFiscalTags();
                if (viewModelSettingsSellerTypeCreateDocWithFiscalTags != null) {

                    viewModelSettingsSellerTypeCreateDocWithFiscalTags.setValue(settingsSellerTypeCreateDocWithFiscalTagsETandroidTextGetValue);
                }
            }
        }
    };
    /**
     * Same pattern for the pay-default field, which sits in slot 5; its LiveData returns as bit
     * 0x40 and mask 0x640.
     */
    private InverseBindingListener settingsSellerTypePayDefaultETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsSellerTypePayDefault.get()
            //         is viewModel.settingsSellerTypePayDefault.set((java.lang.String) value)
            String settingsSellerTypePayDefaultETandroidTextGetValue = TextViewBindingAdapter.getTextString(settingsSellerTypePayDefaultET);
            AdminFragmentSellerSettingsViewModel viewModel = mViewModel;

            if (viewModel != null) {
                MutableLiveData<String> viewModelSettingsSellerTypePayDefault = viewModel.getSettingsSellerTypePayDefault();
                if (viewModelSettingsSellerTypePayDefault != null) {

                    viewModelSettingsSellerTypePayDefault.setValue(settingsSellerTypePayDefaultETandroidTextGetValue);
                }
            }
        }
    };
    /**
     * Stores the use-payments switch's checked state in its LiveData, which returns as bit 0x80.
     * With mCallback2 on the same switch, a tap also calls onSellerUsePaymentsChanged.
     */
    private InverseBindingListener settingsSellerUsePaymentsandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsSellerUsePayments.get()
            //         is viewModel.settingsSellerUsePayments.set((java.lang.Boolean) value)
            boolean settingsSellerUsePaymentsandroidChecked = settingsSellerUsePayments.isChecked();
            AdminFragmentSellerSettingsViewModel viewModel = mViewModel;

            if (viewModel != null) {
                MutableLiveData<Boolean> viewModelSettingsSellerUsePayments = viewModel.getSettingsSellerUsePayments();
                if (viewModelSettingsSellerUsePayments != null) {

                    viewModelSettingsSellerUsePayments.setValue(settingsSellerUsePaymentsandroidChecked);
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.settingsSellerChangePayStatusAfterSuccessPay
        flag 1 (0x2L): viewModel.isAdmin
        flag 2 (0x4L): viewModel.settingsSellerChangeDocStatus
        flag 3 (0x8L): viewModel.settingsSellerTypeCreateDocWithFiscalTags
        flag 4 (0x10L): viewModel.settingsAccountingRequestCommentOnCheckout
        flag 5 (0x20L): viewModel.settingsSellerPayStatusWithoutPay
        flag 6 (0x40L): viewModel.settingsSellerTypePayDefault
        flag 7 (0x80L): viewModel.settingsSellerUsePayments
        flag 8 (0x100L): viewModel.settingsAcceptMarkedArtWithoutKM
        flag 9 (0x200L): viewModel
        flag 10 (0x400L): null
    flag mapping end*/
}
