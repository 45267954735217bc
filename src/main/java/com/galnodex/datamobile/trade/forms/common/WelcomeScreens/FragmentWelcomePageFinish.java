/*
 * Shows the closing page of the walkthrough. Its message is loaded from a string resource and
 * parsed as HTML so that any links in it can be tapped.
 */
package com.galnodex.datamobile.trade.forms.common.WelcomeScreens;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.helpers.Utils;

public class FragmentWelcomePageFinish extends DMBaseFragment {

    TextView tvWelcomePageMessage, tvWelcomePageFTP, tvWelcomePageSite;

    public FragmentWelcomePageFinish() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setParentActivity((DMBaseFragmentActivity) getActivity());
        // Kept across configuration changes, like the other walkthrough pages.
        setRetainInstance(true);

        View root = inflater.inflate(R.layout.common_welcome_screen_page_finish, container, false);

        tvWelcomePageMessage = (TextView) root.findViewById(R.id.tvWelcomePageMessage);
        tvWelcomePageFTP = (TextView) root.findViewById(R.id.tvWelcomePageFTP);
        tvWelcomePageSite = (TextView) root.findViewById(R.id.tvWelcomePageSite);

        // Only the message view gets text here; the other two views keep their layout content.
        setLinkedText(tvWelcomePageMessage, Utils.getResourcesString(R.string.res_welcome_screen_5_message));

        return root;
    }

    public void setLinkedText(TextView textView, String text) {
        try {
            // The movement method makes link spans respond to taps; without it, links are drawn
            // but do nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // Html.fromHtml turns markup such as anchor tags into styled spans.
            textView.setText(Html.fromHtml(text));
        } catch (Exception ex) {
            // Errors are only printed, and the view keeps the text it already had.
            ex.printStackTrace();
        }
    }

}
