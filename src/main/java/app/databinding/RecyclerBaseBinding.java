/*
 * Abstract binding base for a layout holding a RecyclerView. It passes the component, root and
 * field count to ViewDataBinding and stores no fields of its own.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerBaseBinding extends ViewDataBinding {

    public RecyclerBaseBinding(Object component, View root, int localFieldCount,
                               RecyclerView recyclerView) {
        super(component, root, localFieldCount);
    }
}
