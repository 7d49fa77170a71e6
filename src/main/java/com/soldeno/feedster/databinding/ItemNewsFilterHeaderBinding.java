/*
 * Abstract binding for the filter header layout. It has no child view fields and only holds a
 * Filter model for subclasses to display. The short inflate and bind forms supply
 * DataBindingUtil's default component. The long forms hand the header layout id to
 * ViewDataBinding's inflate or bind.
 */
package com.soldeno.feedster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.Filter;

public abstract class ItemNewsFilterHeaderBinding extends ViewDataBinding {

  /**
   * Returned by getModel and written by subclasses in setModel; it is null until a model is set.
   */
  @Bindable
  protected Filter mModel;

  /**
   * No views are passed up, only the component, the root and the local field count.
   */
  protected ItemNewsFilterHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
      ) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setModel(@Nullable Filter model);

  @Nullable
  public Filter getModel() {
    return mModel;
  }

  @NonNull
  public static ItemNewsFilterHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the caller's root and attach choice through; root may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemNewsFilterHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemNewsFilterHeaderBinding>inflateInternal(inflater, R.layout.item_news_filter_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemNewsFilterHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the header with a null parent and without attaching it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemNewsFilterHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemNewsFilterHeaderBinding>inflateInternal(inflater, R.layout.item_news_filter_header, null, false, component);
  }

  public static ItemNewsFilterHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemNewsFilterHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view came from the header layout.
    return (ItemNewsFilterHeaderBinding)bind(component, view, R.layout.item_news_filter_header);
  }
}
