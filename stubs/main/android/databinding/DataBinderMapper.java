// Stand-in for data binding's DataBinderMapper (android.databinding library, not served): only
// what DataBinderMapperImpl overrides.
package android.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
