/*
 * Abstract binding for the news filter row layout. It exposes the row's button, radio button and
 * text view as final fields and holds the Filter model that subclasses push into those views. The
 * shorter inflate and bind overloads pass DataBindingUtil's default component to the longer ones,
 * which name the row layout.
 */
package com.soldeno.feedster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.Filter;

public abstract class ItemNewsFilterBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBeta;

  @NonNull
  public final RadioButton rbFilter;

  @NonNull
  public final TextView tvName;

  /**
   * The model that getModel returns. Subclasses assign it in setModel and read it when binding; it
   * stays null until a model is set.
   */
  @Bindable
  protected Filter mModel;

  /**
   * The three views arrive already located by the subclass, so this constructor only stores them.
   */
  protected ItemNewsFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnBeta, RadioButton rbFilter, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBeta = btnBeta;
    this.rbFilter = rbFilter;
    this.tvName = tvName;
  }

  public abstract void setModel(@Nullable Filter model);

  @Nullable
  public Filter getModel() {
    return mModel;
  }

  /**
   * Inflates the row layout under root and attaches it only when attachToRoot is true; root may be
   * null.
   */
  @NonNull
  public static ItemNewsFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemNewsFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemNewsFilterBinding>inflateInternal(inflater, R.layout.item_news_filter, root, attachToRoot, component);
  }

  /**
   * Uses a null parent and no attaching, so the returned row has no parent view.
   */
  @NonNull
  public static ItemNewsFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemNewsFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemNewsFilterBinding>inflateInternal(inflater, R.layout.item_news_filter, null, false, component);
  }

  public static ItemNewsFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemNewsFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view came from the news filter row layout.
    return (ItemNewsFilterBinding)bind(component, view, R.layout.item_news_filter);
  }
}
