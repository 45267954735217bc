/*
 * Connects the admin network-settings layout to its view model in both directions. Values flow
 * from eight MutableLiveData fields into the views: IP, port, username, password and delay-sync
 * text, the load-data-as-service switch, the interval text and the admin flag. User edits flow
 * back through inverse-binding listeners. All coordination runs through one long bitmask,
 * mDirtyFlags: a LiveData change or a new view model sets a bit under the object lock.
 * executeBindings then snapshots and clears that mask, re-reads and re-registers only the sources
 * whose bits are set, and pushes their values to the views. Clicks on each input and on the
 * check-connection button carry a numeric source id into _internalCallbackOnClick, which forwards
 * them to the matching view model method.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.generated.callback.OnClickListener;
import com.galnodex.datamobile.trade.viewmodels.admin.AdminFragmentCommonNetworkSettingsViewModel;

/**
 * Implements OnClickListener.Listener so that every OnClickListener built with this object and a
 * source id reports clicks back to _internalCallbackOnClick with that id.
 */
public class AdminFragmentCommonNetworkSettingsBindingImpl extends AdminFragmentCommonNetworkSettingsBinding implements OnClickListener.Listener {

    /**
     * Stays null because the layout has no included sub-layouts; it is handed to mapBindings
     * unchanged.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no binding expression to fixed slots 10 to 14 of the bindings
     * array, so mapBindings can still place those views for the superclass fields.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Example: the view with id settingsNetworkIP lands in slot 10, which the private
        // constructor casts to TextInputLayout and passes as the fourth view argument; slot 14
        // (delay sync) is the second.
        sViewsWithIds.put(R.id.settingsNetworkIP, 10);
        sViewsWithIds.put(R.id.settingsNetworkPort, 11);
        sViewsWithIds.put(R.id.settingsNetworkUsername, 12);
        sViewsWithIds.put(R.id.settingsNetworkPassword, 13);
        sViewsWithIds.put(R.id.settingsNetworkDelaySync, 14);
    }
    // views
    private final RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback47;
    /**
     * One listener per clickable view, each wrapping a source id; the id is the field suffix minus
     * 40, so mCallback41 carries 1 (IP field) and mCallback48 carries 8 (check-connection button).
     */
    private final View.OnClickListener mCallback43;
    private final View.OnClickListener mCallback42;
    private final View.OnClickListener mCallback48;
    private final View.OnClickListener mCallback44;
    private final View.OnClickListener mCallback45;
    private final View.OnClickListener mCallback46;
    private final View.OnClickListener mCallback41;

