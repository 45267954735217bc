/*
 * Keeps a settings screen of labelled subtitle rows and three switches in step with a profile
 * holder, and passes taps on those views to a listener. The holder (mBinder) exposes thirteen
 * observable fields, and each one is registered under its own local field id. A change to any of
 * them sets a bit in mDirtyFlags and schedules a rebind. executeBindings then takes and clears
 * those bits under the object lock, rereads only the fields whose bits are set, and pushes the
 * values into the views. Clicks and switch toggles arrive through numbered callback objects and
 * are routed by source id to the current mListener, while each switch also writes its new state
 * straight back into its observable.
 */
package com.galnodex.datamobile.trade.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.elements.DMSubtitleView;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.objects.atol_online.model.enums.SnoEnumAtol;
import com.galnodex.datamobile.trade.generated.callback.OnCheckedChangeListener;
import com.galnodex.datamobile.trade.generated.callback.OnClickListener;
import com.galnodex.datamobile.trade.ui.binding.AtolOnlineProfileParamsBinding;
import com.galnodex.datamobile.trade.ui.fragment.AtolOnlineProfileParamsListener;
import com.galnodex.datamobile.trade.ui.viewmodel.AtolOnlineParamsEvent;

/**
 * Serves as the target of both the click callbacks and the checked-change callbacks, so each event
 * kind has a single method that dispatches on the callback's source id.
 */
public class CommonFragmentAtolOnlineParamsBindingImpl extends CommonFragmentAtolOnlineParamsBinding implements OnClickListener.Listener, OnCheckedChangeListener.Listener {

    /**
     * No included layouts are used, so this stays null.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // sViewsWithIds lists views that have an id but no binding expression; putting the scroll
        // view at slot 14 makes mapBindings store it there so the constructor can pass it to the
        // superclass.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scAtolOnlineSettings, 14);
    }
    // views
    private final RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback59;
    /**
     * Each callback is built once in the constructor with a fixed source id from 1 to 13 and
     * attached on the first full binding pass. The source id, not the field name, decides which
     * listener method runs.
     */
    private final View.OnClickListener mCallback55;
    private final View.OnClickListener mCallback50;
    private final View.OnClickListener mCallback56;
    private final CompoundButton.OnCheckedChangeListener mCallback51;
    private final View.OnClickListener mCallback49;
    private final View.OnClickListener mCallback57;
    private final CompoundButton.OnCheckedChangeListener mCallback52;
    private final CompoundButton.OnCheckedChangeListener mCallback60;
    private final View.OnClickListener mCallback58;
    private final View.OnClickListener mCallback54;
    private final View.OnClickListener mCallback53;
    private final View.OnClickListener mCallback61;
    // Inverse Binding Event Handlers
    private InverseBindingListener svAtolSettingsFFD12androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the switch state back into binder.observableProfileIsFfd12
            boolean callbackArg_0 = svAtolSettingsFFD12.isChecked();
            // localize variables for thread safety
            // binder != null
            boolean binderJavaLangObjectNull = false;
            // binder.observableProfileIsFfd12 != null
            boolean binderObservableProfileIsFfd12JavaLangObjectNull = false;
            // binder
            AtolOnlineProfileParamsBinding binder = mBinder;
            // binder.observableProfileIsFfd12
            ObservableField<Boolean> binderObservableProfileIsFfd12 = null;

