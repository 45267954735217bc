// Stands in for the data-binding runtime (com.android.databinding:library): what DataBindingUtil asks to
// turn a layout id (or a root tag "layout/<name>_0") into the generated binding of that layout.
package android.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** The binding for a layout whose root view is view, or null when the layout is not this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The same for a merge layout inflated as several root views; null when not known. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The layout id for a root tag "layout/<name>_0", or 0 when the tag is none of this mapper's. */
    public abstract int getLayoutId(String tag);

    /** The name of a BR id, or null. */
    public abstract String convertBrIdToString(int id);
}
