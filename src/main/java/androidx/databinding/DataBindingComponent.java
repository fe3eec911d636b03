package androidx.databinding;

/**
 * The binding component type that ViewDataBinding expects the app to provide. The layouts here use
 * only static binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
