/*
 * Runs the first-launch walkthrough as a six-page ViewPager: three information pages, a settings
 * page for the work type and module, a QR configuration scan page and a closing page. The Back and
 * Next buttons and a successful QR read move the pager one page at a time. Each page change
 * updates the progress bar, the visibility of the Back button and the label on the Next button.
 * Moving forward from the settings page to the scan page switches the demo database on or off
 * according to the chosen work type. Next on the last page clears the first-launch flag, saves the
 * settings, opens the user or admin login screen and closes this activity.
 */
package com.galnodex.datamobile.trade.forms.common.WelcomeScreens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.helpers.DMDemoDB;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnQRConfigurationReaderListener;
import com.galnodex.datamobile.trade.forms.admin.AdminFragmentScanQRConfig;
import com.galnodex.datamobile.trade.forms.admin.AdminLoginActivity;
import com.galnodex.datamobile.trade.forms.common.LoginActivity;

public class ActivityWelcome extends DMBaseFragmentActivity {

    // region Fields

    ViewPager vpWelcomeScreenMain;
    Button btnWelcomeScreenBack;
    Button btnWelcomeScreenNext;
    ProgressBar pgWelcomeScreenState;

    /**
     * Supplies the six pages; its getCount also sets the progress bar maximum and decides which
     * page counts as the last one.
     */
    WelcomePagesAdapter mWelcomePagesAdapter;

    /**
     * The settings and scan pages are kept in fields so the activity can read the chosen modes and
     * attach the QR listener; each is either created once in getItem or restored in onCreate.
     */
    FragmentWelcomePageSettings mFragmentWelcomePageSettings;
    AdminFragmentScanQRConfig mAdminFragmentScanQRConfig;
    /**
     * Set on the QR scan page, whether made by getItem or restored after recreation.
     */
    final OnQRConfigurationReaderListener mOnQRConfigurationReaderListener = new OnQRConfigurationReaderListener() {
        @Override
        public void onReadConfigurationSuccess() {
            showNextPage();
        }

        @Override
        public void onReadConfigurationError(String reason) {
        }
    };
    /**
     * Set when this activity has switched the demo database on, so a later pass that picks another
     * work type knows to switch it off.
     */
    boolean mDemoDBWasEnabled = false;
    /**
     * Index of the page that was selected before the current one; the demo switch runs only on the
     * step from page 3 to page 4.
     */
    int mLastPageIndex = 0;

    // endregion Fields

    // region Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_welcome_screen);

        vpWelcomeScreenMain = (ViewPager) findViewById(R.id.vpWelcomeScreenMain);
        btnWelcomeScreenBack = (Button) findViewById(R.id.btnWelcomeScreenBack);
        btnWelcomeScreenNext = (Button) findViewById(R.id.btnWelcomeScreenNext);
        pgWelcomeScreenState = (ProgressBar) findViewById(R.id.pgWelcomeScreenState);

        // Attached to the pager only after the saved page fields have been restored below.
        mWelcomePagesAdapter = new WelcomePagesAdapter(getSupportFragmentManager());

        // After recreation the FragmentManager restores the pages without calling getItem, detached
        // pages included, so the fields are taken back from the saved state.
        if (savedInstanceState != null) {
            mLastPageIndex = savedInstanceState.getInt("mLastPageIndex", 0);
            mFragmentWelcomePageSettings = (FragmentWelcomePageSettings) getSupportFragmentManager().getFragment(savedInstanceState, "mFragmentWelcomePageSettings");
            mAdminFragmentScanQRConfig = (AdminFragmentScanQRConfig) getSupportFragmentManager().getFragment(savedInstanceState, "mAdminFragmentScanQRConfig");
            if (mAdminFragmentScanQRConfig != null) {
                // The listener is set again on the restored scan page so that a successful read
                // still advances the pager.
                mAdminFragmentScanQRConfig.setOnQRConfigurationReaderListener(mOnQRConfigurationReaderListener);
            }
        }

        vpWelcomeScreenMain.setAdapter(mWelcomePagesAdapter);

        vpWelcomeScreenMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {

                // The maximum is the page count, so progress runs from 1 to 6: page index 0 shows
                // 1 and the last index, 5, shows 6.
                pgWelcomeScreenState.setProgress(position + 1);
                // Back is hidden on the first page, where there is no earlier page.
                btnWelcomeScreenBack.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);

                // The last index is 5, where the Next button reads Finish.
                if (position == mWelcomePagesAdapter.getCount() - 1) {
                    btnWelcomeScreenNext.setText(Utils.getResourcesString(R.string.res_finish));
                } else {
                    btnWelcomeScreenNext.setText(Utils.getResourcesString(R.string.res_next));
                }

                // Установка режима демо всегда на вкладке 4, если она была перепройдена повторно,
                // плюс необходимо учесть, что это повторный проход

