// Stands in for the data-binding runtime (com.android.databinding:library), which is not served in the
// form the checked-in binding classes call. The binding compiler would generate this interface with a
// getter per instance binding adapter; the app's adapters are all static, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
