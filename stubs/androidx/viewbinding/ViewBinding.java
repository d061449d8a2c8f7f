// Stand-in for androidx.viewbinding (not served by a reachable registry); PowerMenu's classes
// refer to this one interface.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