                if (mLastPageIndex == 3 && position == 4 && mFragmentWelcomePageSettings != null) {
                    // Each forward step from settings to scan applies the choice again. DEMO
                    // enables the demo database and remembers that it did; any other type disables
                    // it, but only if this activity enabled it earlier.
                    if (mFragmentWelcomePageSettings.getTypeWork() == DMEnums.TypeWork.DEMO) {
                        mDemoDBWasEnabled = true;
                        DMDemoDB demo = new DMDemoDB();
                        demo.enable();
                    } else if (mDemoDBWasEnabled) {
                        DMDemoDB demo = new DMDemoDB();
                        demo.disable();
                        mDemoDBWasEnabled = false;
                    }
                }

                // Recorded after the check above so that the check compares the previous page with
                // the new one.
                mLastPageIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        btnWelcomeScreenBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousPage();
            }
        });

        btnWelcomeScreenNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the last page the button ends the walkthrough instead of paging.
                if (vpWelcomeScreenMain.getCurrentItem() == mWelcomePagesAdapter.getCount() - 1) {

                    // The first-launch flag is cleared and written to settings before any login
                    // screen opens.
                    Settings.IS_FIRST_LAUNCH = false;
                    Settings.writeSettings();
                    try {
                        // USER mode opens the user login. Any other mode, and any exception here,
                        // such as a settings page that does not exist, opens the admin login.
                        if (mFragmentWelcomePageSettings.getTradeMode() == DMEnums.TradeMode.USER) {
                            startActivity(new Intent(ActivityWelcome.this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(ActivityWelcome.this, AdminLoginActivity.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(ActivityWelcome.this, AdminLoginActivity.class));
                    }
                    // Removes the walkthrough from the back stack, so Back from the login screen
                    // does not return to it.
                    finish();

                } else {
                    showNextPage();
                }

            }
        });

        // Set once from the page count, which is six.
        pgWelcomeScreenState.setMax(mWelcomePagesAdapter.getCount());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the page-3-to-4 check still works after the activity is recreated.
        outState.putInt("mLastPageIndex", mLastPageIndex);
        // putFragment stores a reference that getFragment in onCreate resolves back to the
        // restored instance.
        if (mFragmentWelcomePageSettings != null)
            getSupportFragmentManager().putFragment(outState, "mFragmentWelcomePageSettings", mFragmentWelcomePageSettings);
        if (mAdminFragmentScanQRConfig != null)
            getSupportFragmentManager().putFragment(outState, "mAdminFragmentScanQRConfig", mAdminFragmentScanQRConfig);
    }

    // endregion Activity Methods

    // region Methods

    public void showNextPage() {
        // The ViewPager clamps an index that falls past either end to the first or last page.
        vpWelcomeScreenMain.setCurrentItem(vpWelcomeScreenMain.getCurrentItem() + 1);
    }

    public void showPreviousPage() {
        // On the first page the index -1 is clamped by the ViewPager to 0.
        vpWelcomeScreenMain.setCurrentItem(vpWelcomeScreenMain.getCurrentItem() - 1);
    }

    // endregion Methods

    // region Classes

    private class WelcomePagesAdapter extends FragmentPagerAdapter {

        // region Constructors

        public WelcomePagesAdapter(FragmentManager fm) {
            super(fm);
        }

        // endregion Constructors

        // region Methods

        @Override
        public DMBaseFragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for
            // the position yet.
            switch (position) {
                case 0:
                    return FragmentWelcomePage.newInstance(
                            R.string.res_welcome_screen_1_title,
                            R.string.res_welcome_screen_1_message,
                            R.mipmap.img_welcome_screen_1);
                case 1:
                    return FragmentWelcomePage.newInstance(
                            R.string.res_welcome_screen_2_title,
                            R.string.res_welcome_screen_2_message,
                            R.mipmap.img_welcome_screen_2);
                case 2:
                    return FragmentWelcomePage.newInstance(
                            R.string.res_welcome_screen_3_title,
                            R.string.res_welcome_screen_3_message,
                            R.mipmap.img_welcome_screen_3);
                // Reuses the field so the activity and the pager share one settings page instance.
                case 3: {
                    if (mFragmentWelcomePageSettings == null) {
                        mFragmentWelcomePageSettings = new FragmentWelcomePageSettings();
                    }
                    return mFragmentWelcomePageSettings;
                }
                case 4: {
                    if (mAdminFragmentScanQRConfig == null) {
                        mAdminFragmentScanQRConfig = new AdminFragmentScanQRConfig();
                        // A successful read calls showNextPage, which moves on to the closing
                        // page.
                        mAdminFragmentScanQRConfig.setOnQRConfigurationReaderListener(mOnQRConfigurationReaderListener);
                    }
                    return mAdminFragmentScanQRConfig;
                }
                case 5:
                    // The closing page has no field because the activity never reads from it.
                    return new FragmentWelcomePageFinish();
                default:
                    return FragmentWelcomePage.newInstance(
                            R.string.res_welcome_screen_1_title,
                            R.string.res_welcome_screen_1_message,
                            R.mipmap.img_welcome_screen_1);
            }
        }

        @Override
        public int getCount() {
            // Six pages, indices 0 to 5; the page indices checked in onCreate depend on this
            // order.
            return 6;
        }

        // endregion Methods

    }

    // endregion Classes

}
