package com.soldeno.feedster.ui.base;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one data-bound row. Setting the model puts it into the binding variable given by
 * variableId (a BR id) and binds it at once.
 */
public class BaseViewHolder<T, B extends ViewDataBinding> extends RecyclerView.ViewHolder {

    private final B binding;
    private final int variableId;
    private T model;

    public BaseViewHolder(B binding, int variableId) {
        super(binding.getRoot());
        this.binding = binding;
        this.variableId = variableId;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
        binding.setVariable(variableId, model);
        binding.executePendingBindings();
    }
}
