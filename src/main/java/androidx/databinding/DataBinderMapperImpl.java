/*
 * Registers one child mapper at construction; the merged parent then answers every binding lookup
 * through the mappers it was given.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads, which the data-binding build step would generate: it hands
 * the app's layouts to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dorredor.faceting.DataBinderMapperImpl());
    }
}
