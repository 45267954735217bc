/*
 * Base activity that hosts one current fragment and routes toolbar clicks, back presses, activity
 * results, scanned barcodes and hardware keys to it, falling back to activity-level handlers when
 * the fragment does not handle them. Subclasses must supply the toolbar, frame and fragment
 * through the setters before initToolbar or setFragment have any visible effect. The activity
 * registers itself as the current activity in Core on create, resume and each activity result, and
 * listens to GPS provider changes only between onResume and onPause. A forced-close extra in a
 * returned result makes each activity of this type finish in turn, passing the extra on to its own
 * caller. Keys from an external keyboard-style scanner are buffered into a barcode string by
 * timing the gap between presses.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galnodex.datamobile.trade.App;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.devices.pay_terminals.DM_PAY_TERMINAL;
import com.galnodex.datamobile.trade.common.devices.pay_terminals.TapOnPayTerminal;
import com.galnodex.datamobile.trade.common.devices.terminals.DMScanners;
import com.galnodex.datamobile.trade.common.devices.terminals.PaxA77;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMBaseDialog;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnGPSProviderListener;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.instruments.AlertInstruments;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;
import com.galnodex.datamobile.trade.forms.admin.AdminSplash;
import com.galnodex.datamobile.trade.forms.common.LoginActivity;
import com.galnodex.datamobile.trade.forms.common.Splash;
import com.galnodex.datamobile.trade.ui.base.OneButtonDialogData;
import com.galnodex.datamobile.trade.ui.base.SnackbarData;
import com.galnodex.datamobile.trade.ui.base.ThreeButtonDialogData;
import com.galnodex.datamobile.trade.ui.base.TwoButtonDialogData;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public class DMBaseFragmentActivity extends AppCompatActivity
        implements ScanInterface, OnGPSProviderListener {


    // region Variables

    public String TAG_FRAGMENT = "DMBaseFragmentActivity";

    /**
     * Stays null until setToolbar is called; most toolbar methods then return silently, but
     * changeToolbarNavigationButton and setVisibilityToolbarNavigationButton require it to be set.
     */
    private DMToolbar mToolbar;
    /**
     * Gates both startScan overloads; stopScan ignores it, so a scan already running can still be
     * stopped after scanning is disabled.
     */
    private boolean isCanScan = true;
    /**
     * Read only by initToolbar, where together with tablet landscape mode and the menu icon it
     * decides whether the navigation icon is hidden.
     */
    private boolean isDisabledMenuToolbarButtonOnTablet = true;
    /**
     * Only stored here and exposed through the two getters; nothing in this class acts on it.
     */
    private boolean isDisabledLicenseCallback = false;
    // endregion

    static {
        // Runs once when the class is loaded, before any subclass instance is created, so vector
        // drawables referenced from resources can be inflated by the compat library.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // region OverideMethods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in Core first lets code running during the subclass's own onCreate find this
        // activity as the current one.
        setActivity(this);
        Utils.setCurrentOrientation(this);
        setRequestedOrientation(Settings.AppOrientation.getValue());
        try {
            // setStatusBarColor exists only from API 21 and only takes effect when the window
            // draws the system bar backgrounds and the status bar is not translucent, hence the
            // flag changes before it.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            }
        } catch (Exception ex) {
            // A failure while styling the status bar is logged and ignored, so the activity still
            // starts with the default bar colour.
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused means provider changes are not delivered here, so the
        // disabled-GPS dialog is not opened for an activity that is off screen.
        App.getTrackService().setOnGPSProviderListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with onPause: only the resumed activity receives provider callbacks and can show
        // the GPS dialog.
        App.getTrackService().setOnGPSProviderListener(this);

        // Re-registers this instance as Core's current activity, since another activity may have
        // replaced it while this one was in the background.
        initElements();
        // Splash and AdminSplash skip scanner setup; every other subclass attaches the shared
        // scanner to itself on each resume.
        if(getClass() != AdminSplash.class & getClass() != Splash.class) {
            initScanner();
        }

        if (!Settings.isInit())
            Settings.readAll();
        // A camera button restored from the saved state bundle has to be initialised again before
        // it is used.
        if (mButtonCameraScanner != null)
            mButtonCameraScanner.initFab();

        // The orientation setting is read again on every resume so a value changed elsewhere takes
        // effect here too.
        setRequestedOrientation(Settings.AppOrientation.getValue());
        // Reapplies the stored visibility; this call may also create the camera button for the
        // first time.
        setCameraButtonVisibility(mButtonCameraScannerVisibility);
    }

    @Override
    protected void onSaveInstanceState(Bundle args){
        // The camera button and its requested visibility are saved together and read back in
        // onRestoreInstanceState under the same keys.
        args.putParcelable("mButtonCameraScanner", mButtonCameraScanner);
        args.putBoolean("mButtonCameraScannerVisibility", mButtonCameraScannerVisibility);
        super.onSaveInstanceState(args);
    }

    @Override
    protected void onRestoreInstanceState(Bundle args){
        super.onRestoreInstanceState(args);
        // The fields are restored only when the bundle actually holds entries.
        if(args != null & !args.isEmpty()) {
            mButtonCameraScanner = args.getParcelable("mButtonCameraScanner");
            mButtonCameraScannerVisibility = args.getBoolean("mButtonCameraScannerVisibility");
        }
    }
    // endregion

    // region CustomMethods

    private void initElements() {
        setActivity(this);

        // USE_NO_SLEEP_MODE is passed to Utils.setSleepMode on every resume, so a changed setting
        // applies the next time the activity comes forward.
        Utils.setSleepMode(this, Settings.USE_NO_SLEEP_MODE);

        // Keeps the current fragment's context pointing at this instance each time the activity
        // resumes.
        setFragmentContext();
    }

    public void setFragmentContext() {
        if (mCurrentFragment != null)
            mCurrentFragment.setContext(this);
    }

    /**
     * With canSkipFragment false the fragment gets the first chance and stops further handling by
     * returning true; otherwise the back stack is popped, and only an empty stack finishes the
     * activity through the framework handler, e.g. two stacked fragments need two presses before
     * the activity closes.
     */
    public void onBackPressed(boolean canSkipFragment) {
        // Обработка нажатия BackPressed, если не переопределен в фрагменте используется базовый
        if (!canSkipFragment)
            if (mCurrentFragment != null)
                if (mCurrentFragment.onBackPressed())
                    return;

        // Возврат по стеку фрагментов, при пустом стеке - выход из активити
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0)
            manager.popBackStack();
        else
            super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The default route always lets the current fragment handle back first.
        onBackPressed(false);
    }