    /**
     * Inflation entry point: mapBindings walks the root view and fills an Object array whose slots
     * the private constructor casts into typed view references.
     */
    public AdminFragmentCommonNetworkSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array size 15 must cover every slot used, 0 through 14; a smaller value would make
        // the casts below index past the end.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the filled bindings array, passes the views to the superclass in its fixed
     * parameter order, then prepares the views and listeners here.
     */
    private AdminFragmentCommonNetworkSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of observable local fields, ids 0 to 7, matching the cases in
        // onFieldChange and the registration slots used in executeBindings.
        super(bindingComponent, root, 8
            , (Button) bindings[9]
            , (TextInputLayout) bindings[14]
            , (TextInputEditText) bindings[5]
            , (TextInputLayout) bindings[10]
            , (TextInputEditText) bindings[1]
            , (TextInputLayout) bindings[7]
            , (TextInputEditText) bindings[8]
            , (TextInputLayout) bindings[13]
            , (TextInputEditText) bindings[4]
            , (TextInputLayout) bindings[11]
            , (TextInputEditText) bindings[2]
            , (Switch) bindings[6]
            , (TextInputLayout) bindings[12]
            , (TextInputEditText) bindings[3]
            );
        // Clears the tags that mapBindings used to locate each bound view, leaving those tags free
        // once the views are held in fields.
        this.btnAdminCommonSettingsCheckConnection.setTag(null);
        // Slot 0 is the layout root, kept privately because no expression binds to it beyond being
        // found.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.settingsNetworkDelaySyncET.setTag(null);
        this.settingsNetworkIPET.setTag(null);
        this.settingsNetworkLoadDataAsServiceInterval.setTag(null);
        this.settingsNetworkLoadDataAsServiceIntervalET.setTag(null);
        this.settingsNetworkPasswordET.setTag(null);
        this.settingsNetworkPortET.setTag(null);
        this.settingsNetworkUseLoadDataAsService.setTag(null);
        this.settingsNetworkUsernameET.setTag(null);
        // Links the root view to this binding object so the binding can later be looked up from
        // the view.
        setRootTag(root);
        // listeners
        mCallback47 = new OnClickListener(this, 7);
        mCallback43 = new OnClickListener(this, 3);
        mCallback42 = new OnClickListener(this, 2);
        mCallback48 = new OnClickListener(this, 8);
        mCallback44 = new OnClickListener(this, 4);
        mCallback45 = new OnClickListener(this, 5);
        mCallback46 = new OnClickListener(this, 6);
        mCallback41 = new OnClickListener(this, 1);
        // Runs after all eight callbacks are assigned, because the first binding pass triggered
        // here attaches those callback fields to the views.
        invalidateAll();
    }

    /**
     * Forces a full refresh by setting only flag 9 (0x200); every guard in executeBindings
     * includes that bit, so all sections run.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR, which is enough because 0x200 alone already
                // satisfies every mask checked in executeBindings, for example 0x301 and 0x380.
                mDirtyFlags = 0x200L;
        }
        // Schedules executeBindings instead of running it inline; the pending bits wait in
        // mDirtyFlags until then.
        requestRebind();
    }

    /**
     * Reports whether any change is still waiting for a binding pass, judged only by a nonzero
     * dirty mask.
     */
    @Override
    public boolean hasPendingBindings() {
        // Read under the same lock that the flag setters use, so a bit set concurrently is either
        // seen here or not yet set.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets generic callers assign a variable by numeric id; this layout declares only one, the
     * view model.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 6 is the view model variable's id; the same number is passed to notifyPropertyChanged
        // in setViewModel.
        if (6 == variableId) {
            setViewModel((AdminFragmentCommonNetworkSettingsViewModel) variable);
        }
        else {
            // Any other id is refused, and the false result tells the caller this layout has no
            // such variable.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Swaps in a new view model; all of its LiveData fields are re-read and re-observed on the
     * next pass.
     */
    @Override
    public void setViewModel(AdminFragmentCommonNetworkSettingsViewModel ViewModel) {
        // The reference is written outside the lock, while the flag that makes executeBindings
        // read it is set inside.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 8 (0x100) is part of every per-field mask in executeBindings, so a new view
            // model refreshes all eight sources, including the admin flag and switch.
            mDirtyFlags |= 0x100L;
        }
        // Notifies observers of this binding that property 6 changed before the rebind is
        // scheduled.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * Called when an observed LiveData changes; localFieldId is the slot given to
     * updateLiveDataRegistration, and slot n always maps to dirty bit 1 shifted left by n.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Example: a change to the interval LiveData arrives as slot 4 and ends up setting 0x10,
        // which executeBindings tests through the mask 0x310.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSettingsNetworkDelaySync((MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelSettingsNetworkPort((MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelIsAdmin((MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelSettingsNetworkUseLoadDataAsService((MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelSettingsNetworkLoadDataAsServiceInterval((MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelSettingsNetworkIP((MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelSettingsNetworkUsername((MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelSettingsNetworkPassword((MutableLiveData<java.lang.String>) object, fieldId);
        }
        // Slots outside 0 to 7 are not registered here, so returning false avoids scheduling a
        // rebind for them.
        return false;
    }
    /**
     * Field id 0 stands for a change of the LiveData's whole value; only that case sets bit 0x1
     * and returns true, which asks for a rebind.
     */
    private boolean onChangeViewModelSettingsNetworkDelaySync(MutableLiveData<java.lang.String> ViewModelSettingsNetworkDelaySync, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern for the port LiveData, using bit 0x2; any other field id is ignored and returns
     * false.
     */
    private boolean onChangeViewModelSettingsNetworkPort(MutableLiveData<java.lang.String> ViewModelSettingsNetworkPort, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 governs the enabled state of all seven inputs, so a change to the admin flag re-runs
     * the setEnabled block.
     */
    private boolean onChangeViewModelIsAdmin(MutableLiveData<java.lang.Boolean> ViewModelIsAdmin, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 drives both the switch's checked state and the visibility of the interval layout.
     */
    private boolean onChangeViewModelSettingsNetworkUseLoadDataAsService(MutableLiveData<java.lang.Boolean> ViewModelSettingsNetworkUseLoadDataAsService, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 refreshes only the interval text field.
     */
    private boolean onChangeViewModelSettingsNetworkLoadDataAsServiceInterval(MutableLiveData<java.lang.String> ViewModelSettingsNetworkLoadDataAsServiceInterval, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 refreshes only the IP text field.
     */
    private boolean onChangeViewModelSettingsNetworkIP(MutableLiveData<java.lang.String> ViewModelSettingsNetworkIP, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 refreshes only the username text field.
     */
    private boolean onChangeViewModelSettingsNetworkUsername(MutableLiveData<java.lang.String> ViewModelSettingsNetworkUsername, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 refreshes only the password text field.
     */
    private boolean onChangeViewModelSettingsNetworkPassword(MutableLiveData<java.lang.String> ViewModelSettingsNetworkPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies all pending changes: it reads only the sources whose bits are set, updates LiveData
     * observation, and then writes to the views grouped by the same masks.
     */
    @Override
    protected void executeBindings() {
        // The mask is copied and zeroed under the lock, so a change that arrives during this pass
        // sets a fresh bit for the next pass instead of being cleared unseen.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSettingsNetworkDelaySyncGetValue = null;
        java.lang.String viewModelSettingsNetworkPortGetValue = null;
        boolean viewModelIsAdmin = false;
        boolean viewModelSettingsNetworkUseLoadDataAsService = false;
        java.lang.String viewModelSettingsNetworkLoadDataAsServiceIntervalGetValue = null;
        int viewModelSettingsNetworkUseLoadDataAsServiceViewVISIBLEViewGONE = 0;
        java.lang.String viewModelSettingsNetworkIPGetValue = null;
        java.lang.String viewModelSettingsNetworkUsernameGetValue = null;
        java.lang.String viewModelSettingsNetworkPasswordGetValue = null;
        // The view model is read once into a local, so every branch below sees the same instance
        // even if setViewModel runs meanwhile.
        AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
        MutableLiveData<java.lang.Boolean> viewModelSettingsNetworkUseLoadDataAsService1 = null;
        MutableLiveData<java.lang.String> viewModelSettingsNetworkPort = null;
        MutableLiveData<java.lang.String> viewModelSettingsNetworkUsername = null;
        MutableLiveData<java.lang.String> viewModelSettingsNetworkLoadDataAsServiceInterval = null;
        MutableLiveData<java.lang.String> viewModelSettingsNetworkDelaySync = null;
        MutableLiveData<java.lang.Boolean> viewModelIsAdmin1 = null;
        MutableLiveData<java.lang.String> viewModelSettingsNetworkPassword = null;
        MutableLiveData<java.lang.String> viewModelSettingsNetworkIP = null;

        // 0x3ff covers flags 0 to 9, everything that can come from outside; flags 10 and 11 are
        // only ever set on the local copy below.
        if ((dirtyFlags & 0x3ffL) != 0) {

            // 0x301 combines the delay-sync bit, the view model bit and the full-refresh bit, so
            // any of those three causes a re-read.
            if ((dirtyFlags & 0x301L) != 0) {
                // With no view model the LiveData local stays null, so the registration below
                // drops any old observer and the field text is set to null.
                if (viewModel != null) {
                    // read viewModel.settingsNetworkDelaySync
                    viewModelSettingsNetworkDelaySync = viewModel.getSettingsNetworkDelaySync();
                }
                // Moves observation of slot 0 to whichever LiveData is current, so later setValue
                // calls on it reach onFieldChange; a null argument just removes the old observer.
                updateLiveDataRegistration(0, viewModelSettingsNetworkDelaySync);

                if (viewModelSettingsNetworkDelaySync != null) {
                    // read viewModel.settingsNetworkDelaySync.getValue()
                    viewModelSettingsNetworkDelaySyncGetValue = viewModelSettingsNetworkDelaySync.getValue();
                }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                if (viewModel != null) {
                    // read viewModel.settingsNetworkPort
                    viewModelSettingsNetworkPort = viewModel.getSettingsNetworkPort();
                }
                // Slot 1 must match the case in onFieldChange that sets bit 0x2, otherwise port
                // changes would mark the wrong bit.
                updateLiveDataRegistration(1, viewModelSettingsNetworkPort);

                if (viewModelSettingsNetworkPort != null) {
                    // read viewModel.settingsNetworkPort.getValue()
                    viewModelSettingsNetworkPortGetValue = viewModelSettingsNetworkPort.getValue();
                }
            }
            if ((dirtyFlags & 0x304L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isAdmin
                    viewModelIsAdmin1 = viewModel.isAdmin();
                }
                // Slot 2 observes the admin LiveData; this is registered even when the view model
                // is null, so a switched-out view model stops updating the views.
                updateLiveDataRegistration(2, viewModelIsAdmin1);

                // read viewModel.isAdmin.getValue()
                viewModelIsAdmin = ViewDataBinding.safeUnbox(viewModelIsAdmin1 != null ? viewModelIsAdmin1.getValue() : null);
            }
            // Example: when the switch's LiveData holds true, the interval layout gets
            // View.VISIBLE; when it holds false or null it gets View.GONE, which also removes the
            // layout's space.
            if ((dirtyFlags & 0x308L) != 0) {
                if (viewModel != null) {
                    // read viewModel.settingsNetworkUseLoadDataAsService
                    viewModelSettingsNetworkUseLoadDataAsService1 = viewModel.getSettingsNetworkUseLoadDataAsService();
                }
                updateLiveDataRegistration(3, viewModelSettingsNetworkUseLoadDataAsService1);

                    // read viewModel.settingsNetworkUseLoadDataAsService.getValue()
                    viewModelSettingsNetworkUseLoadDataAsService = ViewDataBinding.safeUnbox(viewModelSettingsNetworkUseLoadDataAsService1 != null ? viewModelSettingsNetworkUseLoadDataAsService1.getValue() : null);
                if((dirtyFlags & 0x308L) != 0) {
                    // Records the chosen branch in the local copy: 0x800 for true and 0x400 for
                    // false, as listed in the flag mapping.
                    if(viewModelSettingsNetworkUseLoadDataAsService) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                    // read viewModel.settingsNetworkUseLoadDataAsService.getValue() ? View.VISIBLE : View.GONE
                    viewModelSettingsNetworkUseLoadDataAsServiceViewVISIBLEViewGONE = ((viewModelSettingsNetworkUseLoadDataAsService) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x310L) != 0) {
                if (viewModel != null) {
                    // read viewModel.settingsNetworkLoadDataAsServiceInterval
                    viewModelSettingsNetworkLoadDataAsServiceInterval = viewModel.getSettingsNetworkLoadDataAsServiceInterval();
                }
                // Slot 4 pairs with bit 0x10, following the same slot-to-bit rule as the other
                // fields.
                updateLiveDataRegistration(4, viewModelSettingsNetworkLoadDataAsServiceInterval);

                if (viewModelSettingsNetworkLoadDataAsServiceInterval != null) {
                    // read viewModel.settingsNetworkLoadDataAsServiceInterval.getValue()
                    viewModelSettingsNetworkLoadDataAsServiceIntervalGetValue = viewModelSettingsNetworkLoadDataAsServiceInterval.getValue();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                if (viewModel != null) {
                    // read viewModel.settingsNetworkIP
                    viewModelSettingsNetworkIP = viewModel.getSettingsNetworkIP();
                }
                // Slot 5 pairs with bit 0x20 for the IP field.
                updateLiveDataRegistration(5, viewModelSettingsNetworkIP);

                if (viewModelSettingsNetworkIP != null) {
                    // read viewModel.settingsNetworkIP.getValue()
                    viewModelSettingsNetworkIPGetValue = viewModelSettingsNetworkIP.getValue();
                }
            }
            if ((dirtyFlags & 0x340L) != 0) {
                if (viewModel != null) {
                    // read viewModel.settingsNetworkUsername
                    viewModelSettingsNetworkUsername = viewModel.getSettingsNetworkUsername();
                }
                // Slot 6 pairs with bit 0x40 for the username field.
                updateLiveDataRegistration(6, viewModelSettingsNetworkUsername);

                if (viewModelSettingsNetworkUsername != null) {
                    // read viewModel.settingsNetworkUsername.getValue()
                    viewModelSettingsNetworkUsernameGetValue = viewModelSettingsNetworkUsername.getValue();
                }
            }
            if ((dirtyFlags & 0x380L) != 0) {
                if (viewModel != null) {
                    // read viewModel.settingsNetworkPassword
                    viewModelSettingsNetworkPassword = viewModel.getSettingsNetworkPassword();
                }
                // Slot 7 pairs with bit 0x80 for the password field.
                updateLiveDataRegistration(7, viewModelSettingsNetworkPassword);

                if (viewModelSettingsNetworkPassword != null) {
                    // read viewModel.settingsNetworkPassword.getValue()
                    viewModelSettingsNetworkPasswordGetValue = viewModelSettingsNetworkPassword.getValue();
                }
            }
        }
        // Only a full refresh attaches listeners; they do not depend on view model data, so later
        // partial passes skip this block.
        if ((dirtyFlags & 0x200L) != 0) {

            this.btnAdminCommonSettingsCheckConnection.setOnClickListener(mCallback48);
            this.settingsNetworkDelaySyncET.setOnClickListener(mCallback45);
            // The last argument is the inverse listener that runs on every text change and copies
            // the new text into the view model's LiveData; the three null hooks add no other
            // callbacks.
            TextViewBindingAdapter.setTextWatcher(this.settingsNetworkDelaySyncET, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, settingsNetworkDelaySyncETandroidTextAttrChanged);
            this.settingsNetworkIPET.setOnClickListener(mCallback41);
            TextViewBindingAdapter.setTextWatcher(this.settingsNetworkIPET, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, settingsNetworkIPETandroidTextAttrChanged);
            this.settingsNetworkLoadDataAsServiceIntervalET.setOnClickListener(mCallback47);
            TextViewBindingAdapter.setTextWatcher(this.settingsNetworkLoadDataAsServiceIntervalET, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, settingsNetworkLoadDataAsServiceIntervalETandroidTextAttrChanged);
            this.settingsNetworkPasswordET.setOnClickListener(mCallback44);
            TextViewBindingAdapter.setTextWatcher(this.settingsNetworkPasswordET, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, settingsNetworkPasswordETandroidTextAttrChanged);
            this.settingsNetworkPortET.setOnClickListener(mCallback42);
            TextViewBindingAdapter.setTextWatcher(this.settingsNetworkPortET, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, settingsNetworkPortETandroidTextAttrChanged);
            this.settingsNetworkUseLoadDataAsService.setOnClickListener(mCallback46);
            // The switch reports checked-state changes through its own inverse listener,
            // separately from the click listener set on the line above.
            CompoundButtonBindingAdapter.setListeners(this.settingsNetworkUseLoadDataAsService, (android.widget.CompoundButton.OnCheckedChangeListener)null, settingsNetworkUseLoadDataAsServiceandroidCheckedAttrChanged);
            this.settingsNetworkUsernameET.setOnClickListener(mCallback43);
            TextViewBindingAdapter.setTextWatcher(this.settingsNetworkUsernameET, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, settingsNetworkUsernameETandroidTextAttrChanged);
        }
        // 0x304 groups the admin bit with the view model and full-refresh bits; all seven inputs
        // share the same enabled value.
        if ((dirtyFlags & 0x304L) != 0) {

            this.settingsNetworkDelaySyncET.setEnabled(viewModelIsAdmin);
            this.settingsNetworkIPET.setEnabled(viewModelIsAdmin);
            this.settingsNetworkLoadDataAsServiceIntervalET.setEnabled(viewModelIsAdmin);
            this.settingsNetworkPasswordET.setEnabled(viewModelIsAdmin);
            this.settingsNetworkPortET.setEnabled(viewModelIsAdmin);
            this.settingsNetworkUseLoadDataAsService.setEnabled(viewModelIsAdmin);
            this.settingsNetworkUsernameET.setEnabled(viewModelIsAdmin);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            // The library's setText skips the write when the text is unchanged, so an edit that
            // flows out through the inverse listener and back here does not reset the field.
            TextViewBindingAdapter.setText(this.settingsNetworkDelaySyncET, viewModelSettingsNetworkDelaySyncGetValue);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            TextViewBindingAdapter.setText(this.settingsNetworkIPET, viewModelSettingsNetworkIPGetValue);
        }
        // Visibility and checked state both derive from the same boolean computed under mask
        // 0x308.
        if ((dirtyFlags & 0x308L) != 0) {

            this.settingsNetworkLoadDataAsServiceInterval.setVisibility(viewModelSettingsNetworkUseLoadDataAsServiceViewVISIBLEViewGONE);
            // setChecked writes only when the state differs, so a toggle that the inverse listener
            // has just stored does not fire the checked listener again.
            CompoundButtonBindingAdapter.setChecked(this.settingsNetworkUseLoadDataAsService, viewModelSettingsNetworkUseLoadDataAsService);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            TextViewBindingAdapter.setText(this.settingsNetworkLoadDataAsServiceIntervalET, viewModelSettingsNetworkLoadDataAsServiceIntervalGetValue);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            TextViewBindingAdapter.setText(this.settingsNetworkPasswordET, viewModelSettingsNetworkPasswordGetValue);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            TextViewBindingAdapter.setText(this.settingsNetworkPortET, viewModelSettingsNetworkPortGetValue);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            TextViewBindingAdapter.setText(this.settingsNetworkUsernameET, viewModelSettingsNetworkUsernameGetValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        switch(sourceId)
        {
            // Source id 1 comes from mCallback41 on the IP field; the view model is copied to a
            // local so the null check and the call use the same instance.
            case 1: {
                AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                // Clicks that arrive before a view model is set are dropped silently.
                if (viewModelJavaLangObjectNull) {

                    viewModel.onNetworkIPClick();
                }
                break;
            }
            // Source id 7 belongs to the interval field; case order in this switch has no effect.
            case 7: {
                AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onNetworkLoadDataAsServiceIntervalClick();
                }
                break;
            }
            // Source id 3 belongs to the username field.
            case 3: {
                AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onNetworkUsernameClick();
                }
                break;
            }
            // Source id 2 belongs to the port field.
            case 2: {
                AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onNetworkPortClick();
                }
                break;
            }
            // Source id 8 comes from mCallback48, the check-connection button, the only clickable
            // view here that is not an input.
            case 8: {
                AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onCheckConnectionClick();
                }
                break;
            }
            // Source id 6 belongs to the switch, which also has a checked-change inverse listener,
            // so one tap can both store the new state and reach this handler.
            case 6: {
                AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onNetworkUseLoadDataAsServiceClick();
                }
                break;
            }
            // Source id 5 belongs to the delay-sync field.
            case 5: {
                AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onNetworkDelaySyncClick();
                }
                break;
            }
            // Source id 4 belongs to the password field.
            case 4: {
                AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onNetworkPasswordClick();
                }
                break;
            }
        }
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener settingsNetworkDelaySyncETandroidTextAttrChanged = new InverseBindingListener() {
        // Reads the field's current text and stores it in the view model's delay-sync LiveData; if
        // the view model or its LiveData is null, the edit stays only in the view.
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsNetworkDelaySync.getValue()
            // is viewModel.settingsNetworkDelaySync.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(settingsNetworkDelaySyncET);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsNetworkDelaySync != null
            boolean viewModelSettingsNetworkDelaySyncJavaLangObjectNull = false;
            // viewModel.settingsNetworkDelaySync
            MutableLiveData<java.lang.String> viewModelSettingsNetworkDelaySync = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSettingsNetworkDelaySync = viewModel.getSettingsNetworkDelaySync();

                viewModelSettingsNetworkDelaySyncJavaLangObjectNull = (viewModelSettingsNetworkDelaySync) != (null);
                if (viewModelSettingsNetworkDelaySyncJavaLangObjectNull) {

                    // setValue triggers the registered observer, which sets bit 0x1 and schedules
                    // a pass that writes the same text back; that write is skipped because the
                    // text is equal.
                    viewModelSettingsNetworkDelaySync.setValue(((java.lang.String) ((java.lang.String) (callbackArg_0))));
                }
            }
        }
    };
    /**
     * Same reverse path for the IP field into its LiveData, with the same null checks on the view
     * model and the LiveData.
     */
    private InverseBindingListener settingsNetworkIPETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsNetworkIP.getValue()
            // is viewModel.settingsNetworkIP.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(settingsNetworkIPET);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsNetworkIP != null
            boolean viewModelSettingsNetworkIPJavaLangObjectNull = false;
            // viewModel.settingsNetworkIP
            MutableLiveData<java.lang.String> viewModelSettingsNetworkIP = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSettingsNetworkIP = viewModel.getSettingsNetworkIP();

                viewModelSettingsNetworkIPJavaLangObjectNull = (viewModelSettingsNetworkIP) != (null);
                if (viewModelSettingsNetworkIPJavaLangObjectNull) {

                    viewModelSettingsNetworkIP.setValue(((java.lang.String) ((java.lang.String) (callbackArg_0))));
                }
            }
        }
    };
    /**
     * Reverse path for the interval field; it writes the raw text, and any parsing or validation
     * of the number is left to the LiveData's consumers.
     */
    private InverseBindingListener settingsNetworkLoadDataAsServiceIntervalETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsNetworkLoadDataAsServiceInterval.getValue()
            // is viewModel.settingsNetworkLoadDataAsServiceInterval.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(settingsNetworkLoadDataAsServiceIntervalET);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsNetworkLoadDataAsServiceInterval != null
            boolean viewModelSettingsNetworkLoadDataAsServiceIntervalJavaLangObjectNull = false;
            // viewModel.settingsNetworkLoadDataAsServiceInterval
            MutableLiveData<java.lang.String> viewModelSettingsNetworkLoadDataAsServiceInterval = null;
            // viewModel
            AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSettingsNetworkLoadDataAsServiceInterval = viewModel.getSettingsNetworkLoadDataAsServiceInterval();

                viewModelSettingsNetworkLoadDataAsServiceIntervalJavaLangObjectNull = (viewModelSettingsNetworkLoadDataAsServiceInterval) != (null);
                if (viewModelSettingsNetworkLoadDataAsServiceIntervalJavaLangObjectNull) {

                    viewModelSettingsNetworkLoadDataAsServiceInterval.setValue(((java.lang.String) ((java.lang.String) (callbackArg_0))));
                }
            }
        }
    };
    /**
     * Reverse path for the password field; the text is stored as entered.
     */
    private InverseBindingListener settingsNetworkPasswordETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsNetworkPassword.getValue()
            // is viewModel.settingsNetworkPassword.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(settingsNetworkPasswordET);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsNetworkPassword != null
            boolean viewModelSettingsNetworkPasswordJavaLangObjectNull = false;
            // viewModel
            AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsNetworkPassword
            MutableLiveData<java.lang.String> viewModelSettingsNetworkPassword = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSettingsNetworkPassword = viewModel.getSettingsNetworkPassword();

                viewModelSettingsNetworkPasswordJavaLangObjectNull = (viewModelSettingsNetworkPassword) != (null);
                if (viewModelSettingsNetworkPasswordJavaLangObjectNull) {

                    viewModelSettingsNetworkPassword.setValue(((java.lang.String) ((java.lang.String) (callbackArg_0))));
                }
            }
        }
    };
    /**
     * Reverse path for the port field; the value stays a String, so a non-numeric entry is stored
     * as typed.
     */
    private InverseBindingListener settingsNetworkPortETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsNetworkPort.getValue()
            // is viewModel.settingsNetworkPort.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(settingsNetworkPortET);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsNetworkPort != null
            boolean viewModelSettingsNetworkPortJavaLangObjectNull = false;
            // viewModel
            AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;
            // viewModel.settingsNetworkPort
            MutableLiveData<java.lang.String> viewModelSettingsNetworkPort = null;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSettingsNetworkPort = viewModel.getSettingsNetworkPort();

                viewModelSettingsNetworkPortJavaLangObjectNull = (viewModelSettingsNetworkPort) != (null);
                if (viewModelSettingsNetworkPortJavaLangObjectNull) {

                    viewModelSettingsNetworkPort.setValue(((java.lang.String) ((java.lang.String) (callbackArg_0))));
                }
            }
        }
    };
    /**
     * Reverse path for the switch: it reads isChecked and stores it into the Boolean LiveData,
     * which then updates the interval layout's visibility on the next pass.
     */
    private InverseBindingListener settingsNetworkUseLoadDataAsServiceandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsNetworkUseLoadDataAsService.getValue()
            // is viewModel.settingsNetworkUseLoadDataAsService.setValue((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = settingsNetworkUseLoadDataAsService.isChecked();
            // localize variables for thread safety
            // viewModel.settingsNetworkUseLoadDataAsService != null
            boolean viewModelSettingsNetworkUseLoadDataAsServiceJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsNetworkUseLoadDataAsService
            MutableLiveData<java.lang.Boolean> viewModelSettingsNetworkUseLoadDataAsService = null;
            // viewModel
            AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSettingsNetworkUseLoadDataAsService = viewModel.getSettingsNetworkUseLoadDataAsService();

                viewModelSettingsNetworkUseLoadDataAsServiceJavaLangObjectNull = (viewModelSettingsNetworkUseLoadDataAsService) != (null);
                if (viewModelSettingsNetworkUseLoadDataAsServiceJavaLangObjectNull) {

                    // The primitive boolean is autoboxed to Boolean when passed to setValue.
                    viewModelSettingsNetworkUseLoadDataAsService.setValue(((boolean) ((boolean) (callbackArg_0))));
                }
            }
        }
    };
    /**
     * Reverse path for the username field, the last of the seven inverse listeners, each created
     * once per binding instance.
     */
    private InverseBindingListener settingsNetworkUsernameETandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.settingsNetworkUsername.getValue()
            // is viewModel.settingsNetworkUsername.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(settingsNetworkUsernameET);
            // localize variables for thread safety
            // viewModel.settingsNetworkUsername != null
            boolean viewModelSettingsNetworkUsernameJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.settingsNetworkUsername
            MutableLiveData<java.lang.String> viewModelSettingsNetworkUsername = null;
            // viewModel
            AdminFragmentCommonNetworkSettingsViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelSettingsNetworkUsername = viewModel.getSettingsNetworkUsername();

                viewModelSettingsNetworkUsernameJavaLangObjectNull = (viewModelSettingsNetworkUsername) != (null);
                if (viewModelSettingsNetworkUsernameJavaLangObjectNull) {

                    viewModelSettingsNetworkUsername.setValue(((java.lang.String) ((java.lang.String) (callbackArg_0))));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.settingsNetworkDelaySync
        flag 1 (0x2L): viewModel.settingsNetworkPort
        flag 2 (0x4L): viewModel.isAdmin
        flag 3 (0x8L): viewModel.settingsNetworkUseLoadDataAsService
        flag 4 (0x10L): viewModel.settingsNetworkLoadDataAsServiceInterval
        flag 5 (0x20L): viewModel.settingsNetworkIP
        flag 6 (0x40L): viewModel.settingsNetworkUsername
        flag 7 (0x80L): viewModel.settingsNetworkPassword
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
        flag 10 (0x400L): viewModel.settingsNetworkUseLoadDataAsService.getValue() is false
        flag 11 (0x800L): viewModel.settingsNetworkUseLoadDataAsService.getValue() is true
    flag mapping end*/
}
