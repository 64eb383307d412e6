/*
 * Stand-in for androidx.databinding:databinding-runtime (DataBindingComponent), which no registry
 * here serves. The project declares no binding adapters that need a component, so it is empty.
 */
package androidx.databinding;

/** Holds the instance binding adapters of a build; passed through to the bindings. */
public interface DataBindingComponent {
}