// endregion

    // region CustomGetersAndSeters

    public void initToolbar(String Title, String Subtitle, int menu, int navigationIcon) {
        // Without a toolbar the whole setup is skipped, including the listeners below.
        if (mToolbar == null)
            return;

        // Clearing before inflating stops items of a previously shown fragment from piling up with
        // the new menu.
        mToolbar.getMenu().clear();
        setToolbarText(Title, Subtitle);
        setToolbarColor(getResources().getColor(R.color.colorPrimary));
        // Remembered so setVisibilityToolbarNavigationButton can show the same icon again later.
        mBackButtonResID = navigationIcon;

        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.inflateMenu(menu); // Раздуть меню

        // Despite its name, a true value removes the navigation icon and applies a start inset of
        // 60 instead; it is true when the fragment disables its menu button, or on a landscape
        // tablet when the icon is ic_menu_white and the activity flag is set, e.g. the flag's
        // default true hides the menu icon there.
        boolean canEnableToolbarMenuButton = ((getCurrentFragment() != null) && (getCurrentFragment().isDisabledMenuToolbarButton())) || ((Utils.isTabletLandsape() && (navigationIcon == R.mipmap.ic_menu_white) && isDisabledMenuToolbarButtonOnTablet()));
        if (canEnableToolbarMenuButton) {
            mToolbar.setNavigationIcon(null);
            mToolbar.setContentInsetsRelative(60, 0);
        }
        else {
            mToolbar.setNavigationIcon(navigationIcon);
            mToolbar.setContentInsetsRelative(0, 0);
        }

        // The fragment's menu listener wins and its result is returned; otherwise the
        // activity-level listener runs but false is returned whatever it reports.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(android.view.MenuItem item) {
                if((getCurrentFragment() != null) && (getCurrentFragment().getToolbarOnMenuItemClickListener()!= null))
                    return getCurrentFragment().getToolbarOnMenuItemClickListener().onMenuItemClick(item);
                else if (mToolbarOnMenuItemClickListener != null)
                    mToolbarOnMenuItemClickListener.onMenuItemClick(item);
                return false;
            }
        });

        // Listeners are looked up at click time, so a fragment set later through setFragment takes
        // over the navigation button without calling initToolbar again.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if((getCurrentFragment() != null) && (getCurrentFragment().getToolbarNavigationOnClickListener() != null))
                     getCurrentFragment().getToolbarNavigationOnClickListener().onClick(v);
                else if (mToolbarNavigationOnClickListener!=null)
                    mToolbarNavigationOnClickListener.onClick(v);
            }
        });
    }

    /**
     * Last navigation icon passed to initToolbar or changeToolbarNavigationButton.
     */
    private int mBackButtonResID;
    public void setVisibilityToolbarNavigationButton(boolean visibility, boolean enableToolbarInset) {
        // Shows or hides the navigation button using the icon last remembered, so the caller does
        // not need to know the resource.
        changeToolbarNavigationButton(visibility, mBackButtonResID, enableToolbarInset);
    }
    public void changeToolbarNavigationButton(boolean visibility, int navigationIcon, boolean enableToolbarInset) {
        // The icon is stored even when hiding, so a later show brings back this icon.
        mBackButtonResID = navigationIcon;
        if (!visibility) {
            mToolbar.setNavigationIcon(null);
            // When hiding without the inset flag the existing content insets stay as they were;
            // showing always resets them to zero.
            if (enableToolbarInset)
                mToolbar.setContentInsetsRelative(60, 0);
        }
        else {
            mToolbar.setNavigationIcon(navigationIcon);
            mToolbar.setContentInsetsRelative(0, 0);
        }
    }

    public void setToolbarText(String Title, String Subtitle) {
        if (mToolbar == null)
            return;

        // A null argument leaves that text as it is, so either the title or the subtitle can be
        // changed alone.
        if (Title != null)
            mToolbar.setTitle(Title);
        if (Subtitle != null)
            mToolbar.setSubtitle(Subtitle);
    }

    public void setToolbarColor(int color) {
        if (mToolbar == null)
            return;

        mToolbar.setBackgroundColor(color);
    }

    public void setToolbarNavigationIcon(int navigationIcon) {
        if (mToolbar == null)
            return;

        mToolbar.setNavigationIcon(navigationIcon);
    }

    //region инициализация кнопки камеры
    private AppBarLayout mAppBarLayout;
    /**
     * Created lazily by setCameraButtonVisibility or restored from the saved state bundle.
     */
    DMButtonCameraScanner mButtonCameraScanner;
    /**
     * The requested visibility; the button is shown only if USE_CAMERA_AS_SCANNER is also on.
     */
    boolean mButtonCameraScannerVisibility;

    public void setCameraButtonVisibility(boolean visible) {
        // The request is recorded before any checks so onResume can apply it again once the
        // setting or button changes.
        mButtonCameraScannerVisibility = visible;

        if(getButtonCameraScanner() == null) {
            // With the camera scanner setting off and no button yet, only the flag is stored; with
            // it on, a button is created over the window's decor view, e.g. visible true and
            // setting on creates and shows it.
            if (!Settings.USE_CAMERA_AS_SCANNER) return;
            setButtonCameraScanner(DMButtonCameraScanner.Companion.newInstance(getWindow().getDecorView(), this));
        }
        // Covers the factory returning no button, so setVisible is never called on null.
        if(getButtonCameraScanner() == null) return;

        getButtonCameraScanner().setVisible(Settings.USE_CAMERA_AS_SCANNER && visible);
    }

    public DMButtonCameraScanner getButtonCameraScanner() {
        return mButtonCameraScanner;
    }

    public void setButtonCameraScanner(DMButtonCameraScanner buttonCameraScanner) {
        mButtonCameraScanner = buttonCameraScanner;
    }
    //endregion

    public void setToolbarNavigationOnClickListener(View.OnClickListener listener) {
        mToolbarNavigationOnClickListener = listener;
    }

    public void setToolbarButtonVisibility(int resourceID, boolean visibility) {

        try {
            // A toolbar that has not been set ends in the catch block below, as does any other
            // failure here.
            MenuItem menuButton = getToolbar().getMenu().findItem(resourceID);
            // Unknown menu ids are ignored.
            if(menuButton == null) return;

            menuButton.setVisible(visibility);
            // Asks the framework to rebuild the options menu after the item's visibility changes.
            ActivityCompat.invalidateOptionsMenu(this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DMToolbar getToolbar()
    {
        return mToolbar;
    }

    public void setToolbar(DMToolbar toolbar) {
        mToolbar = toolbar;
    }

    /**
     * The last transaction begun by setFragment; it is already committed when stored.
     */
    private FragmentTransaction mTransaction;
    /**
     * Container whose id setFragment uses for the replace; without it no fragment is placed.
     */
    private FrameLayout mCurrentFrame;
    /**
     * Target of every routed event: back presses, menu and navigation clicks, barcodes, Enter and
     * activity results.
     */
    private DMBaseFragment mCurrentFragment;

    public FrameLayout getCurrentFrame() {
        return mCurrentFrame;
    }
    public void setCurrentFrame(FrameLayout currentFrame) {
        mCurrentFrame = currentFrame;
    }
    public DMBaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }
    public void setCurrentFragment(DMBaseFragment currentFragment) {   mCurrentFragment = currentFragment; }
    public FragmentTransaction getTransaction() {
        return mTransaction;
    }
    public void setTransaction(FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    public boolean isCanScan() {
        return isCanScan;
    }

    public void setCanScan(boolean canScan) {
        isCanScan = canScan;
    }

    public boolean isDisabledMenuToolbarButtonOnTablet() {
        return isDisabledMenuToolbarButtonOnTablet;
    }

    public void setDisabledMenuToolbarButtonOnTablet(boolean disabledMenuToolbarButtonOnTablet) {
        isDisabledMenuToolbarButtonOnTablet = disabledMenuToolbarButtonOnTablet;
    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        mAppBarLayout = appBarLayout;
    }

    public void setAppBarElevation(int elevation) {
        try {
            if(mAppBarLayout == null) return;
            // View.setElevation exists only from API 21, so older devices keep their default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mAppBarLayout.setElevation(elevation);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDisabledLicenseCallback() {
        return isDisabledLicenseCallback;
    }

    // Bean-style getter, so Kotlin callers can use the property name disabledLicenseCallback.
    public boolean getDisabledLicenseCallback() {
        return isDisabledLicenseCallback;
    }

    public void setDisabledLicenseCallback(boolean disabledLicenseCallback) {
        isDisabledLicenseCallback = disabledLicenseCallback;
    }

    /**
     * Filled by setSearchView from the toolbar menu; getSearchView and getCurrentSearchView return
     * this same field.
     */
    private DMSearchView mCurrentSearchView;

    /**
     * Activity-level fallbacks, used only when the current fragment supplies no listener of its
     * own.
     */
    View.OnClickListener mToolbarNavigationOnClickListener;
    Toolbar.OnMenuItemClickListener mToolbarOnMenuItemClickListener;

    public View.OnClickListener getToolbarNavigationOnClickListener() {
        return mToolbarNavigationOnClickListener;
    }

    public Toolbar.OnMenuItemClickListener getToolbarOnMenuItemClickListener() {
        return mToolbarOnMenuItemClickListener;
    }

    public void setToolbarOnMenuItemClickListener(Toolbar.OnMenuItemClickListener toolbarOnMenuItemClickListener) {
        mToolbarOnMenuItemClickListener = toolbarOnMenuItemClickListener;
    }

    public void setFragment(DMBaseFragment fragment, Bundle args, String tagFragment, boolean addToBackStack) {
        // The field is updated before the transaction so events route to the new fragment
        // immediately, even before it is attached.
        mCurrentFragment = fragment;
        if(args != null) mCurrentFragment.setArguments(args);

        mTransaction = getSupportFragmentManager().beginTransaction();
        if(mTransaction == null) return;

        // Without a frame the transaction only records a back stack entry if requested and places
        // nothing; a null tag falls back to TAG_FRAGMENT.
        if (mCurrentFrame != null)
            mTransaction.replace(mCurrentFrame.getId(), mCurrentFragment, tagFragment == null ? TAG_FRAGMENT : tagFragment);
        if (addToBackStack) mTransaction.addToBackStack(null);

        // Allowing state loss lets this run after onSaveInstanceState without an exception, but
        // such a change may be missing when the activity is recreated.
        mTransaction.commitAllowingStateLoss();
    }

    public void setSearchView(int id, String mQueryHint, SearchView.OnQueryTextListener listener) {
        try {
            if(mToolbar==null) return;

            MenuItem menuItem = mToolbar.getMenu().findItem(id);
            // The action view must be a DMSearchView; a missing item or a view of another type
            // ends in the catch block and is only logged.
            mCurrentSearchView = (DMSearchView) menuItem.getActionView();
            if(mCurrentSearchView==null) return;

            // Links the search view to this toolbar before the hint and query listener are set.
            mCurrentSearchView.setToolbar(mToolbar);
            if(mQueryHint!=null) mCurrentSearchView.setQueryHint(mQueryHint);
            mCurrentSearchView.setOnQueryTextListener(listener);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DMSearchView getSearchView()
    {
        return mCurrentSearchView;
    }

    public DMSearchView getCurrentSearchView() {
        return mCurrentSearchView;
    }

    public void setCurrentSearchView(DMSearchView currentSearchView) {
        mCurrentSearchView = currentSearchView;
    }

    public void setActivity(DMBaseFragmentActivity activity) {
        // Core keeps the current activity for code elsewhere; showDialogDisabledGPS, for example,
        // uses its fragment manager.
        Core.Companion.setCurrentActivity(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-registers first because the returning activity may have replaced this one in Core.
        setActivity(this);

        // Обработчики терминалов
        if(DM_PAY_TERMINAL.getCurrentPayTerminal()  instanceof TapOnPayTerminal) {
            TapOnPayTerminal tapOnPayTerminal = (TapOnPayTerminal)DM_PAY_TERMINAL.getCurrentPayTerminal();
            // A payment terminal that recognises the result consumes it and nothing below runs.
            if(tapOnPayTerminal.processActivityResult(requestCode, resultCode, data)) return;
        }

        // Основной обработчик
        if (data != null) {
            boolean needCloseByInvalidGUID = data.getBooleanExtra(Core.Companion.getINTENT_FORCE_CLOSE_BY_INVALID_GUID(), false);
            boolean needCloseByNeedWS = data.getBooleanExtra(Core.Companion.getINTENT_FORCE_CLOSE_NEED_WS(), false);
            boolean needCloseByDisabledGPS = data.getBooleanExtra(Core.Companion.getINTENT_FORCE_CLOSE_BY_DISABLED_GPS(), false);

            // A disabled-GPS close applies to every activity type and forwards the flag to the
            // caller, so a caller of this type sees the same extra and closes too, unwinding the
            // stack.
            if (needCloseByDisabledGPS) {
                Intent result = new Intent();
                result.putExtra(Core.Companion.getINTENT_FORCE_CLOSE_BY_DISABLED_GPS(), needCloseByDisabledGPS);
                setResult(RESULT_CANCELED, result);
                finish();
                return;
            }

            // Invalid-GUID and need-WS closes propagate the same way but stop at AdminActivity and
            // LoginActivity, which stay open; both flags are copied to the result.
            if ((needCloseByInvalidGUID || needCloseByNeedWS) && !(this instanceof AdminActivity) && !(this instanceof LoginActivity))
            {
                Intent result = new Intent();
                result.putExtra(Core.Companion.getINTENT_FORCE_CLOSE_BY_INVALID_GUID(), needCloseByInvalidGUID);
                result.putExtra(Core.Companion.getINTENT_FORCE_CLOSE_NEED_WS(), needCloseByNeedWS);
                setResult(RESULT_CANCELED, result);
                finish();
                return;
            }
        }

        // A successful photo scanner result is treated as a scanned barcode; data is expected to
        // be present whenever the result is RESULT_OK.
        if (requestCode == Core.Companion.getACTIVITY_FOR_RESULT_PHOTOSCANNER() && resultCode == RESULT_OK) {
            BarcodeArgs args = new BarcodeArgs(data.getStringExtra(Core.Companion.getINTENT_PHOTOSCANNER_BARCODE()));
            onBarcodeScanned(args);
        }
        else
        {
            // Returning from location settings restarts the tracking service whatever the result
            // code; any other request goes to the current fragment.
            if (requestCode == Core.Companion.getACTIVITY_FOR_RESULT_GPS_SETTINGS()) App.getTrackService().restart(App.getContext());
            else if (mCurrentFragment != null) mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    // endregion

    // region Scans

    @Override
    public void onBarcodeScanned(BarcodeArgs args) {
        if (mCurrentFragment != null) {
            // Barcodes are dropped when no fragment is set.
            mCurrentFragment.onBarcodeScanned(args);
        }
    }

    public void initScanner() {
        // The scanner lives in Core and is shared across activities: an existing one is rebound to
        // this activity, and only the first call creates it from the configured vendor and
        // connects it.
        if(Core.Companion.getScanner() != null) Core.Companion.getScanner().setContext(this, this);
        else {
            Core.Companion.setScanner(DMScanners.GetScanner(this, this, DMScanners.getVendorScanner(Settings.SCANNER_DEVICE)));
            Core.Companion.getScanner().connectToScanner(); // Подключение к сканеру.
        }
    }

    public void startScan() {
        // Starting is refused while scanning is disabled or no scanner exists.
        if (!isCanScan) return;
        if (Core.Companion.getScanner() == null) return;
        Core.Companion.getScanner().onStartScan();
    }

    public void startScan(BarcodeArgs barcodeArgs)
    {
        if (!isCanScan) return;
        if (Core.Companion.getScanner() == null) return;
        // Passes barcode data that came with a key event, as PaxA77 delivers it, to the scanner.
        Core.Companion.getScanner().onStartScan(barcodeArgs);
    }

    public void stopScan() {
        // Not gated by isCanScan, so a scan started earlier can always be stopped.
        if (Core.Companion.getScanner() == null) return;
        Core.Companion.getScanner().onStopScan();
    }

    @Override
    public void onScanKeyPressed() {}

    /**
     * Buffer state for an external keyboard-style scanner: the collected characters, whether the
     * next character follows a left shift, and the previous key time, where 0 means no barcode is
     * in progress.
     */
    boolean previousCursorSymbolIsBig = false;
    String cursorBarcode = "";
    long lastEventTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Auto-repeated keys are never buffered or acted on; they go to normal dispatch.
        if (event.getRepeatCount() > 0)
            return super.dispatchKeyEvent(event);

        int keyCode = event.getKeyCode();

        System.out.println("TEST SCAN "+event.getCharacters());
        int action = event.getAction();

        long eventTime = 0;
        switch (action) {
            case KeyEvent.ACTION_DOWN:

                // Back is handled here on key down and consumed, so the framework never sees it.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true; // Dont send nowhere. Work behold my code
                }
                else if(keyCode == Settings.SCANKEY) {
                    // PaxA77 does not start on key down; its scan starts in the default branch
                    // from the event's characters.
                    if (!(Core.Companion.getScanner() instanceof PaxA77))
                        startScan(); // Если сканирование реализовано через ключ
                    // A scan-key press also drops any partly typed barcode from the external
                    // scanner.
                    cursorBarcode = "";
                    return true; // Dont send nowhere. Work behold my code
                }
                else if(!Settings.USE_EXTERNAL_SCANNER && keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true; // Dont send nowhere. Work behold my code
                }
                else if(Settings.USE_EXTERNAL_SCANNER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (keyCode == KeyEvent.KEYCODE_ENTER || Character.isBmpCodePoint(event.getDisplayLabel()) || Character.isLetterOrDigit(event.getDisplayLabel())))
                {
                    // Each key must arrive within EXTERNAL_SCANNER_SENSITIVITY of the previous
                    // one, e.g. with 50 and keys at 1000, 1020 and 1100 the first two are
                    // appended, the third clears the buffer, and timing restarts from 1100.
                    eventTime = event.getEventTime();

                    // инициализация курсора
                    if (lastEventTime == 0) {
                        cursorBarcode = "";
                        lastEventTime = eventTime;
                    }

                    // конец курсора по enter'у
                    if (keyCode == KeyEvent.KEYCODE_ENTER & !cursorBarcode.equals("")) {
                        // Enter with a non-empty buffer completes the barcode, dispatches it and
                        // resets both the buffer and the timer so the next key starts a new one.
                        onBarcodeScanned(new BarcodeArgs(cursorBarcode));
                        cursorBarcode = "";
                        lastEventTime = 0;
                        return true; // Dont send nowhere. Work behold my code
                    }

                    // проверка на таймаут | попытка добавить символ к сканкоду
                    if (eventTime - lastEventTime <= Settings.EXTERNAL_SCANNER_SENSITIVITY) {
                        // Shift - следующая буква заглавная
                        if(event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT)
                            previousCursorSymbolIsBig = true;
                        else {
                            // The display label becomes one character, uppercased only directly
                            // after a left shift and lowercased otherwise, so shift, a, b builds
                            // "Ab".
                            String pressedCharacter = Character.toString ((char) event.getDisplayLabel());
                            if(previousCursorSymbolIsBig) {
                                cursorBarcode += pressedCharacter.toUpperCase();
                                previousCursorSymbolIsBig = false;
                            }
                            else {
                                pressedCharacter = Character.toString ((char) event.getDisplayLabel());
                                cursorBarcode += pressedCharacter.toLowerCase();
                            }
                        }
                    }
                    else cursorBarcode = ""; // Если вышли за лимит - сброс штрихкода
                    // обновление текущего времени
                    lastEventTime = eventTime;
                }
                // Buffered keys still fall through to normal dispatch below.
                break;
            default:
                // Non-down actions carry the PaxA77 barcode as the event's characters; startScan
                // still honours isCanScan.
                if (Core.Companion.getScanner() instanceof PaxA77) {
                    String barcode = event.getCharacters();
                    if (barcode != null)
                        startScan(new BarcodeArgs(barcode));
                }

                // Releasing the scan key stops the scan and clears the buffer, consuming the
                // event.
                if(keyCode == Settings.SCANKEY) {
                    stopScan();
                    cursorBarcode = "";
                    return true; // Dont send nowhere. Work behold my code
                }
                else if(!Settings.USE_EXTERNAL_SCANNER && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Without an external scanner, Enter is swallowed on key down and acted on
                    // here on release, handing it to the current fragment.
                    onEnterPressed();
                    return true; // Dont send nowhere. Work behold my code
                }
                break;
        }

        // Everything not consumed above goes through normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    public boolean onEnterPressed() {
        // True only when a current fragment exists and reports that it handled Enter.
        return((getCurrentFragment() != null) && getCurrentFragment().onEnterPressed());
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the scan key stops scanning and is reported as handled.
        if (keyCode == Settings.SCANKEY) {
            stopScan();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        // Repeated presses are reported as not handled and are not acted on.
        if (repeatCount > 0)
            return false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        else if (keyCode == Settings.SCANKEY) // Если сканирование реализовано через ключ
        {
            startScan();
            // Returns false after starting the scan, so the key is not reported as handled.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    // endregion

    // region GPS Tracker

    DMBaseDialog mDialogDisabledGPS;

    public void showDialogDisabledGPS() {
        try{
            // Nothing is shown when GPS tracking is turned off in settings.
            if(!Settings.USE_GPS_TRACKER) return;
            // The dialog cannot be cancelled, so the user must either open location settings or
            // close the activity.
            mDialogDisabledGPS = DMBaseDialog.newInstance(null,
                    Utils.getResourcesString(R.string.res_dialog_gps_provider_need_enable),
                    Utils.getResourcesString(R.string.res_dialog_gps_open_settings),
                    Utils.getResourcesString(R.string.res_cancel),
                    null,
                    false);

            mDialogDisabledGPS.setPositiveButtonClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Location settings are opened for a result, so onActivityResult restarts
                        // the tracking service on return.
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), Core.Companion.getACTIVITY_FOR_RESULT_GPS_SETTINGS());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            mDialogDisabledGPS.setNegativeButtonClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Cancelling closes the activity with the disabled-GPS flag, which its callers
                    // pass on.
                    closeByDisabledGPS();
                }
            });

            mDialogDisabledGPS.setCancelable(false);
            // Shown through the fragment manager of Core's current activity, which may differ from
            // this instance.
            mDialogDisabledGPS.show(Core.Companion.getCurrentActivity().getSupportFragmentManager(), "DIALOG");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onGPSProviderEnabled() {
        try{
            if(!Settings.USE_GPS_TRACKER) return;
            // Dismisses only a dialog that exists and is on screen; otherwise nothing happens.
            if (mDialogDisabledGPS != null)
                if (mDialogDisabledGPS.getDialog() != null)
                    if (mDialogDisabledGPS.getDialog().isShowing())
                        mDialogDisabledGPS.dismiss();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onGPSProviderDisabled() {
        try {
            if(!Settings.USE_GPS_TRACKER) return;
            // Shows the dialog when none was created yet or when the previous one is no longer
            // showing; a dialog object without an attached Dialog is left alone.
            if (mDialogDisabledGPS == null)
                showDialogDisabledGPS();
            else if (mDialogDisabledGPS.getDialog() != null)
                if (!mDialogDisabledGPS.getDialog().isShowing())
                    showDialogDisabledGPS();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void closeByDisabledGPS() {
        try{
            // Tracking stops before the activity closes, and RESULT_CANCELED with the disabled-GPS
            // extra makes a caller of this type close as well.
            App.getTrackService().stop();
            Intent result = new Intent();
            result.putExtra(Core.Companion.getINTENT_FORCE_CLOSE_BY_DISABLED_GPS(), true);
            setResult(RESULT_CANCELED, result);
            finish();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    // endregion

    // region Snackbar and Dialogs

    public void showSnackbar(SnackbarData data) {
        // The snackbar anchors to Core's current view, or to the content root when none is set.
        View view = Core.Companion.getCurrentView();
        // The optional action pairs a button label with the callback run on click; without it
        // neither label nor listener is passed.
        Pair<String, ? extends Function0> action = data.getAction();
        AlertInstruments.Companion.getInstance().showSnackBar(
                data.getTitle(),
                view != null ? view : findViewById(android.R.id.content),
                action != null ? action.getFirst() : null,
                data.getDuration(),
                action != null ? v -> action.getSecond().invoke() : null);
    }

    public void showOneButtonDialog(OneButtonDialogData data) {
        // The button pair holds the label first and the click callback second; the dialog
        // arguments are ignored.
        AlertInstruments.Companion.getInstance().showDialogOneBtn(
                this,
                data.getTitle(),
                data.getMessage(),
                data.getButton().getFirst(),
                (dialog, which) -> data.getButton().getSecond().invoke());
    }

    public void showTwoButtonsDialog(TwoButtonDialogData data) {
        // Positive and negative buttons each pair a label with the callback run when that button
        // is pressed.
        AlertInstruments.Companion.getInstance().showDialogTwoBtns(
                this,
                data.getTitle(),
                data.getMessage(),
                data.getPositiveButton().getFirst(),
                data.getNegativeButton().getFirst(),
                (dialog, which) -> data.getPositiveButton().getSecond().invoke(),
                (dialog, which) -> data.getNegativeButton().getSecond().invoke());
    }

    public void showThreeButtonsDialog(ThreeButtonDialogData data) {
        // Same pattern as the two-button dialog, with a neutral button added after the negative
        // one.
        AlertInstruments.Companion.getInstance().showDialogThreeBtns(
                this,
                data.getTitle(),
                data.getMessage(),
                data.getPositiveButton().getFirst(),
                data.getNegativeButton().getFirst(),
                data.getNeutralButton().getFirst(),
                (dialog, which) -> data.getPositiveButton().getSecond().invoke(),
                (dialog, which) -> data.getNegativeButton().getSecond().invoke(),
                (dialog, which) -> data.getNeutralButton().getSecond().invoke()
        );
    }

    // endregion
}
