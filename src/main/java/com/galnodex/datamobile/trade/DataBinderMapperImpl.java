/*
 * Data-binding mapper for the app's eleven binding layouts. getDataBinder creates the generated
 * binding class for a layout id after checking that the root view's tag names the same layout.
 * getLayoutId resolves such a tag back to a layout id through LAYOUT_IDS. convertBrIdToString
 * turns a BR id into its property name through BR_NAMES. The tag strings in the switch, the
 * LAYOUT_IDS entries and BR_NAMES must all describe the same layouts and properties. Adding a
 * binding layout or a bindable property therefore means updating each of them together.
 */
package com.galnodex.datamobile.trade;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.galnodex.datamobile.trade.databinding.AdapterArtCharLoadingBindingImpl;
import com.galnodex.datamobile.trade.databinding.AdapterListArtCharsBindingImpl;
import com.galnodex.datamobile.trade.databinding.AdapterListArtCharsWithoutImageBindingImpl;
import com.galnodex.datamobile.trade.databinding.AdminFragmentCommonAccountingSettingsBindingImpl;
import com.galnodex.datamobile.trade.databinding.AdminFragmentCommonDevicesSettingsBindingImpl;
import com.galnodex.datamobile.trade.databinding.AdminFragmentCommonNetworkSettingsBindingImpl;
import com.galnodex.datamobile.trade.databinding.AdminFragmentCommonOtherSettingsBindingImpl;
import com.galnodex.datamobile.trade.databinding.AdminFragmentDeliverySettingsBindingImpl;
import com.galnodex.datamobile.trade.databinding.AdminFragmentSellerSettingsBindingImpl;
import com.galnodex.datamobile.trade.databinding.CommonFragmentAtolOnlineParamsBindingImpl;
import com.galnodex.datamobile.trade.databinding.CommonFragmentAtolOnlineProfilesBindingImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each binding layout of the app to its binding class. DataBindingUtil asks it by layout id (after
 * inflating) or by the root tag "layout/<name>_0" (when binding a view that is already inflated).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a root tag to its layout id, one entry per binding layout. The tag is "layout/" plus
     * the layout file name plus "_0"; for example "layout/adapter_list_art_chars_0" gives
     * R.layout.adapter_list_art_chars.
     */
    private static final Map<String, Integer> LAYOUT_IDS = new HashMap<>();
    static {
        // Keys are what getLayoutId receives; a key spelled differently from the tag set in the
        // layout file makes the lookup for that layout return 0.
        LAYOUT_IDS.put("layout/adapter_art_char_loading_0", R.layout.adapter_art_char_loading);
        LAYOUT_IDS.put("layout/adapter_list_art_chars_0", R.layout.adapter_list_art_chars);
        LAYOUT_IDS.put("layout/adapter_list_art_chars_without_image_0", R.layout.adapter_list_art_chars_without_image);
        LAYOUT_IDS.put("layout/admin_fragment_common_accounting_settings_0", R.layout.admin_fragment_common_accounting_settings);
        LAYOUT_IDS.put("layout/admin_fragment_common_devices_settings_0", R.layout.admin_fragment_common_devices_settings);
        LAYOUT_IDS.put("layout/admin_fragment_common_network_settings_0", R.layout.admin_fragment_common_network_settings);
        LAYOUT_IDS.put("layout/admin_fragment_common_other_settings_0", R.layout.admin_fragment_common_other_settings);
        LAYOUT_IDS.put("layout/admin_fragment_delivery_settings_0", R.layout.admin_fragment_delivery_settings);
        LAYOUT_IDS.put("layout/admin_fragment_seller_settings_0", R.layout.admin_fragment_seller_settings);
        LAYOUT_IDS.put("layout/common_fragment_atol_online_params_0", R.layout.common_fragment_atol_online_params);
        LAYOUT_IDS.put("layout/common_fragment_atol_online_profiles_0", R.layout.common_fragment_atol_online_profiles);
    }

    /**
     * Names are indexed by BR id, so their order must match the numbers in BR: index 0 is "_all"
     * and index 6 is "viewModel".
     */
    private static final String[] BR_NAMES = {"_all", "artChar", "binder", "bitmap", "isPriceSale", "listener", "viewModel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The root tag records which layout file the view came from; a view inflated without a
        // binding layout has no tag and is rejected at once instead of being bound.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each case accepts the view only if its tag names the same layout as layoutId, so a view
        // inflated from one layout cannot be bound with another layout's binding class.
        switch (layoutId) {
            case R.layout.adapter_art_char_loading:
                if ("layout/adapter_art_char_loading_0".equals(tag)) {
                    return new AdapterArtCharLoadingBindingImpl(component, view);
                }
                // A tag naming a different layout, or a tag that is not a String, fails the equals
                // check and ends here.
                throw new IllegalArgumentException("The tag for adapter_art_char_loading is invalid. Received: " + tag);
            case R.layout.adapter_list_art_chars:
                if ("layout/adapter_list_art_chars_0".equals(tag)) {
                    return new AdapterListArtCharsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for adapter_list_art_chars is invalid. Received: " + tag);
            case R.layout.adapter_list_art_chars_without_image:
                if ("layout/adapter_list_art_chars_without_image_0".equals(tag)) {
                    return new AdapterListArtCharsWithoutImageBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for adapter_list_art_chars_without_image is invalid. Received: " + tag);
            case R.layout.admin_fragment_common_accounting_settings:
                if ("layout/admin_fragment_common_accounting_settings_0".equals(tag)) {
                    return new AdminFragmentCommonAccountingSettingsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for admin_fragment_common_accounting_settings is invalid. Received: " + tag);
            case R.layout.admin_fragment_common_devices_settings:
                if ("layout/admin_fragment_common_devices_settings_0".equals(tag)) {
                    return new AdminFragmentCommonDevicesSettingsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for admin_fragment_common_devices_settings is invalid. Received: " + tag);
            case R.layout.admin_fragment_common_network_settings:
                if ("layout/admin_fragment_common_network_settings_0".equals(tag)) {
                    return new AdminFragmentCommonNetworkSettingsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for admin_fragment_common_network_settings is invalid. Received: " + tag);
            case R.layout.admin_fragment_common_other_settings:
                if ("layout/admin_fragment_common_other_settings_0".equals(tag)) {
                    return new AdminFragmentCommonOtherSettingsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for admin_fragment_common_other_settings is invalid. Received: " + tag);
            case R.layout.admin_fragment_delivery_settings:
                if ("layout/admin_fragment_delivery_settings_0".equals(tag)) {
                    return new AdminFragmentDeliverySettingsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for admin_fragment_delivery_settings is invalid. Received: " + tag);
            case R.layout.admin_fragment_seller_settings:
                if ("layout/admin_fragment_seller_settings_0".equals(tag)) {
                    return new AdminFragmentSellerSettingsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for admin_fragment_seller_settings is invalid. Received: " + tag);
            case R.layout.common_fragment_atol_online_params:
                if ("layout/common_fragment_atol_online_params_0".equals(tag)) {
                    return new CommonFragmentAtolOnlineParamsBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for common_fragment_atol_online_params is invalid. Received: " + tag);
            case R.layout.common_fragment_atol_online_profiles:
                if ("layout/common_fragment_atol_online_profiles_0".equals(tag)) {
                    return new CommonFragmentAtolOnlineProfilesBindingImpl(component, view);
                }
                throw new IllegalArgumentException("The tag for common_fragment_atol_online_profiles is invalid. Received: " + tag);
        }
        // A layout id outside the eleven binding layouts gives null, meaning no binding class
        // exists for it.
        return null;
    }

    /**
     * Always null whatever the layout id; only the single-view overload above creates bindings.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // no binding layout of the app has a <merge> root
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A view without a tag belongs to no binding layout, and 0 stands for no layout.
        if (tag == null) {
            return 0;
        }
        Integer id = LAYOUT_IDS.get(tag);
        // An unknown tag also gives 0 rather than null, since the return type is a primitive int.
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The bounds check turns any id outside 0..6 into null instead of an index exception: 4
        // gives "isPriceSale", while 7 or -1 give null.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
