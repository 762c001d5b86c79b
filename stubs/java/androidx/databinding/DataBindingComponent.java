// Stands in for androidx.databinding.DataBindingComponent of the androidx data binding library
// (databinding-runtime), which no registry reachable here serves. The build generates no component,
// so it stays empty and every binding receives null for it.
package androidx.databinding;

public interface DataBindingComponent {
}
