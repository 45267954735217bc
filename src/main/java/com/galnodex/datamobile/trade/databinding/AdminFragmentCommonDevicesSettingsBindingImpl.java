/*
 * Connects the common device settings screen to its view model in both directions. executeBindings
 * reads eight LiveData values (scan key, scanner vendor and its visibility flag, soft scanner
 * type, camera and external scanner switches, external scanner sensitivity, admin flag) and pushes
 * them into text fields, switches and visibility. Six inverse listeners write edited text or
 * checked state back into the matching LiveData. One bitmask, mDirtyFlags, records what changed:
 * onFieldChange and setViewModel set bits, invalidateAll sets the initial-binding bit, and
 * executeBindings takes and clears the mask so only the affected views are refreshed. Clicks on
 * seven views arrive through numbered callback objects and _internalCallbackOnClick dispatches
 * them to view model methods.
 */
package com.galnodex.datamobile.trade.databinding;

import android.arch.lifecycle.MutableLiveData;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.galnodex.datamobile.trade.R;

/**
 * Implements the click Listener interface so the seven numbered OnClickListener objects built in
 * the constructor can route back into _internalCallbackOnClick. The view fields and mViewModel
 * belong to the superclass, which receives the views from the private constructor.
 */
public class AdminFragmentCommonDevicesSettingsBindingImpl extends com.galnodex.datamobile.trade.databinding.AdminFragmentCommonDevicesSettingsBinding implements com.galnodex.datamobile.trade.generated.callback.OnClickListener.Listener {

