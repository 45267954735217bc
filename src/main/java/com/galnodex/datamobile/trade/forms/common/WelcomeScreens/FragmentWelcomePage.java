/*
 * Shows one information page of the walkthrough: a title, a message and an image. Their resource
 * IDs are passed to newInstance and read back from the fragment arguments when the view is built.
 */
package com.galnodex.datamobile.trade.forms.common.WelcomeScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragment;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.helpers.Utils;

public class FragmentWelcomePage extends DMBaseFragment {

    /**
     * Resource IDs for the title text, the message text and the image; each stays 0 until
     * onCreateView reads the arguments.
     */
    int mTitleID, mMessageID, mImageID;
    ImageView ivWelcomePageImage;
    TextView tvWelcomePageTitle, tvWelcomePageMessage;

    /**
     * The framework recreates fragments through this constructor, so page content has to travel in
     * the arguments rather than in constructor parameters.
     */
    public FragmentWelcomePage() {
        // Required empty public constructor
    }

    public static FragmentWelcomePage newInstance(int titleID, int messageID, int imageID) {
        FragmentWelcomePage fragment = new FragmentWelcomePage();
        Bundle args = new Bundle();
        // The keys come from Core, so onCreateView reads back the same three values under the same
        // names.
        args.putInt(Core.Companion.getBUNDLE_WELCOME_PAGE_TITLE_ID(), titleID);
        args.putInt(Core.Companion.getBUNDLE_WELCOME_PAGE_MESSAGE_ID(), messageID);
        args.putInt(Core.Companion.getBUNDLE_WELCOME_PAGE_IMAGE_ID(), imageID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        setParentActivity((DMBaseFragmentActivity) getActivity());
        // Retained across configuration changes, so the same instance and its fields are kept when
        // the activity is recreated.
        setRetainInstance(true);

        View root = inflater.inflate(R.layout.common_welcome_screen_page, container, false);

        ivWelcomePageImage = (ImageView) root.findViewById(R.id.ivWelcomePageImage);
        tvWelcomePageTitle = (TextView) root.findViewById(R.id.tvWelcomePageTitle);
        tvWelcomePageMessage = (TextView) root.findViewById(R.id.tvWelcomePageMessage);

        // Without arguments, the IDs keep the values they already hold.
        if (getArguments() != null) {
            mTitleID = getArguments().getInt(Core.Companion.getBUNDLE_WELCOME_PAGE_TITLE_ID());
            mMessageID = getArguments().getInt(Core.Companion.getBUNDLE_WELCOME_PAGE_MESSAGE_ID());
            mImageID = getArguments().getInt(Core.Companion.getBUNDLE_WELCOME_PAGE_IMAGE_ID());
        }

        // A failed lookup is printed, and any view not yet set keeps what the layout defines.
        try {
            tvWelcomePageTitle.setText(Utils.getResourcesString(mTitleID));
            tvWelcomePageMessage.setText(Utils.getResourcesString(mMessageID));
            ivWelcomePageImage.setImageResource(mImageID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;

    }

}
