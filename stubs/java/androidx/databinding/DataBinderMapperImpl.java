/*
 * Stand-in for the app-level androidx.databinding.DataBinderMapperImpl that the data-binding
 * compiler generates in an app build (no registry serves it): DataBindingUtil looks the project's
 * bindings up through it. It joins the project's mapper, com.calldorado.android.DataBinderMapperImpl.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.calldorado.android.DataBinderMapperImpl());
    }
}
