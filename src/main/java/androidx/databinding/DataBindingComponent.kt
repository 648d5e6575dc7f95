package androidx.databinding

/**
 * The data-binding compiler generates this interface for each app (the runtime only refers to it);
 * with no binding adapters of this app it is empty.
 */
interface DataBindingComponent
