/*
 * A DialogFragment that builds an AlertDialog from texts in its arguments bundle and click
 * listeners set through setters. newInstance stores the texts and the cancel flag under keys that
 * onCreateDialog reads back. onCreateDialog then calls the overridable getDialogBuilder, which
 * adds the title, the message and each button only when its text and flag or listener are present,
 * and caches the result in mDialog, which getDialog and getAlertDialog return. Listeners live in
 * plain fields rather than the arguments, so they must be set before the dialog is created. show
 * and dismiss print or drop their failures instead of passing them to the caller.
 */
package com.galnodex.datamobile.trade.common.elements.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.helpers.Utils;

public class DMBaseDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog and null until then; newInstance never writes
     * the apply key, so the apply text stays null unless a caller adds it to the arguments.
     */
    private String mTitleText = null,
            mMessageText = null,
            mPositiveButtonText = null,
            mNegativeButtonText = null,
            mNeutralButtonText = null,
            mApplyButtonText = null;

    protected AlertDialog mDialog;
    protected AlertDialog.Builder mDialogBuilder;
    /**
     * Overwritten from the arguments, where a missing key means true; false remains only when
     * there are no arguments at all.
     */
    private boolean isCancelable = false;
    private Bundle mBundle = new Bundle();

    private DialogInterface.OnClickListener clickPositiveButton,
            clickNegativeButton,
            clickNeutralButton,
            clickApplyButton;

    /**
     * Read by getDialogBuilder and onCreateDialog, so changing them after the dialog is created
     * does not alter it.
     */
    private boolean mShowTitle = true,
            mShowMessage = true,
            mShowButtons = true,
            mShowKeyboard = true;

    /**
     * Set in onCreateDialog by casting the host activity; a host of another type throws there and
     * takes the error branch.
     */
    DMBaseFragmentActivity mActivity;

    /**
     * Функция для создания нового экземпляра диалога
     *
     * @param title                  загаловок
     * @param message                сообщение
     * @param clickedPositiveButton  текст для позитивной кнопки
     * @param clickedNegativeButton  текст для недетельной кнопки
     * @param clickedNeutralButtonId текст для нейтральной кнопки
     * @param isCancelable           true, если диалог отменяется, если мы в сторонке не клавишей
     * @return - сам диалог
     */
    public static DMBaseDialog newInstance(String title,
                                           String message,
                                           String clickedPositiveButton,
                                           String clickedNegativeButton,
                                           String clickedNeutralButtonId,
                                           boolean isCancelable) {
        // Only the texts and the cancel flag go into the bundle; listeners must be attached
        // afterwards with the setters.
        DMBaseDialog frag = new DMBaseDialog();
        Bundle args = new Bundle();
        args.putString("mTitleText", title);
        args.putString("mMessageText", message);
        args.putString("mPositiveButtonText", clickedPositiveButton);
        args.putString("mNegativeButtonText", clickedNegativeButton);
        args.putString("mNeutralButtonText", clickedNeutralButtonId);
        args.putBoolean("isCancelable", isCancelable);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void dismiss() {

        // Hides the soft keyboard of the focused view before dismissing; getDialog returns
        // mDialog, so this depends on onCreateDialog having run, and any failure is only printed
        // so that dismissal still goes ahead.
        try {
            //Убираем клавиатуру
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            Window window = this.getDialog().getWindow();
            if (window != null) {
                if (window.getCurrentFocus() != null && imm != null) {
                    imm.hideSoftInputFromWindow(window.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // super.dismiss can throw when the fragment state has already been saved; the
            // exception is printed and ignored.
            super.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // commitAllowingStateLoss lets the dialog be shown after the activity has saved its
            // state; an IllegalStateException from the manager is dropped and the dialog simply
            // does not appear.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Retaining the instance keeps the listener fields across configuration changes, since
            // they are not saved in the arguments.
            setRetainInstance(true);
            if (getArguments() != null) {
                mTitleText = getArguments().getString("mTitleText", null);
                mMessageText = getArguments().getString("mMessageText", null);
                mPositiveButtonText = getArguments().getString("mPositiveButtonText", null);
                mNegativeButtonText = getArguments().getString("mNegativeButtonText", null);
                mNeutralButtonText = getArguments().getString("mNeutralButtonText", null);
                mApplyButtonText = getArguments().getString("mApplyButtonText", null);
                isCancelable = getArguments().getBoolean("isCancelable", true);

            }
            mActivity = (DMBaseFragmentActivity) getActivity();
            // Must follow the reads above, because getDialogBuilder decides from these fields
            // which parts to add.
            mDialogBuilder = getDialogBuilder();
            mDialogBuilder.setCancelable(isCancelable);

        } catch (Exception ex) {
            // Any failure above, including the activity cast, shows an error and leaves
            // mDialogBuilder unchanged.
            Utils.showError(Utils.getResourcesString(R.string.res_error_dialog), ex.getMessage());
            ex.printStackTrace();
        }
        // Falls back to an empty builder, so a dialog is still created and returned when setup
        // failed.
        if (mDialogBuilder == null) mDialogBuilder = new AlertDialog.Builder(getActivity());
        mDialog = mDialogBuilder.create();
        try {
            // The same flag also decides whether a touch outside the dialog closes it.
            mDialog.setCancelable(isCancelable);
            mDialog.setCanceledOnTouchOutside(isCancelable);
            // ADJUST_RESIZE shrinks the dialog window to fit when the soft keyboard opens.
            if (mShowKeyboard) mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception ignored) {
        }
        return mDialog;
    }

    @Override
    public Dialog getDialog() {
        // Returns the cached AlertDialog instead of the base class's dialog, so it is null before
        // onCreateDialog runs.
        return mDialog;
    }

    protected AlertDialog.Builder getDialogBuilder() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The title is skipped when Utils.nullOrEmpty reports it, the message only when it is
        // null; a button is added only if both its text and listener are set, so a text without a
        // listener shows no button.
        if (!Utils.nullOrEmpty(mTitleText) & mShowTitle)
            builder.setTitle(mTitleText);

        if (mMessageText != null & mShowMessage)
            builder.setMessage(mMessageText);

        if (mPositiveButtonText != null & clickPositiveButton != null)
            builder.setPositiveButton(mPositiveButtonText, clickPositiveButton);

        if (mNegativeButtonText != null & clickNegativeButton != null)
            builder.setNegativeButton(mNegativeButtonText, clickNegativeButton);

        if (mNeutralButtonText != null & clickNeutralButton != null)
            builder.setNeutralButton(mNeutralButtonText, clickNeutralButton);

        // Apply also uses the neutral slot, so when both are configured, apply's text and listener
        // replace the neutral ones set just above.
        if (mApplyButtonText != null & clickApplyButton != null)
            builder.setNeutralButton(mApplyButtonText, clickApplyButton);
        return builder;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance the dismiss listener is cleared before the base class tears down
        // the view, so closing the dialog then does not call back into this fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    public void setPositiveButtonClick(DialogInterface.OnClickListener click) {
        clickPositiveButton = click;
    }

    public void setNegativeButtonClick(DialogInterface.OnClickListener click) {
        clickNegativeButton = click;
    }

    /**
     * Returns the same field as getClickNegativeButton.
     */
    public DialogInterface.OnClickListener getNegativeButtonClick() {
        return clickNegativeButton;
    }

    public void setNeutralButtonClick(DialogInterface.OnClickListener click) {
        clickNeutralButton = click;
    }

    public void setApplyButtonClick(DialogInterface.OnClickListener click) {
        clickApplyButton = click;
    }

    public DialogInterface.OnClickListener getClickNegativeButton() {
        return clickNegativeButton;
    }

    public DialogInterface.OnClickListener getClickNeutralButton() {
        return clickNeutralButton;
    }

    public DialogInterface.OnClickListener getClickPositiveButton() {
        return clickPositiveButton;
    }

    public DialogInterface.OnClickListener getClickApplyButton() {
        return clickApplyButton;
    }

    public boolean isShowTitle() {
        return mShowTitle;
    }

    public void setShowTitle(boolean showTitle) {
        mShowTitle = showTitle;
    }

    public boolean isShowMessage() {
        return mShowMessage;
    }

    public void setShowKeyboard(boolean showKeyboard) {
        mShowKeyboard = showKeyboard;
    }

    public boolean isShowKeyboard() {
        return mShowKeyboard;
    }

    // Kotlin callers read it as `showKeyboard`.
    public boolean getShowKeyboard() {
        return mShowKeyboard;
    }

    public void setShowMessage(boolean showMessage) {
        mShowMessage = showMessage;
    }

    /**
     * The fragment's own bundle, created empty with the instance and separate from the arguments.
     */
    public Bundle getBundle() {
        return mBundle;
    }

    public String getTitleText() {
        return  mTitleText;
    }

    public String getMessageText() {
        return mMessageText;
    }

    public String getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public String getApplyButtonText() {
        return mApplyButtonText;
    }

    public String getNegativeButtonText() {
        return mNegativeButtonText;
    }

    public String getNeutralButtonText() {
        return mNeutralButtonText;
    }

    /**
     * Inflates the title layout without a parent; a null title keeps the layout's own text, and
     * the caller must attach the returned view.
     */
    public View getCustomTitleView(String title) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_base_title, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tvBaseDialogViewTitle);

        if (title != null) {
            tvTitle.setText(title);
        }

        return v;
    }

    public AlertDialog getAlertDialog() {
        return mDialog;
    }

    /**
     * Replaces the cached dialog that getDialog, getAlertDialog and dismiss use, without building
     * anything.
     */
    public void setAlertDialog(AlertDialog dialog) {
        mDialog = dialog;
    }


}
