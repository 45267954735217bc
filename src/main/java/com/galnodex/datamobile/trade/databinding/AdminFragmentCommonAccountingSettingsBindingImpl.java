/*
 * Keeps an accounting-settings screen and a settings view model in step in both directions. Five
 * switches and one text field show values read from the view model's LiveData, and user edits and
 * clicks flow back into it. Every change is recorded as a bit in a shared dirty-flag word, and
 * requestRebind leads to executeBindings. That method reads only the LiveData whose own bit, the
 * view-model bit or the full-refresh bit is set, then pushes the values to the widgets. Inverse
 * listeners write widget state back with setValue, which sets a bit again for the next pass, and
 * numbered click callbacks forward taps to the view model. Until a view model is set, reads yield
 * null, and writes and clicks are dropped.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel;

/**
 * Implements the click Listener interface so that each numbered OnClickListener built in the
 * constructor calls back into _internalCallbackOnClick with its own number.
 */
public class AdminFragmentCommonAccountingSettingsBindingImpl extends AdminFragmentCommonAccountingSettingsBinding implements com.galnodex.datamobile.trade.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings has nothing extra to resolve besides tagged views
        // and the ids below.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the shop TextInputLayout is listed here. It has an id but no bound expression, so
        // mapBindings finds it by id and puts it in slot 6 of the bindings array, which the
        // constructor passes to the superclass.
        sViewsWithIds.put(R.id.settingsAccountingCurrentShop, 6);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback13;
    /**
     * Click listeners for the five inputs. The number passed to each in the constructor is the
     * sourceId that _internalCallbackOnClick switches on, and it does not match the field's
     * suffix.
     */
    private final View.OnClickListener mCallback11;
    private final View.OnClickListener mCallback12;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback9;
    /**
     * Runs when the check-rests switch changes state; it is attached on the first full pass of
     * executeBindings. If the view model or its LiveData is null, the new state is stored nowhere,
     * so the switch and the model can differ until the next rebind.
     */
    private android.databinding.InverseBindingListener settingsAccountingCheckRestsandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAccountingCheckRests.booleanValue()
            //         is viewModel.settingsAccountingCheckRests.setValue((boolean) ((boolean) (callbackArg_0)))
            boolean callbackArg_0 = settingsAccountingCheckRests.isChecked();
            // localize variables for thread safety
            // viewModel
            AdminFragmentCommonAccountSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsAccountingCheckRests
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAccountingCheckRests = null;
            // viewModel.settingsAccountingCheckRests.setValue((boolean) ((boolean) (callbackArg_0)))
            boolean viewModelSettingsAccountingCheckRestsSetValueCallbackArg0 = false;
            // viewModel.settingsAccountingCheckRests != null
            boolean viewModelSettingsAccountingCheckRestsJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsAccountingCheckRests = viewModel.getSettingsAccountingCheckRests();

                viewModelSettingsAccountingCheckRestsJavaLangObjectNull = (viewModelSettingsAccountingCheckRests) != (null);
                if (viewModelSettingsAccountingCheckRestsJavaLangObjectNull) {




                    viewModelSettingsAccountingCheckRestsSetValueCallbackArg0 = callbackArg_0;
                    // setValue notifies this binding's observer in slot 6, which sets bit 0x40.
                    // The next pass then asks the switch to show the value it already shows.
                    // MutableLiveData.setValue must run on the main thread, which holds here
                    // because the switch fires this listener.
                    viewModelSettingsAccountingCheckRests.setValue(viewModelSettingsAccountingCheckRestsSetValueCallbackArg0);
                }
            }
        }
    };
    /**
     * Runs on every text change of the shop field, through the text watcher installed on the first
     * full pass. Each keystroke, not only a finished edit, is copied into
     * viewModel.settingsAccountingCurrentShop as a String.
     */
    private android.databinding.InverseBindingListener settingsAccountingCurrentShopETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAccountingCurrentShop
            //         is viewModel.settingsAccountingCurrentShop.setValue(((java.lang.String) callbackArg_0))
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsAccountingCurrentShopET);
            // localize variables for thread safety
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsAccountingCurrentShop != null
            boolean viewModelSettingsAccountingCurrentShopJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsAccountingCurrentShop
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsAccountingCurrentShop1 = null;
            // viewModel.settingsAccountingCurrentShop.setValue(((java.lang.String) callbackArg_0))
            java.lang.String viewModelSettingsAccountingCurrentShopSetValueCallbackArg0 = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsAccountingCurrentShop1 = viewModel.getSettingsAccountingCurrentShop();

                viewModelSettingsAccountingCurrentShopJavaLangObjectNull = (viewModelSettingsAccountingCurrentShop1) != (null);
                if (viewModelSettingsAccountingCurrentShopJavaLangObjectNull) {




                    viewModelSettingsAccountingCurrentShopSetValueCallbackArg0 = callbackArg_0;
                    // The write reaches onFieldChange through slot 1 and sets bit 0x2. The next
                    // pass hands the same string back to the field.
                    viewModelSettingsAccountingCurrentShop1.setValue(viewModelSettingsAccountingCurrentShopSetValueCallbackArg0);
                }
            }
        }
    };
    /**
     * Write-back for the request-user-data switch: the checked state goes into its LiveData, which
     * is observed in slot 3 (bit 0x8). With no view model or a null LiveData, the change is
     * dropped.
     */
    private android.databinding.InverseBindingListener settingsAccountingRequestUserDataOnCheckoutandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAccountingRequestUserDataOnCheckout.booleanValue()
            //         is viewModel.settingsAccountingRequestUserDataOnCheckout.setValue((boolean) ((boolean) (callbackArg_0)))
            boolean callbackArg_0 = settingsAccountingRequestUserDataOnCheckout.isChecked();
            // localize variables for thread safety
            // viewModel
            AdminFragmentCommonAccountSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsAccountingRequestUserDataOnCheckout
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAccountingRequestUserDataOnCheckout = null;
            // viewModel.settingsAccountingRequestUserDataOnCheckout.setValue((boolean) ((boolean) (callbackArg_0)))
            boolean viewModelSettingsAccountingRequestUserDataOnCheckoutSetValueCallbackArg0 = false;
            // viewModel.settingsAccountingRequestUserDataOnCheckout != null
            boolean viewModelSettingsAccountingRequestUserDataOnCheckoutJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsAccountingRequestUserDataOnCheckout = viewModel.getSettingsAccountingRequestUserDataOnCheckout();

                viewModelSettingsAccountingRequestUserDataOnCheckoutJavaLangObjectNull = (viewModelSettingsAccountingRequestUserDataOnCheckout) != (null);
                if (viewModelSettingsAccountingRequestUserDataOnCheckoutJavaLangObjectNull) {




                    viewModelSettingsAccountingRequestUserDataOnCheckoutSetValueCallbackArg0 = callbackArg_0;
                    viewModelSettingsAccountingRequestUserDataOnCheckout.setValue(viewModelSettingsAccountingRequestUserDataOnCheckoutSetValueCallbackArg0);
                }
            }
        }
    };
    /**
     * Write-back for the sale-on-sale switch's checked state only. Its label text comes from a
     * separate LiveData, so this listener never touches it.
     */
    private android.databinding.InverseBindingListener settingsAccountingSaleOnSaleandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAccountingSaleOnSale.booleanValue()
            //         is viewModel.settingsAccountingSaleOnSale.setValue((boolean) ((boolean) (callbackArg_0)))
            boolean callbackArg_0 = settingsAccountingSaleOnSale.isChecked();
            // localize variables for thread safety
            // viewModel.settingsAccountingSaleOnSale.setValue((boolean) ((boolean) (callbackArg_0)))
            boolean viewModelSettingsAccountingSaleOnSaleSetValueCallbackArg0 = false;
            // viewModel.settingsAccountingSaleOnSale
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAccountingSaleOnSale = null;
            // viewModel.settingsAccountingSaleOnSale != null
            boolean viewModelSettingsAccountingSaleOnSaleJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsAccountingSaleOnSale = viewModel.getSettingsAccountingSaleOnSale();

                viewModelSettingsAccountingSaleOnSaleJavaLangObjectNull = (viewModelSettingsAccountingSaleOnSale) != (null);
                if (viewModelSettingsAccountingSaleOnSaleJavaLangObjectNull) {




                    viewModelSettingsAccountingSaleOnSaleSetValueCallbackArg0 = callbackArg_0;
                    viewModelSettingsAccountingSaleOnSale.setValue(viewModelSettingsAccountingSaleOnSaleSetValueCallbackArg0);
                }
            }
        }
    };
    /**
     * Write-back for the send-user-data switch; its LiveData is observed in slot 5, so a write
     * sets bit 0x20.
     */
    private android.databinding.InverseBindingListener settingsAccountingSendUserDataToKKMandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAccountingSendUserDataToKKM.booleanValue()
            //         is viewModel.settingsAccountingSendUserDataToKKM.setValue((boolean) ((boolean) (callbackArg_0)))
            boolean callbackArg_0 = settingsAccountingSendUserDataToKKM.isChecked();
            // localize variables for thread safety
            // viewModel.settingsAccountingSendUserDataToKKM != null
            boolean viewModelSettingsAccountingSendUserDataToKKMJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsAccountingSendUserDataToKKM.setValue((boolean) ((boolean) (callbackArg_0)))
            boolean viewModelSettingsAccountingSendUserDataToKKMSetValueCallbackArg0 = false;
            // viewModel.settingsAccountingSendUserDataToKKM
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAccountingSendUserDataToKKM = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsAccountingSendUserDataToKKM = viewModel.getSettingsAccountingSendUserDataToKKM();

                viewModelSettingsAccountingSendUserDataToKKMJavaLangObjectNull = (viewModelSettingsAccountingSendUserDataToKKM) != (null);
                if (viewModelSettingsAccountingSendUserDataToKKMJavaLangObjectNull) {




                    viewModelSettingsAccountingSendUserDataToKKMSetValueCallbackArg0 = callbackArg_0;
                    viewModelSettingsAccountingSendUserDataToKKM.setValue(viewModelSettingsAccountingSendUserDataToKKMSetValueCallbackArg0);
                }
            }
        }
    };
    // dirty flags
    private long mDirtyFlags = -1L;

    /**
     * Fills a 7-entry array from the inflated root. Slots 0 to 5 hold the views the layout tagged,
     * and slot 6 holds the view listed in sViewsWithIds.
     */
    public AdminFragmentCommonAccountingSettingsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AdminFragmentCommonAccountingSettingsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order for the superclass is 2 check rests, 6 shop layout, 1 shop text field, 5
        // request user data, 3 sale on sale and 4 send user data. The 7 is the number of LiveData
        // observer slots, 0 to 6, used by onFieldChange and updateLiveDataRegistration.
        super(bindingComponent, root, 7
            , (android.widget.Switch) bindings[2]
            , (android.support.design.widget.TextInputLayout) bindings[6]
            , (android.support.design.widget.TextInputEditText) bindings[1]
            , (android.widget.Switch) bindings[5]
            , (android.widget.Switch) bindings[3]
            , (android.widget.Switch) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tags mapBindings used to locate these views, so the views carry no layout
        // markers after binding.
        this.mboundView0.setTag(null);
        this.settingsAccountingCheckRests.setTag(null);
        this.settingsAccountingCurrentShopET.setTag(null);
        this.settingsAccountingRequestUserDataOnCheckout.setTag(null);
        this.settingsAccountingSaleOnSale.setTag(null);
        this.settingsAccountingSendUserDataToKKM.setTag(null);
        // Associates this binding with the root view so it can be found from the view later.
        setRootTag(root);
        // listeners
        mCallback13 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 5);
        // Numbers map to 1 shop field, 2 check rests, 3 sale on sale, 4 send user data and 5
        // request user data, matching how executeBindings attaches the listeners.
        mCallback11 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 3);
        mCallback12 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 4);
        mCallback10 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 2);
        mCallback9 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 1);
        // Schedules the first pass, which attaches every listener and reads every LiveData. Until
        // then the widgets show only what the layout gave them.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x100 alone. This suffices because every read mask in
     * executeBindings includes 0x100, and 0x100 is also the only bit that attaches listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * Reports true while any dirty bit waits for executeBindings. Flags are cleared at the start
     * of each pass, so this turns false as soon as a pass begins, not when it ends.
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
     * Accepts only variable id 6, the view model, and returns false for any other id so the caller
     * knows nothing was set. An object of another type passed under id 6 fails the cast with a
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 6 is the id of the viewModel variable
        if (6 == variableId) {
            setViewModel((com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the new model and sets bit 0x80, which is in every read mask. The next pass therefore
     * re-reads all seven LiveData from the new model and moves the observers to them. Listeners
     * are not re-attached because 0x100 is not set. Passing null makes every value null, which
     * unboxes to false: switches unchecked and every input disabled.
     */
    @Override
    public void setViewModel(com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        // Tells listeners registered on this binding that the variable with id 6 changed.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Called when an observed LiveData changes. localFieldId is the slot passed to
     * updateLiveDataRegistration in executeBindings, so these case numbers and those slots must
     * stay paired. Returning true lets the caller schedule a rebind; an unknown slot returns
     * false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSettingsAccountingSaleOnSale((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelSettingsAccountingCurrentShop((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelTextSaleOnSale((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelSettingsAccountingRequestUserDataOnCheckout((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelIsAdmin((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelSettingsAccountingSendUserDataToKKM((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelSettingsAccountingCheckRests((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the whole-value change LiveData reports, counts; any other id leaves the
     * flags unchanged. Bit 0x1 is read under mask 0x181.
     */
    private boolean onChangeViewModelSettingsAccountingSaleOnSale(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsAccountingSaleOnSale, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x2, which mask 0x182 turns into a re-read of the shop text.
     */
    private boolean onChangeViewModelSettingsAccountingCurrentShop(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelSettingsAccountingCurrentShop, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x4 for the sale-on-sale label text, read under mask 0x184. The switch's checked
     * state is not affected.
     */
    private boolean onChangeViewModelTextSaleOnSale(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelTextSaleOnSale, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x8, read under mask 0x188 for the request-user-data switch.
     */
    private boolean onChangeViewModelSettingsAccountingRequestUserDataOnCheckout(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsAccountingRequestUserDataOnCheckout, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x10. Under mask 0x190 this re-reads the admin flag and re-applies the enabled
     * state to all five inputs at once.
     */
    private boolean onChangeViewModelIsAdmin(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsAdmin, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x20, read under mask 0x1a0 for the send-user-data switch.
     */
    private boolean onChangeViewModelSettingsAccountingSendUserDataToKKM(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsAccountingSendUserDataToKKM, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x40, read under mask 0x1c0 for the check-rests switch.
     */
    private boolean onChangeViewModelSettingsAccountingCheckRests(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsAccountingCheckRests, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bits: 0x1 sale on sale, 0x2 current shop, 0x4 sale-on-sale label, 0x8 request user data,
     * 0x10 admin, 0x20 send user data, 0x40 check rests, 0x80 view model replaced, 0x100 full
     * refresh. Each source is read when its own bit, 0x80 or 0x100 is set; for example, mask 0x181
     * covers sale on sale. A check-rests change leaves flags at 0x40. Then 0x40 & 0x1c0 is nonzero
     * and every other mask gives zero, so only that LiveData is read and only that switch is
     * updated.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock before any reading. A change arriving
        // mid-pass therefore sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String textSaleOnSale = null;
        java.lang.Boolean settingsAccountingSaleOnSale = null;
        java.lang.Boolean isAdmin = null;
        // localize variables for thread safety
        // viewModel.textSaleOnSale
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelTextSaleOnSale = null;
        // viewModel
        com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel viewModel = mViewModel;
        java.lang.Boolean settingsAccountingRequestUserDataOnCheckout = null;
        java.lang.Boolean settingsAccountingSendUserDataToKKM = null;
        java.lang.String settingsAccountingCurrentShop = null;
        java.lang.Boolean settingsAccountingCheckRests = null;
        // viewModel.isAdmin
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsAdmin = null;
        // viewModel.settingsAccountingSaleOnSale
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAccountingSaleOnSale = null;
        // viewModel.settingsAccountingCurrentShop
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsAccountingCurrentShop = null;
        // viewModel.settingsAccountingRequestUserDataOnCheckout
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAccountingRequestUserDataOnCheckout = null;
        // viewModel.settingsAccountingSendUserDataToKKM
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAccountingSendUserDataToKKM = null;
        // viewModel.settingsAccountingCheckRests
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAccountingCheckRests = null;

        // 0x1ff covers every bit, so with no bit set the whole read phase is skipped and each
        // locals stays null.
        if ((dirtyFlags & 0x1ffL) != 0) {


            if ((dirtyFlags & 0x181L) != 0) {

                    // read viewModel.settingsAccountingSaleOnSale
                    viewModelSettingsAccountingSaleOnSale = null;
                if (viewModel != null) {
                    // read viewModel.settingsAccountingSaleOnSale
                    viewModelSettingsAccountingSaleOnSale = viewModel.getSettingsAccountingSaleOnSale();
                }
                // Moves this binding's observer in slot 0 to the LiveData just read, replacing any
                // earlier one; a null argument only unregisters. The slot must match case 0 in
                // onFieldChange.
                updateLiveDataRegistration(0, viewModelSettingsAccountingSaleOnSale);


                // A null LiveData or a null value leaves the local null, which later unboxes to
                // false.
                if (viewModelSettingsAccountingSaleOnSale != null) {
                    // read viewModel.settingsAccountingSaleOnSale.getValue()
                    settingsAccountingSaleOnSale = viewModelSettingsAccountingSaleOnSale.getValue();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {

                    // read viewModel.settingsAccountingCurrentShop
                    viewModelSettingsAccountingCurrentShop = null;
                if (viewModel != null) {
                    // read viewModel.settingsAccountingCurrentShop
                    viewModelSettingsAccountingCurrentShop = viewModel.getSettingsAccountingCurrentShop();
                }
                // Slot 1 pairs with case 1, so edits made through the inverse text listener come
                // back here as bit 0x2.
                updateLiveDataRegistration(1, viewModelSettingsAccountingCurrentShop);


                if (viewModelSettingsAccountingCurrentShop != null) {
                    // read viewModel.settingsAccountingCurrentShop.getValue()
                    settingsAccountingCurrentShop = viewModelSettingsAccountingCurrentShop.getValue();
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {

                    // read viewModel.textSaleOnSale
                    viewModelTextSaleOnSale = null;
                if (viewModel != null) {
                    // read viewModel.textSaleOnSale
                    viewModelTextSaleOnSale = viewModel.getTextSaleOnSale();
                }
                // Slot 2 feeds the sale-on-sale switch's label text, not its checked state.
                updateLiveDataRegistration(2, viewModelTextSaleOnSale);


                if (viewModelTextSaleOnSale != null) {
                    // read viewModel.textSaleOnSale.getValue()
                    textSaleOnSale = viewModelTextSaleOnSale.getValue();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {

                    // read viewModel.settingsAccountingRequestUserDataOnCheckout
                    viewModelSettingsAccountingRequestUserDataOnCheckout = null;
                if (viewModel != null) {
                    // read viewModel.settingsAccountingRequestUserDataOnCheckout
                    viewModelSettingsAccountingRequestUserDataOnCheckout = viewModel.getSettingsAccountingRequestUserDataOnCheckout();
                }
                // Slot 3 pairs with case 3 for the request-user-data switch.
                updateLiveDataRegistration(3, viewModelSettingsAccountingRequestUserDataOnCheckout);


                if (viewModelSettingsAccountingRequestUserDataOnCheckout != null) {
                    // read viewModel.settingsAccountingRequestUserDataOnCheckout.getValue()
                    settingsAccountingRequestUserDataOnCheckout = viewModelSettingsAccountingRequestUserDataOnCheckout.getValue();
                }
            }
            if ((dirtyFlags & 0x190L) != 0) {

                    // read viewModel.isAdmin
                    viewModelIsAdmin = null;
                if (viewModel != null) {
                    // read viewModel.isAdmin
                    viewModelIsAdmin = viewModel.isAdmin();
                }
                // isAdmin() returns a LiveData here, not a boolean. Registering it makes a later
                // admin change set bit 0x10.
                updateLiveDataRegistration(4, viewModelIsAdmin);


                if (viewModelIsAdmin != null) {
                    // read viewModel.isAdmin.getValue()
                    isAdmin = viewModelIsAdmin.getValue();
                }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {

                    // read viewModel.settingsAccountingSendUserDataToKKM
                    viewModelSettingsAccountingSendUserDataToKKM = null;
                if (viewModel != null) {
                    // read viewModel.settingsAccountingSendUserDataToKKM
                    viewModelSettingsAccountingSendUserDataToKKM = viewModel.getSettingsAccountingSendUserDataToKKM();
                }
                // Slot 5 pairs with case 5 for the send-user-data switch.
                updateLiveDataRegistration(5, viewModelSettingsAccountingSendUserDataToKKM);


                if (viewModelSettingsAccountingSendUserDataToKKM != null) {
                    // read viewModel.settingsAccountingSendUserDataToKKM.getValue()
                    settingsAccountingSendUserDataToKKM = viewModelSettingsAccountingSendUserDataToKKM.getValue();
                }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {

                    // read viewModel.settingsAccountingCheckRests
                    viewModelSettingsAccountingCheckRests = null;
                if (viewModel != null) {
                    // read viewModel.settingsAccountingCheckRests
                    viewModelSettingsAccountingCheckRests = viewModel.getSettingsAccountingCheckRests();
                }
                // Slot 6 pairs with case 6 for the check-rests switch.
                updateLiveDataRegistration(6, viewModelSettingsAccountingCheckRests);


                if (viewModelSettingsAccountingCheckRests != null) {
                    // read viewModel.settingsAccountingCheckRests.getValue()
                    settingsAccountingCheckRests = viewModelSettingsAccountingCheckRests.getValue();
                }
            }
        }
        // safeUnbox turns a null admin flag into false. Until the view model supplies true, every
        // input, including the shop field, stays disabled.
        if ((dirtyFlags & 0x190L) != 0) {

            this.settingsAccountingCheckRests.setEnabled(ViewDataBinding.safeUnbox(isAdmin));
            this.settingsAccountingCurrentShopET.setEnabled(ViewDataBinding.safeUnbox(isAdmin));
            this.settingsAccountingRequestUserDataOnCheckout.setEnabled(ViewDataBinding.safeUnbox(isAdmin));
            this.settingsAccountingSaleOnSale.setEnabled(ViewDataBinding.safeUnbox(isAdmin));
            this.settingsAccountingSendUserDataToKKM.setEnabled(ViewDataBinding.safeUnbox(isAdmin));
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            // CompoundButtonBindingAdapter.setChecked does nothing when the switch already shows
            // the value. The echo of a user toggle therefore does not fire the inverse listener
            // again.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsAccountingCheckRests, ViewDataBinding.safeUnbox(settingsAccountingCheckRests));
        }
        // Runs only on a full refresh (0x100), which is the first pass or any pass after
        // invalidateAll. Each switch gets a click callback that informs the view model of the tap
        // and a checked-state listener that writes the new state into its LiveData. The
        // OnCheckedChangeListener argument is null, so the inverse listener is the only
        // checked-change listener attached.
        if ((dirtyFlags & 0x100L) != 0) {

            this.settingsAccountingCheckRests.setOnClickListener(mCallback10);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsAccountingCheckRests, (android.widget.CompoundButton.OnCheckedChangeListener)null, settingsAccountingCheckRestsandroidCheckedAttrChanged);
            this.settingsAccountingCurrentShopET.setOnClickListener(mCallback9);
            // Only the after-change slot gets a listener, the inverse text listener. The
            // before-change and on-change hooks are left null.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsAccountingCurrentShopET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsAccountingCurrentShopETandroidTextAttrChanged);
            this.settingsAccountingRequestUserDataOnCheckout.setOnClickListener(mCallback13);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsAccountingRequestUserDataOnCheckout, (android.widget.CompoundButton.OnCheckedChangeListener)null, settingsAccountingRequestUserDataOnCheckoutandroidCheckedAttrChanged);
            this.settingsAccountingSaleOnSale.setOnClickListener(mCallback11);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsAccountingSaleOnSale, (android.widget.CompoundButton.OnCheckedChangeListener)null, settingsAccountingSaleOnSaleandroidCheckedAttrChanged);
            this.settingsAccountingSendUserDataToKKM.setOnClickListener(mCallback12);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsAccountingSendUserDataToKKM, (android.widget.CompoundButton.OnCheckedChangeListener)null, settingsAccountingSendUserDataToKKMandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            // TextViewBindingAdapter.setText leaves the field alone when its text already matches.
            // This keeps the cursor in place while the user types and stops the text listener from
            // firing again.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsAccountingCurrentShopET, settingsAccountingCurrentShop);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsAccountingRequestUserDataOnCheckout, ViewDataBinding.safeUnbox(settingsAccountingRequestUserDataOnCheckout));
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // A null LiveData value unboxes to false, so the switch shows unchecked rather than
            // keeping its previous state.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsAccountingSaleOnSale, ViewDataBinding.safeUnbox(settingsAccountingSaleOnSale));
        }
        if ((dirtyFlags & 0x184L) != 0) {

            // The sale-on-sale switch is a TextView, so this sets its label from textSaleOnSale;
            // the other switches keep the label from the layout.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsAccountingSaleOnSale, textSaleOnSale);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            // Same pattern as the other switches: mask 0x1a0 covers its own bit, a new view model
            // or a full refresh.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsAccountingSendUserDataToKKM, ViewDataBinding.safeUnbox(settingsAccountingSendUserDataToKKM));
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull1 = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull2 = false;
        // viewModel
        com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonAccountSettingsViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull3 = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull4 = false;



        // sourceId is the number each OnClickListener got in the constructor: 1 shop field, 2
        // check rests, 3 sale on sale, 4 send user data and 5 request user data. Any other id does
        // nothing. With no view model set, every click is dropped.
        switch(sourceId) {
            case 1: {
                // viewModel
                viewModelJavaLangObjectNull4 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull4) {




                    // For the shop field, a tap only notifies the view model; the text itself
                    // reaches the model through the text listener.
                    viewModel.onSelectedShopClick();
                }
                break;
            }
            case 2: {
                // viewModel
                viewModelJavaLangObjectNull3 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull3) {




                    // For a switch tap, CompoundButton toggles before calling its click listener.
                    // When this runs, the inverse listener has therefore already written the new
                    // state into the LiveData.
                    viewModel.onCheckRestsClick();
                }
                break;
            }
            case 3: {
                // viewModel
                viewModelJavaLangObjectNull2 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull2) {




                    // Like the other switches, the new checked state is already stored when this
                    // is called.
                    viewModel.onSaleOnSaleClick();
                }
                break;
            }
            case 4: {
                // viewModel
                viewModelJavaLangObjectNull1 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull1) {




                    // Called after the send-user-data switch has toggled and its state has been
                    // written back.
                    viewModel.onSendUserDataToKKMClick();
                }
                break;
            }
            case 5: {
                // viewModel
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    // Id 5 belongs to the request-user-data switch, the last of the five listeners
                    // built in the constructor.
                    viewModel.onRequestUserDataOnCheckoutClick();
                }
                break;
            }
        }
    }

}
