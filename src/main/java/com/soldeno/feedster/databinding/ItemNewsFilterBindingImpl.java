/*
 * Binds a Filter to the news filter row: the name goes to the text view, the checked state to the
 * radio button, and the beta flag to the beta button's visibility. setModel and invalidateAll set
 * dirty bits and request a rebind. executeBindings later takes the bits and, if either is set,
 * reads the model once and writes all three views.
 */
package com.soldeno.feedster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemNewsFilterBindingImpl extends ItemNewsFilterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemNewsFilterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four views are mapped: bindings[0] is the root ConstraintLayout, [1] the radio button,
        // [2] the text view and [3] the beta button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemNewsFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.TextView) bindings[2]
        );
        this.btnBeta.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.rbFilter.setTag(null);
        this.tvName.setTag(null);
        setRootTag(root);
        // Runs last because the mDirtyFlags initializer, applied once super returns, leaves all
        // ones. invalidateAll replaces that with 0x2, so the first pass binds the views even with
        // no model set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 1 reaches setModel. Other ids return false, telling the caller this layout has
        // no such variable.
        boolean variableSet = true;
        if (1 == variableId) {
            setModel((com.soldeno.feedster.data.model.Filter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable com.soldeno.feedster.data.model.Filter Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers are told first; the views themselves change only later, in executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered here (local field count 0), so this never triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the bits under the lock means a setModel that arrives mid-bind
            // sets a new bit and gets its own pass instead of being lost.
            mDirtyFlags = 0;
        }
        boolean modelBeta = false;
        java.lang.String modelName = null;
        boolean modelChecked = false;
        com.soldeno.feedster.data.model.Filter model = mModel;

        // For example, right after construction the flags are 0x2 and 0x2 & 0x3 is 2, so binding
        // runs. With mModel still null, the name stays null and both booleans stay false.
        if ((dirtyFlags & 0x3L) != 0) {



                if (model != null) {
                    // read model.name
                    modelName = model.getName();
                    // read model.checked
                    modelChecked = model.getChecked();
                    // read model.beta
                    modelBeta = model.getBeta();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.soldeno.feedster.utils.BindingUtils.setVisible(this.btnBeta, modelBeta);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rbFilter, modelChecked);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, modelName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