    /**
     * The layout includes no other layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression. mapBindings stores them at the given
     * indices, 11 and 12 of the bindings array, so the constructor can still pass them to the
     * superclass.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.settingsScannerVendor, 11);
        sViewsWithIds.put(R.id.dmstSettingsScanner, 12);
    }

    /**
     * Two-way text binding for the change-scan-key field: on each text change it copies the
     * field's current string into viewModel.settingsChangeScanKey. If the view model or that
     * LiveData is null, the edit is dropped and nothing is stored.
     */
    private  InverseBindingListener settingsChangeScanKeyETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsChangeScanKey.getValue()
            String settingsChangeScanKeyETValue = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsChangeScanKeyET);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsChangeScanKey != null
            boolean viewModelSettingsChangeScanKeyJavaLangObjectNull = false;
            // viewModel.settingsChangeScanKey
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsChangeScanKey = null;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;


            // These null checks let edits that arrive before setViewModel, or while the getter
            // returns null, pass without an exception.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsChangeScanKey = viewModel.getSettingsChangeScanKey();

                viewModelSettingsChangeScanKeyJavaLangObjectNull = (viewModelSettingsChangeScanKey) != (null);
                if (viewModelSettingsChangeScanKeyJavaLangObjectNull) {




                    // setValue notifies the LiveData's observers, including this binding through
                    // slot 0. That marks flag 0x1, and the next executeBindings pass writes the
                    // same text back into the field with setText.
                    viewModelSettingsChangeScanKey.setValue(((java.lang.String) (settingsChangeScanKeyETValue)));
                }
            }
        }
    };
    /**
     * Same pattern for the external scanner sensitivity field, writing to
     * settingsExternalScannerSensitivity, which this binding observes in slot 3 with flag 0x8.
     */
    private  InverseBindingListener settingsExternalScannerSensitivityETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsExternalScannerSensitivity.getValue()
            String settingsExternalScannerSensitivityETValue = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsExternalScannerSensitivityET);
            // viewModel.settingsExternalScannerSensitivity != null
            boolean viewModelSettingsExternalScannerSensitivityJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsExternalScannerSensitivity
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsExternalScannerSensitivity = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsExternalScannerSensitivity = viewModel.getSettingsExternalScannerSensitivity();

                viewModelSettingsExternalScannerSensitivityJavaLangObjectNull = (viewModelSettingsExternalScannerSensitivity) != (null);
                if (viewModelSettingsExternalScannerSensitivityJavaLangObjectNull) {




                    viewModelSettingsExternalScannerSensitivity.setValue(((java.lang.String) (settingsExternalScannerSensitivityETValue)));
                }
            }
        }
    };
    /**
     * Same pattern for the scanner vendor text field, writing to settingsScannerVendor (slot 6,
     * flag 0x40).
     */
    private  InverseBindingListener settingsScannerVendorETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsScannerVendor.getValue()
            String settingsScannerVendorETValue = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsScannerVendorET);
            // viewModel.settingsScannerVendor != null
            boolean viewModelSettingsScannerVendorJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsScannerVendor
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsScannerVendor = null;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsScannerVendor = viewModel.getSettingsScannerVendor();

                viewModelSettingsScannerVendorJavaLangObjectNull = (viewModelSettingsScannerVendor) != (null);
                if (viewModelSettingsScannerVendorJavaLangObjectNull) {




                    viewModelSettingsScannerVendor.setValue(((java.lang.String) (settingsScannerVendorETValue)));
                }
            }
        }
    };
    /**
     * Writes the soft scanner button field's text to settingsTypeSoftScanner (slot 7, flag 0x80).
     * The view name and the LiveData name differ, so pair them by the getter called below.
     */
    private  InverseBindingListener settingsTypeSoftScannerButtonETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsTypeSoftScanner.getValue()
            String settingsTypeSoftScannerButtonETValue = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsTypeSoftScannerButtonET);
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsTypeSoftScanner != null
            boolean viewModelSettingsTypeSoftScannerJavaLangObjectNull = false;
            // viewModel.settingsTypeSoftScanner
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsTypeSoftScanner = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;


            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsTypeSoftScanner = viewModel.getSettingsTypeSoftScanner();

                viewModelSettingsTypeSoftScannerJavaLangObjectNull = (viewModelSettingsTypeSoftScanner) != (null);
                if (viewModelSettingsTypeSoftScannerJavaLangObjectNull) {




                    viewModelSettingsTypeSoftScanner.setValue(((java.lang.String) (settingsTypeSoftScannerButtonETValue)));
                }
            }
        }
    };
    /**
     * Two-way checked binding for the camera scanner switch: reads isChecked and stores it in
     * settingsUseCameraScanner (slot 1, flag 0x2).
     */
    private  InverseBindingListener settingsUseCameraScannerandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsUseCameraScanner.getValue()
            boolean settingsUseCameraScannerandroidCheckedAttrChanged = settingsUseCameraScanner.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsUseCameraScanner
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsUseCameraScanner = null;
            // viewModel.settingsUseCameraScanner != null
            boolean viewModelSettingsUseCameraScannerJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsUseCameraScanner = viewModel.getSettingsUseCameraScanner();

                viewModelSettingsUseCameraScannerJavaLangObjectNull = (viewModelSettingsUseCameraScanner) != (null);
                if (viewModelSettingsUseCameraScannerJavaLangObjectNull) {




                    // The primitive is autoboxed to Boolean here. A later pass reads it back
                    // through safeUnbox, which turns a null value into false.
                    viewModelSettingsUseCameraScanner.setValue(((boolean) (settingsUseCameraScannerandroidCheckedAttrChanged)));
                }
            }
        }
    };
    /**
     * Two-way checked binding for the external scanner switch, writing to
     * settingsUseExternalScanner (slot 4, flag 0x10).
     */
    private  InverseBindingListener settingsUseExternalScannerandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsUseExternalScanner.getValue()
            boolean settingsUseExternalScannerandroidCheckedAttrChanged = settingsUseExternalScanner.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsUseExternalScanner != null
            boolean viewModelSettingsUseExternalScannerJavaLangObjectNull = false;
            // viewModel
            com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsUseExternalScanner
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsUseExternalScanner = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSettingsUseExternalScanner = viewModel.getSettingsUseExternalScanner();

                viewModelSettingsUseExternalScannerJavaLangObjectNull = (viewModelSettingsUseExternalScanner) != (null);
                if (viewModelSettingsUseExternalScannerJavaLangObjectNull) {




                    // Storing the new state also changes the sensitivity layout's visibility on
                    // the next pass, because flag 0x10 selects both updates in executeBindings.
                    viewModelSettingsUseExternalScanner.setValue(((boolean) (settingsUseExternalScannerandroidCheckedAttrChanged)));
                }
            }
        }
    };
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // click callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback39;
    /**
     * There is one click wrapper per clickable view. The number given at construction is the
     * source id that _internalCallbackOnClick switches on: mCallback34 is id 1, and so on up to
     * mCallback40, which is id 7.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback35;
    @Nullable
    private final android.view.View.OnClickListener mCallback36;
    @Nullable
    private final android.view.View.OnClickListener mCallback37;
    @Nullable
    private final android.view.View.OnClickListener mCallback40;
    @Nullable
    private final android.view.View.OnClickListener mCallback38;
    @Nullable
    private final android.view.View.OnClickListener mCallback34;

    /**
     * Public entry point. mapBindings walks root and collects 13 views into an array, including
     * the two id-only views from sViewsWithIds, then hands that array to the private constructor.
     */
    public AdminFragmentCommonDevicesSettingsBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private AdminFragmentCommonDevicesSettingsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the number of observer slots, matching cases 0 to 7 in onFieldChange and the slot
        // numbers passed to updateLiveDataRegistration. The view arguments follow the superclass
        // parameter order, not index order; for example, bindings[12] (dmstSettingsScanner) comes
        // second.
        super(bindingComponent, root, 8
            , (com.galnodex.datamobile.trade.common.elements.DMSubtitleView) bindings[1]
            , (com.galnodex.datamobile.trade.common.elements.DMSubtitleView) bindings[12]
            , (android.support.design.widget.TextInputLayout) bindings[3]
            , (android.support.design.widget.TextInputEditText) bindings[4]
            , (android.support.design.widget.TextInputLayout) bindings[9]
            , (android.support.design.widget.TextInputEditText) bindings[10]
            , (android.support.design.widget.TextInputLayout) bindings[11]
            , (android.support.design.widget.TextInputEditText) bindings[2]
            , (android.support.design.widget.TextInputLayout) bindings[6]
            , (android.support.design.widget.TextInputEditText) bindings[7]
            , (android.widget.Switch) bindings[5]
            , (android.widget.Switch) bindings[8]
            );
        // Clearing each bound view's tag removes the layout marker that mapBindings used to locate
        // it. The two id-only views are not touched.
        this.dmstSettingsKKMSettings.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.settingsChangeScanKey.setTag(null);
        this.settingsChangeScanKeyET.setTag(null);
        this.settingsExternalScannerSensitivity.setTag(null);
        this.settingsExternalScannerSensitivityET.setTag(null);
        this.settingsScannerVendorET.setTag(null);
        this.settingsTypeSoftScannerButton.setTag(null);
        this.settingsTypeSoftScannerButtonET.setTag(null);
        this.settingsUseCameraScanner.setTag(null);
        this.settingsUseExternalScanner.setTag(null);
        // Associates this binding with the root view so the binding can be found from that view
        // later.
        setRootTag(root);
        // listeners
        mCallback39 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 6);
        mCallback35 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 2);
        mCallback36 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 3);
        mCallback37 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 4);
        mCallback40 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 7);
        mCallback38 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 5);
        // All seven wrappers exist before invalidateAll requests the first pass, which attaches
        // them to their views under flag 0x200.
        mCallback34 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 1);
        // Starts the first binding pass with only flag 0x200 set. Every section mask in
        // executeBindings contains 0x200, so that pass reads all eight LiveData values and also
        // wires the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, and still loses nothing: each LiveData section mask
                // (0x301 through 0x380) contains 0x200, so the one bit reruns every section.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial-binding bit, means executeBindings still has
            // work. A mask cleared by a finished pass means the views are current.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 6 (viewModel) is accepted. Any other id returns false, which tells the
     * caller this layout has no such variable. A non-null object of another type passed for id 6
     * fails the cast with ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6 is the binding id of viewModel
        if (6 == variableId) {
            setViewModel((com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 0x100 alone reruns every LiveData section, since each mask from 0x301 to 0x380
            // includes it. That re-registers the observers on the new view model's LiveData
            // objects, or on null when the view model is cleared.
            mDirtyFlags |= 0x100L;
        }
        // Tells anyone observing this binding's viewModel property, which has binding id 6, that
        // it changed.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * localFieldId is the observer slot in which executeBindings registered a LiveData. Each case
     * sets that slot's own dirty bit; for example, a change in slot 3 sets 0x8, so only the
     * sensitivity text is rewritten. Unknown slots return false and cause no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSettingsChangeScanKey((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSettingsUseCameraScanner((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelIsAdmin((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelSettingsExternalScannerSensitivity((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelSettingsUseExternalScanner((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelSettingsScannerVendorVisibility((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelSettingsScannerVendor((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelSettingsTypeSoftScanner((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is the id under which LiveData changes arrive, meaning the whole value changed.
     * Any other id is ignored and returns false, so no rebind follows.
     */
    private boolean onChangeViewModelSettingsChangeScanKey(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelSettingsChangeScanKey, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 later refreshes both the camera switch's checked state and the soft scanner button
     * layout's visibility.
     */
    private boolean onChangeViewModelSettingsUseCameraScanner(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsUseCameraScanner, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 only re-evaluates whether the camera scanner switch is enabled.
     */
    private boolean onChangeViewModelIsAdmin(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsAdmin, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 rewrites only the sensitivity text field.
     */
    private boolean onChangeViewModelSettingsExternalScannerSensitivity(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelSettingsExternalScannerSensitivity, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 updates the external scanner switch and the sensitivity layout's visibility
     * together.
     */
    private boolean onChangeViewModelSettingsUseExternalScanner(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsUseExternalScanner, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 toggles the visibility of the change-scan-key layout and its text field, not of the
     * vendor field.
     */
    private boolean onChangeViewModelSettingsScannerVendorVisibility(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsScannerVendorVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 rewrites only the vendor text field.
     */
    private boolean onChangeViewModelSettingsScannerVendor(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelSettingsScannerVendor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 rewrites only the soft scanner button text field.
     */
    private boolean onChangeViewModelSettingsTypeSoftScanner(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelSettingsTypeSoftScanner, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in two phases. First it reads each LiveData whose own bit, the view model bit 0x100 or
     * the initial bit 0x200 is set, and re-registers its observer. Then it writes the values into
     * the views under the same masks. For example, with dirtyFlags 0x10 only the external-scanner
     * section runs: a true value makes the sensitivity layout VISIBLE and checks the switch.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the mask under the lock means a change that lands while the views
        // are being written sets fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults hold when the view model or a LiveData is null: null text and false
        // booleans. They become GONE visibility, unchecked switches and a disabled camera switch.
        java.lang.String viewModelSettingsChangeScanKeyGetValue = null;
        boolean viewModelSettingsUseCameraScannerGetValue = false;
        boolean viewModelIsAdminGetValue = false;
        java.lang.String viewModelSettingsExternalScannerSensitivityGetValue = null;
        boolean viewModelSettingsUseExternalScannerGetValue = false;
        int viewModelSettingsScannerVendorVisibilityGetValueViewGONEViewVISIBLE = 0;
        boolean viewModelSettingsScannerVendorVisibilityGetValue = false;
        com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;
        java.lang.String viewModelSettingsScannerVendorGetValue = null;
        java.lang.String viewModelSettingsTypeSoftScannerGetValue = null;
        int viewModelSettingsUseCameraScannerGetValueViewGONEViewVISIBLE = 0;
        int viewModelSettingsUseExternalScannerGetValueViewGONEViewVISIBLE = 0;

        // 0x3ff covers the eight LiveData bits plus the view model and initial bits, so the read
        // phase is skipped when none of them is set.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // 0x301 is this LiveData's bit 0x1 plus 0x100 and 0x200. Each section below follows
            // the same pattern with its own bit.
            if ((dirtyFlags & 0x301L) != 0) {

                    // read viewModel.settingsChangeScanKey
                    MutableLiveData<String> viewModelSettingsChangeScanKey = (viewModel != null) ? viewModel.getSettingsChangeScanKey() : null;
                    // Registration runs even when the LiveData is null, so slot 0 drops its
                    // observer on the old object when the view model is removed or swapped.
                    updateLiveDataRegistration(0, viewModelSettingsChangeScanKey);


                    if (viewModelSettingsChangeScanKey != null) {
                        // read viewModel.settingsChangeScanKey.getValue()
                        viewModelSettingsChangeScanKeyGetValue = viewModelSettingsChangeScanKey.getValue();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {

                    // read viewModel.settingsUseCameraScanner
                    MutableLiveData<Boolean> viewModelSettingsUseCameraScanner = (viewModel != null) ? viewModel.getSettingsUseCameraScanner() : null;
                    updateLiveDataRegistration(1, viewModelSettingsUseCameraScanner);


                    // safeUnbox maps a null Boolean to false, so an unset LiveData leaves the
                    // switch unchecked and the soft scanner button layout GONE.
                    if (viewModelSettingsUseCameraScanner != null) {
                        // read viewModel.settingsUseCameraScanner.getValue()
                        viewModelSettingsUseCameraScannerGetValue = ViewDataBinding.safeUnbox(viewModelSettingsUseCameraScanner.getValue());
                    }


                    if((dirtyFlags & 0x302L) != 0) {
                        if(viewModelSettingsUseCameraScannerGetValue) {
                                dirtyFlags |= 0x8000L;
                        }
                        else {
                                dirtyFlags |= 0x4000L;
                        }
                    }


                    // read viewModelSettingsUseCameraScanner.getValue() ? View.VISIBLE : View.GONE
                    viewModelSettingsUseCameraScannerGetValueViewGONEViewVISIBLE = ((viewModelSettingsUseCameraScannerGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // isAdmin is read through viewModel.isAdmin() rather than a get-prefixed getter. Its
            // value only feeds setEnabled on the camera switch.
            if ((dirtyFlags & 0x304L) != 0) {

                    // read viewModel.isAdmin
                    MutableLiveData<Boolean> viewModelIsAdmin = (viewModel != null) ? viewModel.isAdmin() : null;
                    updateLiveDataRegistration(2, viewModelIsAdmin);


                    if (viewModelIsAdmin != null) {
                        // read viewModel.isAdmin.getValue()
                        viewModelIsAdminGetValue = ViewDataBinding.safeUnbox(viewModelIsAdmin.getValue());
                    }
            }
            if ((dirtyFlags & 0x308L) != 0) {

                    // read viewModel.settingsExternalScannerSensitivity
                    MutableLiveData<String> viewModelSettingsExternalScannerSensitivity = (viewModel != null) ? viewModel.getSettingsExternalScannerSensitivity() : null;
                    updateLiveDataRegistration(3, viewModelSettingsExternalScannerSensitivity);


                    if (viewModelSettingsExternalScannerSensitivity != null) {
                        // read viewModel.settingsExternalScannerSensitivity.getValue()
                        viewModelSettingsExternalScannerSensitivityGetValue = viewModelSettingsExternalScannerSensitivity.getValue();
                    }
            }
            // The same value both checks the external switch and chooses the sensitivity layout's
            // visibility, so the two never disagree after a pass.
            if ((dirtyFlags & 0x310L) != 0) {

                    // read viewModel.settingsUseExternalScanner
                    MutableLiveData<Boolean> viewModelSettingsUseExternalScanner = (viewModel != null) ? viewModel.getSettingsUseExternalScanner() : null;
                    updateLiveDataRegistration(4, viewModelSettingsUseExternalScanner);


                    if (viewModelSettingsUseExternalScanner != null) {
                        // read viewModel.settingsUseExternalScanner.getValue()
                        viewModelSettingsUseExternalScannerGetValue = ViewDataBinding.safeUnbox(viewModelSettingsUseExternalScanner.getValue());
                    }


                    if((dirtyFlags & 0x310L) != 0) {
                        if(viewModelSettingsUseExternalScannerGetValue) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }


                    // read viewModelSettingsUseExternalScanner.getValue() ? View.VISIBLE : View.GONE
                    viewModelSettingsUseExternalScannerGetValueViewGONEViewVISIBLE = ((viewModelSettingsUseExternalScannerGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // True becomes VISIBLE and false becomes GONE; for example, false hides the
            // change-scan-key layout and its field.
            if ((dirtyFlags & 0x320L) != 0) {

                    // read viewModel.settingsScannerVendorVisibility
                    MutableLiveData<Boolean> viewModelSettingsScannerVendorVisibility = (viewModel != null) ? viewModel.getSettingsScannerVendorVisibility() : null;
                    updateLiveDataRegistration(5, viewModelSettingsScannerVendorVisibility);


                    if (viewModelSettingsScannerVendorVisibility != null) {
                        // read viewModel.settingsScannerVendorVisibility.getValue()
                        viewModelSettingsScannerVendorVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelSettingsScannerVendorVisibility.getValue());
                    }


                    if((dirtyFlags & 0x320L) != 0) {
                        if(viewModelSettingsScannerVendorVisibilityGetValue) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }


                    // read viewModelSettingsScannerVendorVisibility.getValue() ? View.VISIBLE : View.GONE
                    viewModelSettingsScannerVendorVisibilityGetValueViewGONEViewVISIBLE = ((viewModelSettingsScannerVendorVisibilityGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x340L) != 0) {

                    // read viewModel.settingsScannerVendor
                    MutableLiveData<String> viewModelSettingsScannerVendor = (viewModel != null) ? viewModel.getSettingsScannerVendor() : null;
                    updateLiveDataRegistration(6, viewModelSettingsScannerVendor);


                    if (viewModelSettingsScannerVendor != null) {
                        // read viewModel.settingsScannerVendor.getValue()
                        viewModelSettingsScannerVendorGetValue = viewModelSettingsScannerVendor.getValue();
                    }
            }
            // The soft scanner type is plain text with no visibility of its own. The camera switch
            // section controls whether its layout shows.
            if ((dirtyFlags & 0x380L) != 0) {

                    // read viewModel.settingsTypeSoftScanner
                    MutableLiveData<String> viewModelSettingsTypeSoftScanner = (viewModel != null) ? viewModel.getSettingsTypeSoftScanner() : null;
                    updateLiveDataRegistration(7, viewModelSettingsTypeSoftScanner);


                    if (viewModelSettingsTypeSoftScanner != null) {
                        // read viewModel.settingsTypeSoftScanner.getValue()
                        viewModelSettingsTypeSoftScannerGetValue = viewModelSettingsTypeSoftScanner.getValue();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x200L) != 0) {

            // Listeners are attached only on the initial pass (bit 0x200). The wrappers and
            // inverse listeners last as long as the binding and read mViewModel when they fire, so
            // a new view model needs no re-attachment.
            this.dmstSettingsKKMSettings.setOnClickListener(mCallback34);
            this.settingsChangeScanKeyET.setOnClickListener(mCallback36);
            // Only the inverse listener is non-null, so each text edit calls
            // settingsChangeScanKeyETandroidTextAttrChanged and nothing else.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsChangeScanKeyET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsChangeScanKeyETandroidTextAttrChanged);
            this.settingsExternalScannerSensitivityET.setOnClickListener(mCallback40);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsExternalScannerSensitivityET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsExternalScannerSensitivityETandroidTextAttrChanged);
            this.settingsScannerVendorET.setOnClickListener(mCallback35);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsScannerVendorET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsScannerVendorETandroidTextAttrChanged);
            this.settingsTypeSoftScannerButtonET.setOnClickListener(mCallback38);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsTypeSoftScannerButtonET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsTypeSoftScannerButtonETandroidTextAttrChanged);
            // Each switch gets both a click callback, which calls a view model method, and a
            // checked-change listener, which writes the new state into LiveData. A user tap
            // triggers both.
            this.settingsUseCameraScanner.setOnClickListener(mCallback37);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsUseCameraScanner, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsUseCameraScannerandroidCheckedAttrChanged);
            this.settingsUseExternalScanner.setOnClickListener(mCallback39);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsUseExternalScanner, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsUseExternalScannerandroidCheckedAttrChanged);
        }
        // Vendor visibility drives the scan-key layout and field, so hiding it hides both
        // together.
        if ((dirtyFlags & 0x320L) != 0) {

            this.settingsChangeScanKey.setVisibility(viewModelSettingsScannerVendorVisibilityGetValueViewGONEViewVISIBLE);
            this.settingsChangeScanKeyET.setVisibility(viewModelSettingsScannerVendorVisibilityGetValueViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            // Runs when settingsChangeScanKey changes, including after the field's own inverse
            // listener stored the text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsChangeScanKeyET, viewModelSettingsChangeScanKeyGetValue);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            this.settingsExternalScannerSensitivity.setVisibility(viewModelSettingsUseExternalScannerGetValueViewGONEViewVISIBLE);
            // The checked state comes from the same unboxed value that set the sensitivity
            // layout's visibility just above.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsUseExternalScanner, viewModelSettingsUseExternalScannerGetValue);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsExternalScannerSensitivityET, viewModelSettingsExternalScannerSensitivityGetValue);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsScannerVendorET, viewModelSettingsScannerVendorGetValue);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            this.settingsTypeSoftScannerButton.setVisibility(viewModelSettingsUseCameraScannerGetValueViewGONEViewVISIBLE);
            // The camera switch state and the soft scanner button layout's visibility share one
            // value, so turning the switch off hides that layout.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsUseCameraScanner, viewModelSettingsUseCameraScannerGetValue);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsTypeSoftScannerButtonET, viewModelSettingsTypeSoftScannerGetValue);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            // The camera switch is disabled whenever isAdmin is false, null or unavailable.
            this.settingsUseCameraScanner.setEnabled(viewModelIsAdminGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        switch(sourceId) {
            // Each case reads mViewModel at click time and does nothing if it is null, so clicks
            // before setViewModel are ignored. Id 1 comes from mCallback34 on
            // dmstSettingsKKMSettings and leads to onKKMSettingsClick.
            case 1: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onKKMSettingsClick();
                }
                break;
            }
            // Id 2 comes from mCallback35 on the vendor text field.
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onScannerVendorClick();
                }
                break;
            }
            // Id 3 comes from mCallback36 on the change-scan-key text field.
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onChangeScanClick();
                }
                break;
            }
            // Id 4 comes from mCallback37 on the camera switch. The switch's checked-change
            // listener writes settingsUseCameraScanner separately.
            case 4: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onUseCameraScannerClick();
                }
                break;
            }
            // Id 5 comes from mCallback38 on the soft scanner button text field.
            case 5: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onTypeSoftScannerClick();
                }
                break;
            }
            // Id 6 comes from mCallback39 on the external scanner switch. Its checked-change
            // listener updates settingsUseExternalScanner separately.
            case 6: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onUseExternalScannerClick();
                }
                break;
            }
            // Id 7 comes from mCallback40 on the external scanner sensitivity text field.
            case 7: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonDeviceSettingsViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onExternalScannerSensitivityClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.settingsChangeScanKey
        flag 1 (0x2L): viewModel.settingsUseCameraScanner
        flag 2 (0x4L): viewModel.isAdmin
        flag 3 (0x8L): viewModel.settingsExternalScannerSensitivity
        flag 4 (0x10L): viewModel.settingsUseExternalScanner
        flag 5 (0x20L): viewModel.settingsScannerVendorVisibility
        flag 6 (0x40L): viewModel.settingsScannerVendor
        flag 7 (0x80L): viewModel.settingsTypeSoftScanner
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): initial binding
        flag 10 (0x400L): viewModelSettingsScannerVendorVisibilityGetValueViewGONEViewVISIBLE
        flag 11 (0x800L): viewModelSettingsScannerVendorVisibilityGetValueViewGONEViewVISIBLE
        flag 12 (0x1000L): viewModelSettingsUseExternalScannerGetValueViewGONEViewVISIBLE
        flag 13 (0x2000L): viewModelSettingsUseExternalScannerGetValueViewGONEViewVISIBLE
        flag 14 (0x4000L): viewModelSettingsUseCameraScannerGetValueViewGONEViewVISIBLE
        flag 15 (0x8000L): viewModelSettingsUseCameraScannerGetValueViewGONEViewVISIBLE
    flag mapping end*/
}
