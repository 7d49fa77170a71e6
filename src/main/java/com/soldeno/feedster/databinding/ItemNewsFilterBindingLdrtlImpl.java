/*
 * Binds a Filter to the news filter row the same way as ItemNewsFilterBindingImpl. The name fills
 * the text view, checked drives the radio button, and beta decides whether the beta button is
 * visible. Changes are recorded as dirty bits under the object lock, and a rebind is requested.
 * executeBindings then consumes the bits and writes all three views in one pass.
 */
package com.soldeno.feedster.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ItemNewsFilterBindingLdrtlImpl extends ItemNewsFilterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemNewsFilterBindingLdrtlImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects four views: index 0 is the ConstraintLayout root, 1 the radio
        // button, 2 the text view and 3 the beta button, matching the casts in the next
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemNewsFilterBindingLdrtlImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Must come after the fields are set. It overwrites the all-ones initializer value with
        // 0x2, queuing a first bind that fills the views with defaults when there is no model yet.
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
            // Any bit still set, including the initial all-ones value, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts only id 1, which it routes to setModel. Every other id yields false and is left
        // unhandled.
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
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because this binding observes no fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshotting and zeroing under the lock lets a concurrent setModel mark a fresh bit,
            // which leads to another pass rather than being dropped.
            mDirtyFlags = 0;
        }
        boolean modelBeta = false;
        java.lang.String modelName = null;
        boolean modelChecked = false;
        com.soldeno.feedster.data.model.Filter model = mModel;

        // For example, after setModel alone the flags are 0x1 and 0x1 & 0x3 is 1, so the model is
        // read. If the model is null, the name stays null and checked and beta stay false.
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
