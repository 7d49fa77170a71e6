package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the data-binding runtime's base binding (androidx.databinding.ViewDataBinding,
 * databinding-runtime 3.6), which the generated bindings extend. A change to a binding is applied
 * to the views on the main thread, or at once by executePendingBindings.
 */
public abstract class ViewDataBinding {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final View mRoot;
    private boolean mPendingRebind;
    private final Runnable mRebindRunnable = () -> {
        mPendingRebind = false;
        executePendingBindings();
    };

    /**
     * The app's bindings observe no fields and use no binding component.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    @NonNull
    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, @Nullable Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /**
     * Runs the bindings now if anything changed since they last ran.
     */
    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /**
     * Schedules executePendingBindings on the main thread, once for any number of requests before
     * it runs.
     */
    protected void requestRebind() {
        if (!mPendingRebind) {
            mPendingRebind = true;
            UI_HANDLER.post(mRebindRunnable);
        }
    }

    /**
     * Nothing can observe a binding in this runtime, so there is no one to notify.
     */
    public void notifyPropertyChanged(int fieldId) {
    }

    /**
     * Keeps the binding on its root view, whose layout tag the generated code has just cleared.
     */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater,
            int layoutId, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * Finds the bound views by their tags: the root's "layout/<name>_0" (or "layout-<qualifiers>/
     * <name>_0") and the others' "binding_<index>", putting each at its index. The app's layouts
     * include no other layouts and bind every view that has an id, so includes and viewsWithIds
     * are always null.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings) {
        Object tag = view.getTag();
        if (tag instanceof String && (((String) tag).startsWith("layout") || ((String) tag).startsWith("binding_"))) {
            String name = (String) tag;
            bindings[Integer.parseInt(name.substring(name.lastIndexOf('_') + 1))] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings);
            }
        }
    }

    /**
     * Layouts included in a bound layout; the app has none.
     */
    protected static class IncludedLayouts {
    }
}
