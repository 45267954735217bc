// Stands in for the data-binding runtime's CompoundButtonBindingAdapter: the adapters 1.3.1 jar on the
// class path has this class without the nested OnCheckedChanged type the generated bindings cast to, so
// this source copy (which takes its place in target/classes) has the members the bindings call.
package android.databinding.adapters;

import android.databinding.InverseBindingListener;
import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {

    /** Sets the checked state only when it differs, so an inverse listener is not fired for nothing. */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }

    /**
     * Installs the checked-change listener; with an inverse listener, each change goes to the listener
     * (if any) and then to the inverse listener, which writes the state back to the bound data.
     */
    public static void setListeners(CompoundButton view, final CompoundButton.OnCheckedChangeListener listener,
                                    final InverseBindingListener attrChange) {
        if (attrChange == null) {
            view.setOnCheckedChangeListener(listener);
        } else {
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckedChanged(buttonView, isChecked);
                    }
                    attrChange.onChange();
                }
            });
        }
    }

    /** The checked-change event as a binding expression gives it. */
    public interface OnCheckedChanged extends CompoundButton.OnCheckedChangeListener {
    }
}
