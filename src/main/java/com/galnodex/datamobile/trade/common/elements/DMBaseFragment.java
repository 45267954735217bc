/*
 * Base fragment that ties itself to its hosting DMBaseFragmentActivity and keeps Core's current
 * view pointing at its root. onCreateView records the parent activity, registers this fragment as
 * the activity's current one and applies the bar elevation. onViewCreated caches the root view and
 * restores the update flag from saved state. onResume, onActivityResult and setContext re-publish
 * the cached view to Core so it follows this fragment. Dialog helpers delegate to the parent
 * activity, while scan callbacks and content hooks are empty defaults for subclasses.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;
import com.galnodex.datamobile.trade.common.objects.BaseFilter;
import com.galnodex.datamobile.trade.ui.base.OneButtonDialogData;
import com.galnodex.datamobile.trade.ui.base.SnackbarData;
import com.galnodex.datamobile.trade.ui.base.ThreeButtonDialogData;
import com.galnodex.datamobile.trade.ui.base.TwoButtonDialogData;

public class DMBaseFragment extends Fragment implements ScanInterface {
    /**
     * Volatile, so a write from one thread is seen by reads on another; it survives recreation
     * through onSaveInstanceState and onViewCreated.
     */
    private volatile boolean isCanUpdateData = true;
    private DMBaseFragmentActivity parentActivity;
    private View view;
    Toolbar.OnMenuItemClickListener toolbarOnMenuItemClickListener;
    View.OnClickListener toolbarNavigationOnClickListener;
    private boolean isDisabledMenuToolbarButton = false;
    private boolean isUsePhotoScanner;
    /**
     * Applied to the parent's app bar in onCreateView, so a value set before a parent exists still
     * takes effect then.
     */
    private int barElevation = 10;

    public DMBaseFragment() {
    }

    /**
     * The root view from onCreateView; throws if there is none yet (or any more).
     */
    public View requireView() {
        // Goes through the overridden getView, which returns the cached field rather than the
        // framework's own view.
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    public void setContext(DMBaseFragmentActivity activity) {
        // Publishes the cached view only when onViewCreated or setView has already supplied one.
        if (view != null) {
            Core.Companion.setCurrentView(view);
        }
        this.parentActivity = activity;
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeArgs) {
    }

    @Override
    public void onScanKeyPressed() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);
        // The key must match the one written in onSaveInstanceState; on a fresh start the field
        // keeps its default of true.
        if (saveInstanceState != null) {
            isCanUpdateData = saveInstanceState.getBoolean("isCanUpdateData");
        }
        this.view = view;
        Core.Companion.setCurrentView(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity is not a DMBaseFragmentActivity; a null
        // activity is handled by the check below.
        setParentActivity((DMBaseFragmentActivity) getActivity());
        // A retained instance keeps its fields, including the cached view and parent, across
        // configuration changes until onViewCreated and this method overwrite them.
        setRetainInstance(true);
        if (getParentActivity() != null) {
            getParentActivity().setCurrentFragment(this);
            setBarElevation(barElevation);
        }
        // Returns no view; a subclass that shows UI returns its own inflated view after calling
        // this.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no view has been cached yet, null is published.
        Core.Companion.setCurrentView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Core.Companion.setCurrentView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isCanUpdateData", isCanUpdateData);
        super.onSaveInstanceState(outState);
    }

    public void showOneButtonDialog(OneButtonDialogData dialogData) {
        // Requires parentActivity, which is set in onCreateView or setContext; called before
        // either, this and the other parent-delegating helpers throw NullPointerException.
        parentActivity.showOneButtonDialog(dialogData);
    }

    public void showTwoButtonsDialog(TwoButtonDialogData dialogData) {
        parentActivity.showTwoButtonsDialog(dialogData);
    }

    public void showThreeButtonsDialog(ThreeButtonDialogData dialogData) {
        parentActivity.showThreeButtonsDialog(dialogData);
    }

    public DMNewWaitDialog showWaitProgressDialog(String message) {
        // Each call builds a new spinner dialog and returns it without showing it here, so the
        // caller is the one that shows it.
        DMNewWaitDialog dialog = DMNewWaitDialog.Companion.newInstanceSpinner(null, message, null);
        try {
            // A freshly built instance has its message updated only when its dialog already exists
            // and is showing.
            if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                dialog.updateDialogMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After any failure the result is null, so callers must check it.
            dialog = null;
        }
        return dialog;
    }
    
    public DMNewWaitDialog showWaitProgressDialog(DMWaitDialog waitDialog, String message) {
        // Uses the same construction and null-on-failure rule as the single-argument overload.
        DMNewWaitDialog dialog = DMNewWaitDialog.Companion.newInstanceSpinner(null, message, null);
        try {
            if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                dialog.updateDialogMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    public void updateContent() {
    }

    public void updateContent(BaseFilter filter) {
    }

    public boolean onBackPressed() {
        // Subclasses override this; the base always returns false.
        return false;
    }

    public boolean onEnterPressed() {
        return false;
    }

    public void setContent() {
    }

    public void showListItemMenu(View anchor, int position) {
    }

    public void showSnackBar(String message) {
        // Goes through Utils, whereas showSnackbar below goes through the parent activity and so
        // needs it attached.
        Utils.showSnackbar(message);
    }

    public void showSnackbar(SnackbarData snackbarData) {
        parentActivity.showSnackbar(snackbarData);
    }

    public void showError(String message) {
        Utils.showError(message);
    }

    public boolean isCanUpdateData() {
        return isCanUpdateData;
    }

    public void setCanUpdateData(boolean isCanUpdateData) {
        this.isCanUpdateData = isCanUpdateData;
    }

    // Other names callers use: Kotlin `canUpdateData` (property) and setCanUpdate(...).
    public boolean getCanUpdateData() {
        return isCanUpdateData;
    }

    public void setCanUpdate(boolean isCanUpdateData) {
        setCanUpdateData(isCanUpdateData);
    }

    public DMBaseFragmentActivity getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(DMBaseFragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    @Override
    public View getView() {
        // Returns the field set in onViewCreated or setView, so setView can substitute a different
        // root for everything here that reads the view.
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View.OnClickListener getToolbarNavigationOnClickListener() {
        return toolbarNavigationOnClickListener;
    }

    public void setToolbarNavigationOnClickListener(View.OnClickListener toolbarNavigationOnClickListener) {
        this.toolbarNavigationOnClickListener = toolbarNavigationOnClickListener;
    }

    public Toolbar.OnMenuItemClickListener getToolbarOnMenuItemClickListener() {
        return toolbarOnMenuItemClickListener;
    }

    public void setToolbarOnMenuItemClickListener(Toolbar.OnMenuItemClickListener toolbarOnMenuItemClickListener) {
        this.toolbarOnMenuItemClickListener = toolbarOnMenuItemClickListener;
    }

    public boolean isDisabledMenuToolbarButton() {
        return isDisabledMenuToolbarButton;
    }

    public void setDisabledMenuToolbarButton(boolean disabledMenuToolbarButton) {
        isDisabledMenuToolbarButton = disabledMenuToolbarButton;
    }

    public boolean isUsePhotoScanner() {
        return isUsePhotoScanner;
    }

    // Kotlin callers read and write this as `usePhotoScanner`
    public boolean getUsePhotoScanner() { return isUsePhotoScanner; }

    public void setUsePhotoScanner(boolean usePhotoScanner) {
        isUsePhotoScanner = usePhotoScanner;
        // Without an attached parent the flag is only stored; nothing in this class applies it to
        // the camera button later.
        if (getParentActivity() != null) {
            getParentActivity().setCameraButtonVisibility(isUsePhotoScanner);
        }
    }

    public int getBarElevation() {
        return barElevation;
    }

    public void setBarElevation(int barElevation) {
        this.barElevation = barElevation;
        // Without a parent only the value is stored, and onCreateView applies it once a parent is
        // attached.
        if (getParentActivity() != null) {
            getParentActivity().setAppBarElevation(this.barElevation);
        }
    }
}