            // The holder is read once into a local, so a concurrent setBinder cannot swap it
            // between the null check and the write.
            binderJavaLangObjectNull = (binder) != (null);
            if (binderJavaLangObjectNull) {

                binderObservableProfileIsFfd12 = binder.getObservableProfileIsFfd12();

                binderObservableProfileIsFfd12JavaLangObjectNull = (binderObservableProfileIsFfd12) != (null);
                // Both checks must pass before the write. Otherwise the switch and the profile can
                // disagree until the next full refresh resets the switch from the profile.
                if (binderObservableProfileIsFfd12JavaLangObjectNull) {


                    // Setting the observable notifies the callback registered at slot 0. That
                    // marks bit 0x1 dirty, so the next pass reads the value back and applies it to
                    // the switch.
                    binderObservableProfileIsFfd12.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back as the FFD12 handler, for the enter-cashier-name switch and its observable
     * (slot 4, bit 0x10). A null holder or observable drops the value.
     */
    private InverseBindingListener svAtolSettingsIsEnterCashierNameandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the switch state back into binder.observableProfileIsEnterCashierName
            boolean callbackArg_0 = svAtolSettingsIsEnterCashierName.isChecked();
            // localize variables for thread safety
            // binder != null
            boolean binderJavaLangObjectNull = false;
            // binder.observableProfileIsEnterCashierName != null
            boolean binderObservableProfileIsEnterCashierNameJavaLangObjectNull = false;
            // binder
            AtolOnlineProfileParamsBinding binder = mBinder;
            // binder.observableProfileIsEnterCashierName
            ObservableField<Boolean> binderObservableProfileIsEnterCashierName = null;

            binderJavaLangObjectNull = (binder) != (null);
            if (binderJavaLangObjectNull) {

                binderObservableProfileIsEnterCashierName = binder.getObservableProfileIsEnterCashierName();

                binderObservableProfileIsEnterCashierNameJavaLangObjectNull = (binderObservableProfileIsEnterCashierName) != (null);
                if (binderObservableProfileIsEnterCashierNameJavaLangObjectNull) {


                    binderObservableProfileIsEnterCashierName.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same write-back for the ISM-optional switch. The stored value reaches the view again through
     * slot 7 and bit 0x80.
     */
    private InverseBindingListener svAtolSettingsIsIsmOptionalandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the switch state back into binder.observableProfileIsIsmOptional
            boolean callbackArg_0 = svAtolSettingsIsIsmOptional.isChecked();
            // localize variables for thread safety
            // binder != null
            boolean binderJavaLangObjectNull = false;
            // binder.observableProfileIsIsmOptional != null
            boolean binderObservableProfileIsIsmOptionalJavaLangObjectNull = false;
            // binder
            AtolOnlineProfileParamsBinding binder = mBinder;
            // binder.observableProfileIsIsmOptional
            ObservableField<Boolean> binderObservableProfileIsIsmOptional = null;

            binderJavaLangObjectNull = (binder) != (null);
            if (binderJavaLangObjectNull) {

                binderObservableProfileIsIsmOptional = binder.getObservableProfileIsIsmOptional();

                binderObservableProfileIsIsmOptionalJavaLangObjectNull = (binderObservableProfileIsIsmOptional) != (null);
                if (binderObservableProfileIsIsmOptionalJavaLangObjectNull) {


                    binderObservableProfileIsIsmOptional.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Holds one bit per dependency, as listed in the flag mapping at the end of the class.
     * Starting at -1, with every bit set, makes hasPendingBindings report true until the first
     * pass clears it.
     */
    private long mDirtyFlags = -1L;

    /**
     * Public entry point. mapBindings walks the root view and fills a 15-slot array with the views
     * it finds, slots 0 to 14, which the private constructor then unpacks.
     */
    public CommonFragmentAtolOnlineParamsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    private CommonFragmentAtolOnlineParamsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 13 is the number of observable local fields this class can register. It matches the
        // local field ids 0 to 12 handled in onFieldChange.
        super(bindingComponent, root, 13
            , (DMSubtitleView) bindings[5]
            , (DMSubtitleView) bindings[13]
            , (DMSubtitleView) bindings[8]
            , (DMSubtitleView) bindings[9]
            , (DMSubtitleView) bindings[6]
            , (DMSubtitleView) bindings[1]
            , (DMSubtitleView) bindings[7]
            , (DMSubtitleView) bindings[11]
            , (DMSubtitleView) bindings[10]
            , (DMSubtitleView) bindings[2]
            , (ScrollView) bindings[14]
            , (Switch) bindings[3]
            , (Switch) bindings[12]
            , (Switch) bindings[4]
            );
        // Clears each view's tag, which marked the view for mapBindings, so the tag holds no
        // binding data afterwards.
        this.dmstAtolSettingsAddress.setTag(null);
        this.dmstAtolSettingsCashierName.setTag(null);
        this.dmstAtolSettingsGroupcode.setTag(null);
        this.dmstAtolSettingsKktInn.setTag(null);
        this.dmstAtolSettingsLogin.setTag(null);
        this.dmstAtolSettingsName.setTag(null);
        this.dmstAtolSettingsPassword.setTag(null);
        this.dmstAtolSettingsSenderEmail.setTag(null);
        this.dmstAtolSettingsSno.setTag(null);
        this.dmstAtolSettingsTypeOfAddress.setTag(null);
        // The root layout at slot 0 is kept in a private field because the superclass has no field
        // for it.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.svAtolSettingsFFD12.setTag(null);
        this.svAtolSettingsIsEnterCashierName.setTag(null);
        this.svAtolSettingsIsIsmOptional.setTag(null);
        // Links the root view back to this binding object.
        setRootTag(root);
        // listeners
        mCallback59 = new OnClickListener(this, 11);
        // All callbacks must exist before invalidateAll below, because the first pass attaches
        // them under bit 0x8000.
        mCallback55 = new OnClickListener(this, 7);
        mCallback50 = new OnClickListener(this, 2);
        mCallback56 = new OnClickListener(this, 8);
        mCallback51 = new OnCheckedChangeListener(this, 3);
        mCallback49 = new OnClickListener(this, 1);
        mCallback57 = new OnClickListener(this, 9);
        mCallback52 = new OnCheckedChangeListener(this, 4);
        mCallback60 = new OnCheckedChangeListener(this, 12);
        mCallback58 = new OnClickListener(this, 10);
        mCallback54 = new OnClickListener(this, 6);
        mCallback53 = new OnClickListener(this, 5);
        mCallback61 = new OnClickListener(this, 13);
        // Marks everything dirty and requests the first pass, so the rows and switches are filled
        // and wired even if no variable is ever set.
        invalidateAll();
    }

    /**
     * Replaces all dirty bits with 0x8000 alone. Every mask in executeBindings includes that bit,
     * so one pass rereads all fields, re-registers every observable, reattaches every listener and
     * rewrites every view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing discards pending bits, which is harmless here
                // because 0x8000 already covers every update they would trigger.
                mDirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the listener bit 0x2000, even though that bit alone
            // leads to no view update.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a variable by its numeric id: 5 is the listener and 2 is the holder, the same ids
     * passed to notifyPropertyChanged in their setters. A value of the wrong type fails the cast
     * with a ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (5 == variableId) {
            setListener((AtolOnlineProfileParamsListener) variable);
        }
        else if (2 == variableId) {
            setBinder((AtolOnlineProfileParamsBinding) variable);
        }
        else {
            // An unknown id changes nothing and returns false, so the caller can tell the variable
            // does not belong to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the listener and marks bit 0x2000. Binding never reads the listener; each callback
     * fetches mListener when its event fires, so a new listener handles the very next click even
     * before the rebind runs.
     */
    @Override
    public void setListener(AtolOnlineProfileParamsListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        // Tells observers of this binding that variable 5 changed, then schedules a pass. That
        // pass finds only bit 0x2000 and updates no view.
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Stores a new holder and marks bit 0x4000. Every field mask includes that bit, so the next
     * pass rereads all thirteen observables from the new holder and moves each registration from
     * the old observables to the new ones.
     */
    @Override
    public void setBinder(AtolOnlineProfileParamsBinding Binder) {
        this.mBinder = Binder;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        // A null holder is accepted. The next pass then unregisters every field, sets every
        // subtitle to null or empty and every switch to unchecked.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Called when a registered observable reports a change. localFieldId is the slot that
     * executeBindings passed to updateRegistration; slot 9, for example, is always the SNO field.
     * The result says whether a rebind is needed, and an unknown slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBinderObservableProfileIsFfd12((ObservableField<Boolean>) object, fieldId);
            case 1 :
                return onChangeBinderObservableProfileName((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeBinderObservableProfileCashierName((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeBinderObservableProfileGroupCode((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeBinderObservableProfileIsEnterCashierName((ObservableField<Boolean>) object, fieldId);
            case 5 :
                return onChangeBinderObservableProfileInn((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeBinderObservableProfileLogin((ObservableField<String>) object, fieldId);
            case 7 :
                return onChangeBinderObservableProfileIsIsmOptional((ObservableField<Boolean>) object, fieldId);
            case 8 :
                return onChangeBinderObservableProfileEmail((ObservableField<String>) object, fieldId);
            case 9 :
                return onChangeBinderObservableProfileSno((ObservableField<SnoEnumAtol>) object, fieldId);
            case 10 :
                return onChangeBinderObservableProfileEnv((ObservableField<DMEnums.AtolOnlineEnvironment>) object, fieldId);
            case 11 :
                return onChangeBinderObservableProfileAddress((ObservableField<String>) object, fieldId);
            case 12 :
                return onChangeBinderObservableProfilePassword((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object notification (BR._all), which ObservableField.set sends, marks bit 0x1.
     * Any other property id returns false and causes no rebind. The twelve handlers below follow
     * the same pattern, each with its own bit from the flag mapping.
     */
    private boolean onChangeBinderObservableProfileIsFfd12(ObservableField<Boolean> BinderObservableProfileIsFfd12, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 drives only the name row's subtitle.
     */
    private boolean onChangeBinderObservableProfileName(ObservableField<String> BinderObservableProfileName, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinderObservableProfileCashierName(ObservableField<String> BinderObservableProfileCashierName, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinderObservableProfileGroupCode(ObservableField<String> BinderObservableProfileGroupCode, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinderObservableProfileIsEnterCashierName(ObservableField<Boolean> BinderObservableProfileIsEnterCashierName, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinderObservableProfileInn(ObservableField<String> BinderObservableProfileInn, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinderObservableProfileLogin(ObservableField<String> BinderObservableProfileLogin, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinderObservableProfileIsIsmOptional(ObservableField<Boolean> BinderObservableProfileIsIsmOptional, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinderObservableProfileEmail(ObservableField<String> BinderObservableProfileEmail, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x200 drives the SNO subtitle, which is derived from the value's readable name rather
     * than shown directly.
     */
    private boolean onChangeBinderObservableProfileSno(ObservableField<SnoEnumAtol> BinderObservableProfileSno, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x400 feeds four enabled states and one subtitle, so a single environment change updates
     * five rows at once.
     */
    private boolean onChangeBinderObservableProfileEnv(ObservableField<DMEnums.AtolOnlineEnvironment> BinderObservableProfileEnv, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBinderObservableProfileAddress(ObservableField<String> BinderObservableProfileAddress, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * The highest observable bit. Bits 0x2000 and above belong to the listener, the holder and the
     * full refresh.
     */
    private boolean onChangeBinderObservableProfilePassword(ObservableField<String> BinderObservableProfilePassword, int fieldId) {
        if (fieldId == com.galnodex.datamobile.trade.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits in one locked step means a change that arrives during this
        // pass sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String binderObservableProfileCashierNameGet = null;
        ObservableField<Boolean> binderObservableProfileIsEnterCashierName = null;
        SnoEnumAtol binderObservableProfileSnoGet = null;
        String binderObservableProfileEmailGet = null;
        String snoReadableName = null;
        ObservableField<String> binderObservableProfileAddress = null;
        String com_galnodex_datamobile_trade_common_helpers_DMEnums_AtolOnlineEnvironmentReadableName = null;
        ObservableField<String> binderObservableProfilePassword = null;
        String binderObservableProfileGroupCodeGet = null;
        String binderObservableProfileInnGet = null;
        String snoSubtitle = null;
        ObservableField<String> binderObservableProfileEmail = null;
        Boolean binderObservableProfileIsIsmOptionalGet = null;
        // Every read below goes through this one snapshot of the holder, so the whole pass sees
        // the same holder even if setBinder runs meanwhile.
        AtolOnlineProfileParamsBinding binder = mBinder;
        Boolean binderObservableProfileIsFfd12Get = null;
        ObservableField<SnoEnumAtol> binderObservableProfileSno = null;
        Boolean binderObservableProfileIsEnterCashierNameGet = null;
        boolean ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentGet1 = false;
        ObservableField<String> binderObservableProfileCashierName = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsIsmOptionalGet = false;
        ObservableField<Boolean> binderObservableProfileIsFfd12 = null;
        ObservableField<DMEnums.AtolOnlineEnvironment> binderObservableProfileEnv = null;
        boolean snoIsIsNull = false;
        String binderObservableProfileAddressGet = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsEnterCashierNameGet = false;
        boolean ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentUSERDEFINED = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsFfd12Get = false;
        String binderObservableProfileNameGet = null;
        String binderObservableProfilePasswordGet = null;
        ObservableField<String> binderObservableProfileInn = null;
        String binderObservableProfileLoginGet = null;
        ObservableField<String> binderObservableProfileLogin = null;
        ObservableField<Boolean> binderObservableProfileIsIsmOptional = null;
        ObservableField<String> binderObservableProfileGroupCode = null;
        DMEnums.AtolOnlineEnvironment binderObservableProfileEnvGet = null;
        ObservableField<String> binderObservableProfileName1 = null;

        // 0xdfff covers every bit from 0x1 to 0x8000 except the listener bit 0x2000. A pass
        // triggered only by setListener therefore skips all field reads.
        if ((dirtyFlags & 0xdfffL) != 0) {


            // Each field block runs when its own bit, the holder bit 0x4000 or the full-refresh
            // bit 0x8000 is set. For FFD12 that is 0x1 | 0x4000 | 0x8000 = 0xc001.
            if ((dirtyFlags & 0xc001L) != 0) {

                    // With a null holder the observable stays null, and every later step falls
                    // through to its default.
                    if (binder != null) {
                        // read binder.observableProfileIsFfd12
                        binderObservableProfileIsFfd12 = binder.getObservableProfileIsFfd12();
                    }
                    // Registration happens even for a null observable, which removes any callback
                    // left on the previous holder's field at slot 0.
                    updateRegistration(0, binderObservableProfileIsFfd12);


                    // A null observable or null value leaves the boxed local null, and safeUnbox
                    // turns it into false, so the switch shows unchecked.
                    if (binderObservableProfileIsFfd12 != null) {
                        // read binder.observableProfileIsFfd12.get()
                        binderObservableProfileIsFfd12Get = binderObservableProfileIsFfd12.get();
                    }
                    // read ViewDataBinding.safeUnbox(binder.observableProfileIsFfd12.get())
                    androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsFfd12Get = ViewDataBinding.safeUnbox(binderObservableProfileIsFfd12Get);
            }
            // Mask 0xc002 is bit 0x2 plus the holder and full-refresh bits; the other string
            // fields below use the same pattern with their own bits.
            if ((dirtyFlags & 0xc002L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileName
                        binderObservableProfileName1 = binder.getObservableProfileName();
                    }
                    updateRegistration(1, binderObservableProfileName1);


                    if (binderObservableProfileName1 != null) {
                        // read binder.observableProfileName.get()
                        binderObservableProfileNameGet = binderObservableProfileName1.get();
                    }
            }
            if ((dirtyFlags & 0xc004L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileCashierName
                        binderObservableProfileCashierName = binder.getObservableProfileCashierName();
                    }
                    updateRegistration(2, binderObservableProfileCashierName);


                    if (binderObservableProfileCashierName != null) {
                        // read binder.observableProfileCashierName.get()
                        binderObservableProfileCashierNameGet = binderObservableProfileCashierName.get();
                    }
            }
            if ((dirtyFlags & 0xc008L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileGroupCode
                        binderObservableProfileGroupCode = binder.getObservableProfileGroupCode();
                    }
                    updateRegistration(3, binderObservableProfileGroupCode);


                    if (binderObservableProfileGroupCode != null) {
                        // read binder.observableProfileGroupCode.get()
                        binderObservableProfileGroupCodeGet = binderObservableProfileGroupCode.get();
                    }
            }
            if ((dirtyFlags & 0xc010L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileIsEnterCashierName
                        binderObservableProfileIsEnterCashierName = binder.getObservableProfileIsEnterCashierName();
                    }
                    updateRegistration(4, binderObservableProfileIsEnterCashierName);


                    if (binderObservableProfileIsEnterCashierName != null) {
                        // read binder.observableProfileIsEnterCashierName.get()
                        binderObservableProfileIsEnterCashierNameGet = binderObservableProfileIsEnterCashierName.get();
                    }
                    // read ViewDataBinding.safeUnbox(binder.observableProfileIsEnterCashierName.get())
                    androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsEnterCashierNameGet = ViewDataBinding.safeUnbox(binderObservableProfileIsEnterCashierNameGet);
            }
            if ((dirtyFlags & 0xc020L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileInn
                        binderObservableProfileInn = binder.getObservableProfileInn();
                    }
                    updateRegistration(5, binderObservableProfileInn);


                    if (binderObservableProfileInn != null) {
                        // read binder.observableProfileInn.get()
                        binderObservableProfileInnGet = binderObservableProfileInn.get();
                    }
            }
            if ((dirtyFlags & 0xc040L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileLogin
                        binderObservableProfileLogin = binder.getObservableProfileLogin();
                    }
                    updateRegistration(6, binderObservableProfileLogin);


                    if (binderObservableProfileLogin != null) {
                        // read binder.observableProfileLogin.get()
                        binderObservableProfileLoginGet = binderObservableProfileLogin.get();
                    }
            }
            if ((dirtyFlags & 0xc080L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileIsIsmOptional
                        binderObservableProfileIsIsmOptional = binder.getObservableProfileIsIsmOptional();
                    }
                    updateRegistration(7, binderObservableProfileIsIsmOptional);


                    if (binderObservableProfileIsIsmOptional != null) {
                        // read binder.observableProfileIsIsmOptional.get()
                        binderObservableProfileIsIsmOptionalGet = binderObservableProfileIsIsmOptional.get();
                    }
                    // read ViewDataBinding.safeUnbox(binder.observableProfileIsIsmOptional.get())
                    androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsIsmOptionalGet = ViewDataBinding.safeUnbox(binderObservableProfileIsIsmOptionalGet);
            }
            if ((dirtyFlags & 0xc100L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileEmail
                        binderObservableProfileEmail = binder.getObservableProfileEmail();
                    }
                    updateRegistration(8, binderObservableProfileEmail);


                    if (binderObservableProfileEmail != null) {
                        // read binder.observableProfileEmail.get()
                        binderObservableProfileEmailGet = binderObservableProfileEmail.get();
                    }
            }
            // The SNO row shows the value's readable name. If the observable, its value or the
            // readable name is null, the subtitle becomes "". Example: value null →
            // snoReadableName stays null → snoIsIsNull is true → snoSubtitle "".
            if ((dirtyFlags & 0xc200L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileSno
                        binderObservableProfileSno = binder.getObservableProfileSno();
                    }
                    updateRegistration(9, binderObservableProfileSno);


                    if (binderObservableProfileSno != null) {
                        // read binder.observableProfileSno.get()
                        binderObservableProfileSnoGet = binderObservableProfileSno.get();
                    }

                    // getReadableName is only called on a non-null value, so an unset SNO cannot
                    // throw here.
                    if (binderObservableProfileSnoGet != null) {
                        // read binder.observableProfileSno.get().readableName
                        snoReadableName = binderObservableProfileSnoGet.getReadableName();
                    }

                    // read binder.observableProfileSno.get().readableName == null
                    snoIsIsNull = (snoReadableName) == (null);
                    if (snoIsIsNull) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }

                // a missing readable name is shown as an empty subtitle
                snoSubtitle = (snoIsIsNull) ? ("") : (snoReadableName);
            }
            // From the environment value: group code, INN, login and password are enabled whenever
            // it is not TEST, and address is enabled only for USER_DEFINED. Example: null →
            // not-TEST is true and USER_DEFINED is false, so four rows are enabled, address is
            // disabled and the type-of-address subtitle is null. TEST disables all five;
            // USER_DEFINED enables all five.
            if ((dirtyFlags & 0xc400L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileEnv
                        binderObservableProfileEnv = binder.getObservableProfileEnv();
                    }
                    updateRegistration(10, binderObservableProfileEnv);


                    if (binderObservableProfileEnv != null) {
                        // read binder.observableProfileEnv.get()
                        binderObservableProfileEnvGet = binderObservableProfileEnv.get();
                    }


                    // read binder.observableProfileEnv.get() != DMEnums.AtolOnlineEnvironment.TEST
                    ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentGet1 = (binderObservableProfileEnvGet) != (DMEnums.AtolOnlineEnvironment.TEST);
                    // read binder.observableProfileEnv.get() == DMEnums.AtolOnlineEnvironment.USER_DEFINED
                    ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentUSERDEFINED = (binderObservableProfileEnvGet) == (DMEnums.AtolOnlineEnvironment.USER_DEFINED);

                    // readableName is read as a field here, unlike the SNO getter, and stays null
                    // when the value is null.
                    if (binderObservableProfileEnvGet != null) {
                        // read binder.observableProfileEnv.get().readableName
                        com_galnodex_datamobile_trade_common_helpers_DMEnums_AtolOnlineEnvironmentReadableName = binderObservableProfileEnvGet.readableName;
                    }
            }
            if ((dirtyFlags & 0xc800L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfileAddress
                        binderObservableProfileAddress = binder.getObservableProfileAddress();
                    }
                    updateRegistration(11, binderObservableProfileAddress);


                    if (binderObservableProfileAddress != null) {
                        // read binder.observableProfileAddress.get()
                        binderObservableProfileAddressGet = binderObservableProfileAddress.get();
                    }
            }
            // The password block uses 0xd000, which is 0x1000 | 0x4000 | 0x8000, the same pattern
            // as the other masks.
            if ((dirtyFlags & 0xd000L) != 0) {

                    if (binder != null) {
                        // read binder.observableProfilePassword
                        binderObservableProfilePassword = binder.getObservableProfilePassword();
                    }
                    updateRegistration(12, binderObservableProfilePassword);


                    if (binderObservableProfilePassword != null) {
                        // read binder.observableProfilePassword.get()
                        binderObservableProfilePasswordGet = binderObservableProfilePassword.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xc800L) != 0) {

            // View updates reuse the read masks, so each value is written only in a pass that read
            // it. Writing otherwise would push the still-null local and blank the row.
            this.dmstAtolSettingsAddress.setSubtitle(binderObservableProfileAddressGet);
        }
        // Listeners are attached only on a full refresh (0x8000), which the constructor's
        // invalidateAll guarantees for the first pass. A holder or listener change alone does not
        // reattach them.
        if ((dirtyFlags & 0x8000L) != 0) {

            // Source ids per row: name 1, type of address 2, address 5, login 6, password 7, group
            // code 8, INN 9, SNO 10, sender email 11, cashier name 13. These decide the status
            // sent in _internalCallbackOnClick.
            this.dmstAtolSettingsAddress.setOnClickListener(mCallback53);
            this.dmstAtolSettingsCashierName.setOnClickListener(mCallback61);
            this.dmstAtolSettingsGroupcode.setOnClickListener(mCallback56);
            this.dmstAtolSettingsKktInn.setOnClickListener(mCallback57);
            this.dmstAtolSettingsLogin.setOnClickListener(mCallback54);
            this.dmstAtolSettingsName.setOnClickListener(mCallback49);
            this.dmstAtolSettingsPassword.setOnClickListener(mCallback55);
            this.dmstAtolSettingsSenderEmail.setOnClickListener(mCallback59);
            this.dmstAtolSettingsSno.setOnClickListener(mCallback58);
            this.dmstAtolSettingsTypeOfAddress.setOnClickListener(mCallback50);
            // For each switch, setListeners installs both the checked-change callback that tells
            // the listener and the inverse listener that writes the state into the profile. A
            // single toggle does both, under ids 3, 12 and 4.
            CompoundButtonBindingAdapter.setListeners(this.svAtolSettingsFFD12, mCallback51, svAtolSettingsFFD12androidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.svAtolSettingsIsEnterCashierName, mCallback60, svAtolSettingsIsEnterCashierNameandroidCheckedAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.svAtolSettingsIsIsmOptional, mCallback52, svAtolSettingsIsIsmOptionalandroidCheckedAttrChanged);
        }
        // Runs whenever the environment was reread (0xc400), so the enabled states follow every
        // environment change without a full refresh.
        if ((dirtyFlags & 0xc400L) != 0) {

            // Address uses its own flag and is the only row that needs USER_DEFINED specifically.
            this.dmstAtolSettingsAddress.setIsEnabled(ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentUSERDEFINED);
            this.dmstAtolSettingsGroupcode.setIsEnabled(ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentGet1);
            this.dmstAtolSettingsKktInn.setIsEnabled(ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentGet1);
            this.dmstAtolSettingsLogin.setIsEnabled(ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentGet1);
            this.dmstAtolSettingsPassword.setIsEnabled(ComScanportDatamobileTradeCommonHelpersDMEnumsAtolOnlineEnvironmentGet1);
            // This row shows the environment's readable name and its click sends EDIT_ENVIRONMENT,
            // so it acts as the environment picker.
            this.dmstAtolSettingsTypeOfAddress.setSubtitle(com_galnodex_datamobile_trade_common_helpers_DMEnums_AtolOnlineEnvironmentReadableName);
        }
        if ((dirtyFlags & 0xc004L) != 0) {

            this.dmstAtolSettingsCashierName.setSubtitle(binderObservableProfileCashierNameGet);
        }
        if ((dirtyFlags & 0xc008L) != 0) {

            this.dmstAtolSettingsGroupcode.setSubtitle(binderObservableProfileGroupCodeGet);
        }
        if ((dirtyFlags & 0xc020L) != 0) {

            this.dmstAtolSettingsKktInn.setSubtitle(binderObservableProfileInnGet);
        }
        if ((dirtyFlags & 0xc040L) != 0) {

            this.dmstAtolSettingsLogin.setSubtitle(binderObservableProfileLoginGet);
        }
        if ((dirtyFlags & 0xc002L) != 0) {

            this.dmstAtolSettingsName.setSubtitle(binderObservableProfileNameGet);
        }
        if ((dirtyFlags & 0xd000L) != 0) {

            this.dmstAtolSettingsPassword.setSubtitle(binderObservableProfilePasswordGet);
        }
        if ((dirtyFlags & 0xc100L) != 0) {

            this.dmstAtolSettingsSenderEmail.setSubtitle(binderObservableProfileEmailGet);
        }
        if ((dirtyFlags & 0xc200L) != 0) {

            this.dmstAtolSettingsSno.setSubtitle(snoSubtitle);
        }
        // The switches are set from the unboxed values. A user toggle reaches the observable
        // through the inverse listener and comes back here on the next pass.
        if ((dirtyFlags & 0xc001L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.svAtolSettingsFFD12, androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsFfd12Get);
        }
        if ((dirtyFlags & 0xc010L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.svAtolSettingsIsEnterCashierName, androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsEnterCashierNameGet);
        }
        if ((dirtyFlags & 0xc080L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.svAtolSettingsIsIsmOptional, androidxDatabindingViewDataBindingSafeUnboxBinderObservableProfileIsIsmOptionalGet);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // listener.onFieldClick(EDIT_CASHIER_NAME)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITCASHIERNAME = AtolOnlineParamsEvent.Status.EDIT_CASHIER_NAME;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener.onFieldClick(EDIT_PASSWORD)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITPASSWORD = AtolOnlineParamsEvent.Status.EDIT_PASSWORD;
        // listener.onFieldClick(EDIT_INN)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITINN = AtolOnlineParamsEvent.Status.EDIT_INN;
        // listener.onFieldClick(EDIT_SNO)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITSNO = AtolOnlineParamsEvent.Status.EDIT_SNO;
        // listener.onFieldClick(EDIT_EMAIL)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITEMAIL = AtolOnlineParamsEvent.Status.EDIT_EMAIL;
        // listener.onFieldClick(EDIT_ADDRESS)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITADDRESS = AtolOnlineParamsEvent.Status.EDIT_ADDRESS;
        // listener
        AtolOnlineProfileParamsListener listener = mListener;
        // listener.onFieldClick(EDIT_NAME)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITNAME = AtolOnlineParamsEvent.Status.EDIT_NAME;
        // listener.onFieldClick(EDIT_GROUP_CODE)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITGROUPCODE = AtolOnlineParamsEvent.Status.EDIT_GROUP_CODE;
        // listener.onFieldClick(EDIT_LOGIN)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITLOGIN = AtolOnlineParamsEvent.Status.EDIT_LOGIN;
        // listener.onFieldClick(EDIT_ENVIRONMENT)
        AtolOnlineParamsEvent.Status listenerOnFieldClickEDITENVIRONMENT = AtolOnlineParamsEvent.Status.EDIT_ENVIRONMENT;

        // The source id given to each click callback in the constructor picks the status passed to
        // onFieldClick. Ids 3, 4 and 12 belong to checked-change callbacks and never arrive here,
        // and an unknown id does nothing.
        switch(sourceId) {
            case 5: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_ADDRESS)
                listenerOnFieldClickEDITADDRESS = AtolOnlineParamsEvent.Status.EDIT_ADDRESS;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                // mListener is read again inside the case. With a null listener the click is
                // dropped, with no queue or retry.
                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITADDRESS);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_LOGIN)
                listenerOnFieldClickEDITLOGIN = AtolOnlineParamsEvent.Status.EDIT_LOGIN;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITLOGIN);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_PASSWORD)
                listenerOnFieldClickEDITPASSWORD = AtolOnlineParamsEvent.Status.EDIT_PASSWORD;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITPASSWORD);
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_GROUP_CODE)
                listenerOnFieldClickEDITGROUPCODE = AtolOnlineParamsEvent.Status.EDIT_GROUP_CODE;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITGROUPCODE);
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_INN)
                listenerOnFieldClickEDITINN = AtolOnlineParamsEvent.Status.EDIT_INN;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITINN);
                }
                break;
            }
            case 10: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_SNO)
                listenerOnFieldClickEDITSNO = AtolOnlineParamsEvent.Status.EDIT_SNO;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITSNO);
                }
                break;
            }
            case 11: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_EMAIL)
                listenerOnFieldClickEDITEMAIL = AtolOnlineParamsEvent.Status.EDIT_EMAIL;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITEMAIL);
                }
                break;
            }
            case 13: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_CASHIER_NAME)
                listenerOnFieldClickEDITCASHIERNAME = AtolOnlineParamsEvent.Status.EDIT_CASHIER_NAME;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITCASHIERNAME);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_NAME)
                listenerOnFieldClickEDITNAME = AtolOnlineParamsEvent.Status.EDIT_NAME;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITNAME);
                }
                break;
            }
            // Id 2 is the type-of-address row, yet it reports EDIT_ENVIRONMENT, matching the
            // environment name shown as its subtitle.
            case 2: {
                // localize variables for thread safety
                // listener.onFieldClick(EDIT_ENVIRONMENT)
                listenerOnFieldClickEDITENVIRONMENT = AtolOnlineParamsEvent.Status.EDIT_ENVIRONMENT;
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {




                    listener.onFieldClick(listenerOnFieldClickEDITENVIRONMENT);
                }
                break;
            }
        }
    }
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        AtolOnlineProfileParamsListener listener = mListener;

        // Ids 3, 4 and 12 map to onFfd12Changed, onIsIsmOptionalChanged and
        // onIsEnterCashierNameChanged. callbackArg_1 is the new checked state. The profile's own
        // observable is updated separately by the switch's inverse listener.
        switch(sourceId) {
            case 3: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                // A null listener skips the notice, but the inverse listener still stores the new
                // state in the profile.
                if (listenerJavaLangObjectNull) {



                    listener.onFfd12Changed(callbackArg_1);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {



                    listener.onIsIsmOptionalChanged(callbackArg_1);
                }
                break;
            }
            // Id 12 belongs to the enter-cashier-name switch even though that switch sits between
            // the ISM-optional switch and the cashier-name row; only the number links callback and
            // handler.
            case 12: {
                // localize variables for thread safety
                // listener
                listener = mListener;
                // listener != null
                listenerJavaLangObjectNull = (listener) != (null);


                if (listenerJavaLangObjectNull) {



                    listener.onIsEnterCashierNameChanged(callbackArg_1);
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): binder.observableProfileIsFfd12
        flag 1 (0x2L): binder.observableProfileName
        flag 2 (0x4L): binder.observableProfileCashierName
        flag 3 (0x8L): binder.observableProfileGroupCode
        flag 4 (0x10L): binder.observableProfileIsEnterCashierName
        flag 5 (0x20L): binder.observableProfileInn
        flag 6 (0x40L): binder.observableProfileLogin
        flag 7 (0x80L): binder.observableProfileIsIsmOptional
        flag 8 (0x100L): binder.observableProfileEmail
        flag 9 (0x200L): binder.observableProfileSno
        flag 10 (0x400L): binder.observableProfileEnv
        flag 11 (0x800L): binder.observableProfileAddress
        flag 12 (0x1000L): binder.observableProfilePassword
        flag 13 (0x2000L): listener
        flag 14 (0x4000L): binder
        flag 15 (0x8000L): null
        flag 16 (0x10000L): binder.observableProfileSno.get().readableName != null
        flag 17 (0x20000L): binder.observableProfileSno.get().readableName == null
    flag mapping end*/
}
