// Stands in for androidx.databinding.DataBinderMapper of the androidx data binding library
// (databinding-runtime), which no registry reachable here serves. Only what the app's generated
// mapper overrides and DataBindingUtil calls.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * This stub lacks the library's abstract getLayoutId(String) and convertBrIdToString(int).
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** Mappers of libraries whose layouts this one may also have to bind. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
