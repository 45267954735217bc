/*
 * Binds an admin "other settings" form to its view model in both directions, using Android Data
 * Binding with LiveData. Nine LiveData values are observed. A change to any of them, or a new view
 * model, sets a bit in mDirtyFlags and asks for a rebind. executeBindings then reads only the
 * dirty values and pushes them into the widgets. Edits in the text fields and switches flow back
 * through the inverse listeners into the same LiveData, and clicks reach view-model handlers
 * through numbered OnClickListener wrappers that funnel into _internalCallbackOnClick. mViewModel
 * may be null at any point; every path checks it and then does nothing.
 */
package com.galnodex.datamobile.trade.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonOtherSettingsViewModel;

/**
 * Implements the callback Listener so that each wrapper created in the constructor can call back
 * into _internalCallbackOnClick with its own source id, instead of needing one anonymous class per
 * view.
 */
public class AdminFragmentCommonOtherSettingsBindingImpl extends AdminFragmentCommonOtherSettingsBinding implements com.galnodex.datamobile.trade.generated.callback.OnClickListener.Listener {

    /**
     * No layouts are included in this form, so mapBindings gets a null include table.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no binding expression are found by id and placed at the given
     * slots of the bindings array; every other slot is filled by tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 13 and 14 are the two TextInputLayouts passed first and ninth to the super
        // constructor; they sit above the 0–12 range that mapBindings fills from tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.adminOtherSettingsSn, 13);
        sViewsWithIds.put(R.id.settingsArtsViewType, 14);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Text field at slot 12, kept here because it has no named field in the superclass; it shows
     * logDayAmount, writes edits back to it, and is enabled only for admins.
     */
    @NonNull
    private final android.support.design.widget.TextInputEditText mboundView12;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    /**
     * Field suffixes do not match the source ids the wrappers carry, so always match a field to
     * its handler by the id passed in the constructor, not by its name.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener mboundView12androidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs when mboundView12's text changes and copies the text into viewModel.logDayAmount;
        // if the view model or its LiveData is null the edit is dropped, and the widget and model
        // stay out of step until the next rebind.
        @Override
        public void onChange() {
            // Inverse of viewModel.logDayAmount.value
            //         is viewModel.logDayAmount.setValue((String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView12);
            // localize variables for thread safety
            // viewModel
            AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.logDayAmount
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelLogDayAmount = null;
            // viewModel.logDayAmount != null
            boolean viewModelLogDayAmountJavaLangObjectNull = false;

            // mViewModel is read once into a local so that a concurrent setViewModel cannot swap
            // it between the null check and the use.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // The LiveData is fetched fresh on each change rather than cached, so a view model
                // that replaces its LiveData still receives the edit.
                viewModelLogDayAmount = viewModel.getLogDayAmount();

                viewModelLogDayAmountJavaLangObjectNull = (viewModelLogDayAmount) != (null);
                if (viewModelLogDayAmountJavaLangObjectNull) {




                    // setValue, not postValue, is used, so the value is stored at once; LiveData
                    // requires setValue on the main thread, which holds because text-change
                    // callbacks arrive on the UI thread.
                    viewModelLogDayAmount.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsAdminOtherSettingsIsWriteLogandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Copies the isWriteLog switch state into viewModel.isWriteLog; the setValue then triggers
        // onFieldChange with id 7, which re-runs the 0x680 block and shows or hides the
        // log-day-amount layout.
        @Override
        public void onChange() {
            // Inverse of viewModel.isWriteLog.value
            //         is viewModel.isWriteLog.setValue((Boolean) callbackArg_0)
            boolean callbackArg_0 = com.galnodex.datamobile.trade.databinding.AdminFragmentCommonOtherSettingsBindingImpl.this.settingsAdminOtherSettingsIsWriteLog.isChecked();
            // localize variables for thread safety
            // viewModel.isWriteLog
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsWriteLog = null;
            // viewModel
            AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.isWriteLog != null
            boolean viewModelIsWriteLogJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // isWriteLog() returns the LiveData itself, not a Boolean, despite its name; the
                // boolean read from isChecked is boxed on setValue.
                viewModelIsWriteLog = viewModel.isWriteLog();

                viewModelIsWriteLogJavaLangObjectNull = (viewModelIsWriteLog) != (null);
                if (viewModelIsWriteLogJavaLangObjectNull) {




                    // Writing the same value the widget already shows still dirties flag 0x80, so
                    // a toggle causes one extra rebind that sets the switch to the state it
                    // already has.
                    viewModelIsWriteLog.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsAdminOtherSettingsNoSleepandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Mirrors the no-sleep switch into its LiveData; the same switch also carries click source
        // 6, so one tap both stores the new state here and calls onNoSleepClick.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAdminOtherSettingsNoSleep.value
            //         is viewModel.settingsAdminOtherSettingsNoSleep.setValue((Boolean) callbackArg_0)
            boolean callbackArg_0 = com.galnodex.datamobile.trade.databinding.AdminFragmentCommonOtherSettingsBindingImpl.this.settingsAdminOtherSettingsNoSleep.isChecked();
            // localize variables for thread safety
            // viewModel
            AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsAdminOtherSettingsNoSleep
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAdminOtherSettingsNoSleep = null;
            // viewModel.settingsAdminOtherSettingsNoSleep != null
            boolean viewModelSettingsAdminOtherSettingsNoSleepJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // A null view model or null LiveData ends the handler silently, leaving the switch
                // state unsaved.
                viewModelSettingsAdminOtherSettingsNoSleep = viewModel.getSettingsAdminOtherSettingsNoSleep();

                viewModelSettingsAdminOtherSettingsNoSleepJavaLangObjectNull = (viewModelSettingsAdminOtherSettingsNoSleep) != (null);
                if (viewModelSettingsAdminOtherSettingsNoSleepJavaLangObjectNull) {




                    viewModelSettingsAdminOtherSettingsNoSleep.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsAdminOtherSettingsUseDemoDBandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Mirrors the use-demo-DB switch into its LiveData; the same tap also fires click source
        // 7, onUseDemoDBClick.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsAdminOtherSettingsUseDemoDB.value
            //         is viewModel.settingsAdminOtherSettingsUseDemoDB.setValue((Boolean) callbackArg_0)
            boolean callbackArg_0 = com.galnodex.datamobile.trade.databinding.AdminFragmentCommonOtherSettingsBindingImpl.this.settingsAdminOtherSettingsUseDemoDB.isChecked();
            // localize variables for thread safety
            // viewModel.settingsAdminOtherSettingsUseDemoDB != null
            boolean viewModelSettingsAdminOtherSettingsUseDemoDBJavaLangObjectNull = false;
            // viewModel
            AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsAdminOtherSettingsUseDemoDB
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAdminOtherSettingsUseDemoDB = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // Re-fetched per change, so the value lands in whichever LiveData the view model
                // exposes at that moment.
                viewModelSettingsAdminOtherSettingsUseDemoDB = viewModel.getSettingsAdminOtherSettingsUseDemoDB();

                viewModelSettingsAdminOtherSettingsUseDemoDBJavaLangObjectNull = (viewModelSettingsAdminOtherSettingsUseDemoDB) != (null);
                if (viewModelSettingsAdminOtherSettingsUseDemoDBJavaLangObjectNull) {



                    viewModelSettingsAdminOtherSettingsUseDemoDB.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsArtsViewTypeETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Copies settingsArtsViewTypeET's text into settingsArtsViewType; getTextString returns
        // the text as a String, so an empty field stores an empty string rather than null.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsArtsViewType.value
            //         is viewModel.settingsArtsViewType.setValue((String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsArtsViewTypeET);
            // localize variables for thread safety
            // viewModel
            AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsArtsViewType
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsArtsViewType = null;
            // viewModel.settingsArtsViewType != null
            boolean viewModelSettingsArtsViewTypeJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // Same two null guards as the other inverse handlers; without either one the text
                // change is ignored.
                viewModelSettingsArtsViewType = viewModel.getSettingsArtsViewType();

                viewModelSettingsArtsViewTypeJavaLangObjectNull = (viewModelSettingsArtsViewType) != (null);
                if (viewModelSettingsArtsViewTypeJavaLangObjectNull) {




                    viewModelSettingsArtsViewType.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsOtherDelayTrackGPSETandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        // Copies the GPS-delay text into its LiveData as a String; no parsing or range check
        // happens here, so any text the field accepts reaches the view model.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsOtherDelayTrackGPS.value
            //         is viewModel.settingsOtherDelayTrackGPS.setValue((String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(settingsOtherDelayTrackGPSET);
            // localize variables for thread safety
            // viewModel.settingsOtherDelayTrackGPS != null
            boolean viewModelSettingsOtherDelayTrackGPSJavaLangObjectNull = false;
            // viewModel.settingsOtherDelayTrackGPS
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsOtherDelayTrackGPS = null;
            // viewModel
            AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // A null LiveData here is not an error; the edit is just not stored.
                viewModelSettingsOtherDelayTrackGPS = viewModel.getSettingsOtherDelayTrackGPS();

                viewModelSettingsOtherDelayTrackGPSJavaLangObjectNull = (viewModelSettingsOtherDelayTrackGPS) != (null);
                if (viewModelSettingsOtherDelayTrackGPSJavaLangObjectNull) {


                    viewModelSettingsOtherDelayTrackGPS.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private android.databinding.InverseBindingListener settingsOtherUseGPSTrackandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Mirrors the GPS-track switch into its LiveData; the resulting rebind of the 0x700 block
        // toggles the visibility of the GPS-delay layout.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsOtherUseGPSTrack.value
            //         is viewModel.settingsOtherUseGPSTrack.setValue((Boolean) callbackArg_0)
            boolean callbackArg_0 = com.galnodex.datamobile.trade.databinding.AdminFragmentCommonOtherSettingsBindingImpl.this.settingsOtherUseGPSTrack.isChecked();
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsOtherUseGPSTrack != null
            boolean viewModelSettingsOtherUseGPSTrackJavaLangObjectNull = false;
            // viewModel.settingsOtherUseGPSTrack
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsOtherUseGPSTrack = null;
            // viewModel
            AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // Stored through setValue, so the visibility change in executeBindings follows the
                // switch as soon as the pending rebind runs.
                viewModelSettingsOtherUseGPSTrack = viewModel.getSettingsOtherUseGPSTrack();

                viewModelSettingsOtherUseGPSTrackJavaLangObjectNull = (viewModelSettingsOtherUseGPSTrack) != (null);
                if (viewModelSettingsOtherUseGPSTrackJavaLangObjectNull) {


                    viewModelSettingsOtherUseGPSTrack.setValue(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    // End Inverse Binding Event Handlers

    public AdminFragmentCommonOtherSettingsBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree into a 15-slot array, slots 0–12 by tag and 13–14
        // from sViewsWithIds; the array order must match the casts in the private constructor
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private AdminFragmentCommonOtherSettingsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of observed local fields, matching onFieldChange cases 0 to 8 and
        // the registration slots passed to updateLiveDataRegistration; adding an observed LiveData
        // means raising it.
        super(bindingComponent, root, 9
            , (android.support.design.widget.TextInputLayout) bindings[13]
            , (android.support.design.widget.TextInputEditText) bindings[1]
            , (com.galnodex.datamobile.trade.common.elements.DMSubtitleView) bindings[2]
            , (com.galnodex.datamobile.trade.common.elements.DMSubtitleView) bindings[3]
            , (android.widget.Switch) bindings[10]
            , (android.support.design.widget.TextInputLayout) bindings[11]
            , (android.widget.Switch) bindings[8]
            , (android.widget.Switch) bindings[9]
            , (android.support.design.widget.TextInputLayout) bindings[14]
            , (android.support.design.widget.TextInputEditText) bindings[4]
            , (android.support.design.widget.TextInputLayout) bindings[6]
            , (android.support.design.widget.TextInputEditText) bindings[7]
            , (android.widget.Switch) bindings[5]
            );
        // Tags were used only to locate views during mapBindings; clearing them releases the tags
        // for other use and stops the views from being mapped again.
        this.adminOtherSettingsSnET.setTag(null);
        this.btnAdminOtherSettingsExportDB.setTag(null);
        this.btnAdminOtherSettingsImportDB.setTag(null);
        // The root LinearLayout at slot 0 is kept only so its tag can be cleared.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView12 = (android.support.design.widget.TextInputEditText) bindings[12];
        this.mboundView12.setTag(null);
        this.settingsAdminOtherSettingsIsWriteLog.setTag(null);
        this.settingsAdminOtherSettingsLogDayAmount.setTag(null);
        this.settingsAdminOtherSettingsNoSleep.setTag(null);
        this.settingsAdminOtherSettingsUseDemoDB.setTag(null);
        this.settingsArtsViewTypeET.setTag(null);
        this.settingsOtherDelayTrackGPS.setTag(null);
        this.settingsOtherDelayTrackGPSET.setTag(null);
        this.settingsOtherUseGPSTrack.setTag(null);
        // Links the root view to this binding so it can later be found from the view.
        setRootTag(root);
        // listeners
        mCallback4 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 3);
        // Each wrapper forwards its click to _internalCallbackOnClick with the given id, for
        // example mCallback10 carries 6, which calls onNoSleepClick; ids 1–9 each appear once.
        mCallback10 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 6);
        mCallback2 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 4);
        mCallback5 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 8);
        mCallback11 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 7);
        mCallback1 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 1);
        mCallback7 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 9);
        mCallback3 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 5);
        mCallback9 = new com.galnodex.datamobile.trade.generated.callback.OnClickListener(this, 2);
        // Replaces the all-ones start value of mDirtyFlags with 0x400 and schedules the first
        // pass, which installs the listeners and reads every value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 is the "bind everything" bit; it is inside every block mask in
                // executeBindings, such as 0x601 or 0x7ff, so a full pass refreshes every widget
                // and installs the listeners once.
                mDirtyFlags = 0x400L;
        }
        // The rebind runs later, not inside this call, so several invalidations before it runs
        // merge into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The read of mDirtyFlags is under the same lock the writers take, so a flag set by
            // another thread is seen; there are no child bindings to check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 6 is the variable id the layout uses for viewModel, the same id notifyPropertyChanged
        // reports in setViewModel; any other id returns false so the caller knows this binding did
        // not take the variable.
        if (6 == variableId) {
            setViewModel((AdminFragmentCommonOtherSettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable AdminFragmentCommonOtherSettingsViewModel ViewModel) {
        // Storing null is allowed; the next pass then passes null to each
        // updateLiveDataRegistration, dropping the old observers, and widgets get default values
        // (false, null text, hidden sections).
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x200 is in every block mask from 0x601 to 0x700, so a new view model makes all
            // nine LiveData values be read again and re-observed.
            mDirtyFlags |= 0x200L;
        }
        // Notifies observers of this binding that property 6 changed before the rebind is
        // requested.
        notifyPropertyChanged(6);
        // super.requestRebind is called directly, so the rebind is scheduled through the
        // superclass's own method.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot from updateLiveDataRegistration, and each case
        // maps one slot to one dirty bit: slot n sets bit 1 shifted left by n, for example slot 3
        // sets 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSettingsAdminOtherSettingsUseDemoDB((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelSettingsAdminOtherSettingsNoSleep((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelLogDayAmount((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelSettingsOtherDelayTrackGPS((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelIsAdmin((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelAdminOtherSettingsSn((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelSettingsArtsViewType((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelIsWriteLog((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModelSettingsOtherUseGPSTrack((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        // An unknown slot returns false, so no rebind is requested for it.
        return false;
    }
    private boolean onChangeViewModelSettingsAdminOtherSettingsUseDemoDB(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsAdminOtherSettingsUseDemoDB, int fieldId) {
        // Only a change reported with field id 0 marks the value dirty and returns true; true
        // tells the caller to schedule a rebind, any other id returns false and nothing is
        // redrawn.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsAdminOtherSettingsNoSleep(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsAdminOtherSettingsNoSleep, int fieldId) {
        // Sets 0x2, which selects the 0x602 block that re-reads the no-sleep flag and sets its
        // switch.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLogDayAmount(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelLogDayAmount, int fieldId) {
        // Sets 0x4; the next pass re-reads logDayAmount and rewrites mboundView12's text, even
        // when the change came from that field's own inverse listener.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsOtherDelayTrackGPS(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelSettingsOtherDelayTrackGPS, int fieldId) {
        // Sets 0x8, covered only by the 0x608 block, which updates the GPS-delay text and nothing
        // else.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsAdmin(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsAdmin, int fieldId) {
        // isAdmin has no widget of its own; its bit 0x10 drives the enabled state of six controls
        // through the 0x610 block.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAdminOtherSettingsSn(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelAdminOtherSettingsSn, int fieldId) {
        // Sets 0x20; the serial-number field is one-way, so this is the only route by which its
        // text changes from the model.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsArtsViewType(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelSettingsArtsViewType, int fieldId) {
        // Sets 0x40 for the arts-view-type text field.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsWriteLog(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelIsWriteLog, int fieldId) {
        // Sets 0x80, which updates both the switch state and the log-day-amount visibility in one
        // pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsOtherUseGPSTrack(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSettingsOtherUseGPSTrack, int fieldId) {
        // Sets 0x100, which updates both the GPS-track switch and the GPS-delay visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Works on a local snapshot of the dirty bits, so the pass sees one consistent set.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock means a change that arrives while this pass runs sets a
            // fresh bit and triggers another pass instead of being lost.
            mDirtyFlags = 0;
        }
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAdminOtherSettingsUseDemoDB = null;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelAdminOtherSettingsSn = null;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsArtsViewType = null;
        boolean viewModelIsWriteLog = false;
        boolean viewModelSettingsOtherUseGPSTrackGetValue = false;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsOtherUseGPSTrack = null;
        java.lang.String viewModelSettingsOtherDelayTrackGPSGetValue = null;
        boolean viewModelSettingsAdminOtherSettingsUseDemoDBGetValue = false;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelLogDayAmount = null;
        java.lang.String viewModelLogDayAmountGetValue = null;
        boolean viewModelIsAdmin = false;
        com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;
        boolean viewModelSettingsAdminOtherSettingsNoSleepGetValue = false;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSettingsOtherDelayTrackGPS = null;
        int viewModelSettingsOtherUseGPSTrackInt0SettingsOtherDelayTrackGPSAndroidInt8 = 0;
        java.lang.String viewModelSettingsArtsViewTypeGetValue = null;
        int viewModelIsWriteLogViewModelInt0SettingsAdminOtherSettingsLogDayAmountAndroidInt8 = 0;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSettingsAdminOtherSettingsNoSleep = null;
        java.lang.String viewModelAdminOtherSettingsSnGetValue = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsAdmin1 = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelIsWriteLog1 = null;

        // 0x7ff covers bits 0 to 10; if none is set no value is read and every local keeps its
        // default, though all later blocks would also be skipped.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Each block mask is the value's own bit plus 0x200 and 0x400; e.g. dirtyFlags 0x1
            // gives 0x1 & 0x601 = 0x1, so only this block runs and only the demo-DB switch is
            // reset.
            if ((dirtyFlags & 0x601L) != 0) {

                    // read viewModel.settingsAdminOtherSettingsUseDemoDB
                    viewModelSettingsAdminOtherSettingsUseDemoDB = (viewModel != null) ? viewModel.getSettingsAdminOtherSettingsUseDemoDB() : null;

                    // Registers an observer on the current LiveData in slot 0, replacing any
                    // earlier one; passing null drops the observation, so a null view model stops
                    // updates.
                    updateLiveDataRegistration(0, viewModelSettingsAdminOtherSettingsUseDemoDB);


                    // safeUnbox turns a null Boolean into false, so an unset LiveData shows the
                    // switch as off rather than throwing.
                    if (viewModelSettingsAdminOtherSettingsUseDemoDB != null) {
                        // read viewModel.settingsAdminOtherSettingsUseDemoDB.getValue()
                        viewModelSettingsAdminOtherSettingsUseDemoDBGetValue = android.databinding.ViewDataBinding.safeUnbox(viewModelSettingsAdminOtherSettingsUseDemoDB.getValue());
                    }
            }
            if ((dirtyFlags & 0x602L) != 0) {

                    // read viewModel.settingsAdminOtherSettingsNoSleep
                    viewModelSettingsAdminOtherSettingsNoSleep = (viewModel != null) ? viewModel.getSettingsAdminOtherSettingsNoSleep() : null;

                    updateLiveDataRegistration(1, viewModelSettingsAdminOtherSettingsNoSleep);


                    if (viewModelSettingsAdminOtherSettingsNoSleep != null) {
                        // read viewModel.settingsAdminOtherSettingsNoSleep.getValue()
                        viewModelSettingsAdminOtherSettingsNoSleepGetValue = android.databinding.ViewDataBinding.safeUnbox(viewModelSettingsAdminOtherSettingsNoSleep.getValue());
                    }
            }
            // logDayAmount is a String and is not unboxed; a null value reaches setText as null.
            if ((dirtyFlags & 0x604L) != 0) {

                    // read viewModel.logDayAmount
                    viewModelLogDayAmount = (viewModel != null) ? viewModel.getLogDayAmount() : null;

                    updateLiveDataRegistration(2, viewModelLogDayAmount);


                    if (viewModelLogDayAmount != null) {
                        // read viewModel.logDayAmount.getValue()
                        viewModelLogDayAmountGetValue = viewModelLogDayAmount.getValue();
                    }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                    // read viewModel.settingsOtherDelayTrackGPS
                    viewModelSettingsOtherDelayTrackGPS = (viewModel != null) ? viewModel.getSettingsOtherDelayTrackGPS() : null;

                    updateLiveDataRegistration(3, viewModelSettingsOtherDelayTrackGPS);


                    if (viewModelSettingsOtherDelayTrackGPS != null) {
                        // read viewModel.settingsOtherDelayTrackGPS.getValue()
                        viewModelSettingsOtherDelayTrackGPSGetValue = viewModelSettingsOtherDelayTrackGPS.getValue();
                    }
            }
            // viewModelIsAdmin stays false when the view model or its LiveData is null, which
            // disables the six admin-gated controls below.
            if ((dirtyFlags & 0x610L) != 0) {

                    // read viewModel.isAdmin
                    viewModelIsAdmin1 = (viewModel != null) ? viewModel.isAdmin() : null;

                    updateLiveDataRegistration(4, viewModelIsAdmin1);


                    if (viewModelIsAdmin1 != null) {
                        // read viewModel.isAdmin.getValue()
                        viewModelIsAdmin = android.databinding.ViewDataBinding.safeUnbox(viewModelIsAdmin1.getValue());
                    }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                    // read viewModel.adminOtherSettingsSn
                    viewModelAdminOtherSettingsSn = (viewModel != null) ? viewModel.getAdminOtherSettingsSn() : null;

                    updateLiveDataRegistration(5, viewModelAdminOtherSettingsSn);


                    if (viewModelAdminOtherSettingsSn != null) {
                        // read viewModel.adminOtherSettingsSn.getValue()
                        viewModelAdminOtherSettingsSnGetValue = viewModelAdminOtherSettingsSn.getValue();
                    }
            }
            if ((dirtyFlags & 0x640L) != 0) {

                    // read viewModel.settingsArtsViewType
                    viewModelSettingsArtsViewType = (viewModel != null) ? viewModel.getSettingsArtsViewType() : null;

                    updateLiveDataRegistration(6, viewModelSettingsArtsViewType);


                    if (viewModelSettingsArtsViewType != null) {
                        // read viewModel.settingsArtsViewType.getValue()
                        viewModelSettingsArtsViewTypeGetValue = viewModelSettingsArtsViewType.getValue();
                    }
            }
            // This block also derives the log-day-amount visibility from the same value, so switch
            // and section never go out of step within one pass.
            if ((dirtyFlags & 0x680L) != 0) {

                    // read viewModel.isWriteLog
                    viewModelIsWriteLog1 = (viewModel != null) ? viewModel.isWriteLog() : null;

                    updateLiveDataRegistration(7, viewModelIsWriteLog1);


                    if (viewModelIsWriteLog1 != null) {
                        // read viewModel.isWriteLog.getValue()
                        viewModelIsWriteLog = android.databinding.ViewDataBinding.safeUnbox(viewModelIsWriteLog1.getValue());
                    }

                // The branch bits 0x4000 and 0x2000 are set only on the local copy, which is
                // discarded at the end of this method.
                if((dirtyFlags & 0x680L) != 0) {
                    if(viewModelIsWriteLog) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read viewModel.isWriteLog.getValue() ? 0 : 8
                    viewModelIsWriteLogViewModelInt0SettingsAdminOtherSettingsLogDayAmountAndroidInt8 = ((viewModelIsWriteLog) ? (0) : (8));
            }
            // Same pattern as isWriteLog: true gives 0 (View.VISIBLE) and false gives 8
            // (View.GONE) for the GPS-delay section, with a null value treated as false.
            if ((dirtyFlags & 0x700L) != 0) {

                    // read viewModel.settingsOtherUseGPSTrack
                    viewModelSettingsOtherUseGPSTrack = (viewModel != null) ? viewModel.getSettingsOtherUseGPSTrack() : null;

                    updateLiveDataRegistration(8, viewModelSettingsOtherUseGPSTrack);


                    if (viewModelSettingsOtherUseGPSTrack != null) {
                        // read viewModel.settingsOtherUseGPSTrack.getValue()
                        viewModelSettingsOtherUseGPSTrackGetValue = android.databinding.ViewDataBinding.safeUnbox(viewModelSettingsOtherUseGPSTrack.getValue());
                    }

                if((dirtyFlags & 0x700L) != 0) {
                    if(viewModelSettingsOtherUseGPSTrackGetValue) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read viewModel.settingsOtherUseGPSTrack.getValue() ? 0 : 8
                    viewModelSettingsOtherUseGPSTrackInt0SettingsOtherDelayTrackGPSAndroidInt8 = ((viewModelSettingsOtherUseGPSTrackGetValue) ? (0) : (8));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x620L) != 0) {

            // Only text is set here; the serial-number field gets no text watcher, so user edits
            // there never reach adminOtherSettingsSn.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.adminOtherSettingsSnET, viewModelAdminOtherSettingsSnGetValue);
        }
        // Runs only on the full pass; listeners are installed once and kept across later partial
        // rebinds, so no watcher is added twice.
        if ((dirtyFlags & 0x400L) != 0) {

            // Export and import buttons get click handlers only, with no enabled binding, so they
            // react whether or not the user is admin.
            this.btnAdminOtherSettingsExportDB.setOnClickListener(this.mCallback1);
            this.btnAdminOtherSettingsImportDB.setOnClickListener(this.mCallback9);
            // The log-day-amount field has both a click handler (source 9) and a text watcher; the
            // three null arguments leave the before, on and after text hooks empty so only the
            // inverse listener fires.
            this.mboundView12.setOnClickListener(this.mCallback7);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView12, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView12androidTextAttrChanged);
            this.settingsAdminOtherSettingsIsWriteLog.setOnClickListener(this.mCallback5);
            // Each switch gets two listeners: a click handler that calls the view model's
            // on...Click method, and a checked-change hook that writes the new state back through
            // the inverse listener.
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsAdminOtherSettingsIsWriteLog, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsAdminOtherSettingsIsWriteLogandroidCheckedAttrChanged);
            this.settingsAdminOtherSettingsNoSleep.setOnClickListener(this.mCallback10);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsAdminOtherSettingsNoSleep, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsAdminOtherSettingsNoSleepandroidCheckedAttrChanged);
            this.settingsAdminOtherSettingsUseDemoDB.setOnClickListener(this.mCallback11);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsAdminOtherSettingsUseDemoDB, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsAdminOtherSettingsUseDemoDBandroidCheckedAttrChanged);
            this.settingsArtsViewTypeET.setOnClickListener(this.mCallback4);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsArtsViewTypeET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsArtsViewTypeETandroidTextAttrChanged);
            this.settingsOtherDelayTrackGPSET.setOnClickListener(this.mCallback3);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.settingsOtherDelayTrackGPSET, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, settingsOtherDelayTrackGPSETandroidTextAttrChanged);
            this.settingsOtherUseGPSTrack.setOnClickListener(this.mCallback2);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.settingsOtherUseGPSTrack, (android.databinding.adapters.CompoundButtonBindingAdapter.OnCheckedChanged)null, settingsOtherUseGPSTrackandroidCheckedAttrChanged);
        }
        // One admin flag enables or disables the six editable controls below; the serial-number
        // and arts-view-type fields and the two buttons are not gated by it.
        if ((dirtyFlags & 0x610L) != 0) {

            this.mboundView12.setEnabled(viewModelIsAdmin);
            this.settingsAdminOtherSettingsIsWriteLog.setEnabled(viewModelIsAdmin);
            this.settingsAdminOtherSettingsNoSleep.setEnabled(viewModelIsAdmin);
            this.settingsAdminOtherSettingsUseDemoDB.setEnabled(viewModelIsAdmin);
            this.settingsOtherDelayTrackGPSET.setEnabled(viewModelIsAdmin);
            this.settingsOtherUseGPSTrack.setEnabled(viewModelIsAdmin);
        }
        if ((dirtyFlags & 0x604L) != 0) {

            // Refreshes the log-day-amount field from the model; a rebind caused by the user's own
            // edit writes back the same text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView12, viewModelLogDayAmountGetValue);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsAdminOtherSettingsIsWriteLog, viewModelIsWriteLog);
            // Hides the whole log-day-amount layout while writing logs is off, so its value can
            // only be edited while the switch is on.
            this.settingsAdminOtherSettingsLogDayAmount.setVisibility(viewModelIsWriteLogViewModelInt0SettingsAdminOtherSettingsLogDayAmountAndroidInt8);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsAdminOtherSettingsNoSleep, viewModelSettingsAdminOtherSettingsNoSleepGetValue);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsAdminOtherSettingsUseDemoDB, viewModelSettingsAdminOtherSettingsUseDemoDBGetValue);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsArtsViewTypeET, viewModelSettingsArtsViewTypeGetValue);
        }
        if ((dirtyFlags & 0x700L) != 0) {

            // Visibility is set before the checked state; both come from the same read of the
            // GPS-track value.
            this.settingsOtherDelayTrackGPS.setVisibility(viewModelSettingsOtherUseGPSTrackInt0SettingsOtherDelayTrackGPSAndroidInt8);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.settingsOtherUseGPSTrack, viewModelSettingsOtherUseGPSTrackGetValue);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            // The GPS-delay text is written as held in the model; no conversion is done, so any
            // string stored by the inverse listener is shown back unchanged.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.settingsOtherDelayTrackGPSET, viewModelSettingsOtherDelayTrackGPSGetValue);
        }
    }
    // callbacks
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id each wrapper was built with; each case calls one no-argument
        // view-model method and does nothing while mViewModel is null, so clicks made before
        // setViewModel are lost.
        switch(sourceId) {
            // Source 3 is the arts-view-type text field (mCallback4).
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onArtsViewTypeClick();
                }
                break;
            }
            // Source 6 is the no-sleep switch (mCallback10).
            case 6: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onNoSleepClick();
                }
                break;
            }
            // Source 4 is the GPS-track switch (mCallback2).
            case 4: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onUseGPSTrackClick();
                }
                break;
            }
            // Source 8 is the write-log switch (mCallback5).
            case 8: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onIsWriteLogClick();
                }
                break;
            }
            // Source 7 is the demo-DB switch (mCallback11).
            case 7: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onUseDemoDBClick();
                }
                break;
            }
            // Source 1 is the export button (mCallback1).
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onExportDBClick();
                }
                break;
            }
            // Source 9 is the log-day-amount field (mCallback7).
            case 9: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onLogDayAmountClick();
                }
                break;
            }
            // Source 5 is the GPS-delay text field (mCallback3).
            case 5: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onDelayTrackGPSClick();
                }
                break;
            }
            // Source 2 is the import button (mCallback9); any id outside 1–9 falls through the
            // switch and does nothing.
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AdminFragmentCommonOtherSettingsViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onImportDBClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.settingsAdminOtherSettingsUseDemoDB
        flag 1 (0x2L): viewModel.settingsAdminOtherSettingsNoSleep
        flag 2 (0x4L): viewModel.logDayAmount
        flag 3 (0x8L): viewModel.settingsOtherDelayTrackGPS
        flag 4 (0x10L): viewModel.isAdmin
        flag 5 (0x20L): viewModel.adminOtherSettingsSn
        flag 6 (0x40L): viewModel.settingsArtsViewType
        flag 7 (0x80L): viewModel.isWriteLog
        flag 8 (0x100L): viewModel.settingsOtherUseGPSTrack
        flag 9 (0x200L): viewModel
        flag 10 (0x400L): null
        flag 11 (0x800L): !viewModel.settingsOtherUseGPSTrack
        flag 12 (0x1000L): viewModel.settingsOtherUseGPSTrack
        flag 13 (0x2000L): !viewModel.isWriteLog
        flag 14 (0x4000L): viewModel.isWriteLog
    flag mapping end*/
}
