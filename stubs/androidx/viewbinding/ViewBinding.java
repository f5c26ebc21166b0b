// Stand-in for androidx.viewbinding.ViewBinding (Google-only artifact, not served); PowerSpinner's bindings implement it.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
