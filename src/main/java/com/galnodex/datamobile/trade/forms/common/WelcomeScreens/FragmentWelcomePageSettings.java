/*
 * Lets the user pick the work type and the module on the walkthrough's settings page, keeping each
 * choice in a field that ActivityWelcome reads when the user moves on or finishes. Choosing a work
 * type also changes the description text and shows the module choice for every type other than
 * SERVER. Spinner positions are turned into enum values by index, so each string array must list
 * its items in the order in which the matching enum declares its constants.
 */
package com.galnodex.datamobile.trade.forms.common.WelcomeScreens;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.adapters.Spinners.AdapterWelcomePageTypeWork;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.Utils;

public class FragmentWelcomePageSettings extends DMBaseFragment {

    TextView tvWelcomePageDescription;
    AppCompatSpinner spnrWelcomePageTypeWork;
    AppCompatSpinner spnrWelcomePageTypeDemoModule;
    LinearLayout llWelcomePageTypeDemoModule;

    /**
     * These defaults hold until a spinner reports a selection; if nothing is picked,
     * ActivityWelcome sees SERVER and ADMIN.
     */
    DMEnums.TypeWork mTypeWork = DMEnums.TypeWork.SERVER;
    DMEnums.TradeMode mTradeMode = DMEnums.TradeMode.ADMIN;

    public FragmentWelcomePageSettings() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The spinner adapters below use getParentActivity, so the parent activity is set first.
        setParentActivity((DMBaseFragmentActivity) getActivity());
        setRetainInstance(true);

        View root = inflater.inflate(R.layout.common_welcome_screen_page_settings, container, false);
        tvWelcomePageDescription = (TextView) root.findViewById(R.id.tvWelcomePageDescription);
        spnrWelcomePageTypeWork = (AppCompatSpinner) root.findViewById(R.id.spnrWelcomePageTypeWork);
        spnrWelcomePageTypeDemoModule = (AppCompatSpinner) root.findViewById(R.id.spnrWelcomePageTypeDemoModule);
        llWelcomePageTypeDemoModule = (LinearLayout) root.findViewById(R.id.llWelcomePageTypeDemoModule);

        // Both spinners use the same adapter type, each filled from a different string array.
        spnrWelcomePageTypeWork.setAdapter(new AdapterWelcomePageTypeWork(getParentActivity(), getParentActivity().getResources().getStringArray(R.array.res_array_type_of_works)));
        spnrWelcomePageTypeDemoModule.setAdapter(new AdapterWelcomePageTypeWork(getParentActivity(), getParentActivity().getResources().getStringArray(R.array.res_array_modules)));

        spnrWelcomePageTypeWork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes the enum directly, so position 0 gives the first
                    // TypeWork constant. A position past the end of the enum throws, and the
                    // exception is printed while the previous type is kept.
                    setTypeWork(DMEnums.TypeWork.values()[position]);
                    // The description is refreshed after the type is stored, because it reads
                    // getTypeWork.
                    setTypeWorkDescription();
                    // The module row is hidden for SERVER and shown for every other type.
                    llWelcomePageTypeDemoModule.setVisibility(getTypeWork() == DMEnums.TypeWork.SERVER ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnrWelcomePageTypeDemoModule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Uses the same index mapping as the work type spinner, against TradeMode;
                    // ActivityWelcome opens the user login only for USER.
                    setTradeMode(DMEnums.TradeMode.values()[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return root;
    }

    /**
     * Chooses one of two descriptions: SERVER gets its own text and every other type gets the demo
     * text.
     */
    public void setTypeWorkDescription() {

        if (getTypeWork() == DMEnums.TypeWork.SERVER) {
            tvWelcomePageDescription.setText(Utils.getResourcesString(R.string.res_welcome_screen_4_description_server));
        } else {
            tvWelcomePageDescription.setText(Utils.getResourcesString(R.string.res_welcome_screen_4_description_demo));
        }

    }

    public DMEnums.TypeWork getTypeWork() {
        return mTypeWork;
    }

    public void setTypeWork(DMEnums.TypeWork typeWork) {
        mTypeWork = typeWork;
    }

    public DMEnums.TradeMode getTradeMode() {
        return mTradeMode;
    }

    public void setTradeMode(DMEnums.TradeMode tradeMode) {
        mTradeMode = tradeMode;
    }
}
