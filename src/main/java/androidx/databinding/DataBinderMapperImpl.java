package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's merged data-binding mapper, which the data-binding build step would generate: the
 * binding of a layout comes from the app's own mapper (com.soldeno.feedster.DataBinderMapperImpl)
 * or else from the mappers that one depends on.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private final List<DataBinderMapper> mappers = new ArrayList<>();

    DataBinderMapperImpl() {
        DataBinderMapper appMapper = new com.soldeno.feedster.DataBinderMapperImpl();
        mappers.add(appMapper);
        mappers.addAll(appMapper.collectDependencies());
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
