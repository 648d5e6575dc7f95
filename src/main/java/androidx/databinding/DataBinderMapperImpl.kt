package androidx.databinding

/** The mapper DataBindingUtil loads by this name; it delegates to the app's own mapper. */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    /**
     * The app's mapper must be added here, or no layout gets a binding.
     */
    init {
        addMapper(com.alrovik.DataBinderMapperImpl())
    }
}
