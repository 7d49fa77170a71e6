/*
 * Maps two list item layouts, each with a default and a right-to-left variant, to their data
 * binding classes. A layout id is first turned into a small local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP, and then the root view's tag picks the concrete binding class.
 * getLayoutId does the reverse lookup from tag to layout id, and convertBrIdToString turns binding
 * variable ids into names. Layouts this mapper does not handle give null or 0, and
 * collectDependencies adds the base adapters mapper alongside this one.
 */
package com.soldeno.feedster;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soldeno.feedster.databinding.ItemNewsFilterBindingImpl;
import com.soldeno.feedster.databinding.ItemNewsFilterBindingLdrtlImpl;
import com.soldeno.feedster.databinding.ItemNewsFilterHeaderBindingImpl;
import com.soldeno.feedster.databinding.ItemNewsFilterHeaderBindingLdrtlImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMNEWSFILTER = 1;

  private static final int LAYOUT_ITEMNEWSFILTERHEADER = 2;

  /**
   * Keys are R.layout ids and values are the local constants 1 and 2. SparseIntArray.get returns 0
   * for a missing key, so 0 below means the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.soldeno.feedster.R.layout.item_news_filter, LAYOUT_ITEMNEWSFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.soldeno.feedster.R.layout.item_news_filter_header, LAYOUT_ITEMNEWSFILTERHEADER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of zero skips the switch and ends at return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is what selects the variant, so a mapped layout whose root has no tag throws
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMNEWSFILTER: {
          // The tag names the resource folder, layout and root index: a view inflated from
          // layout-ldrtl gets the RTL binding. Any other tag throws IllegalArgumentException.
          if ("layout-ldrtl/item_news_filter_0".equals(tag)) {
            return new ItemNewsFilterBindingLdrtlImpl(component, view);
          }
          if ("layout/item_news_filter_0".equals(tag)) {
            return new ItemNewsFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_news_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMNEWSFILTERHEADER: {
          if ("layout/item_news_filter_header_0".equals(tag)) {
            return new ItemNewsFilterHeaderBindingImpl(component, view);
          }
          if ("layout-ldrtl/item_news_filter_header_0".equals(tag)) {
            return new ItemNewsFilterHeaderBindingLdrtlImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_news_filter_header is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup or tag check.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so after the tag check every layout reaches return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding variable ids to names: 0 is "_all" and 1 is "model".
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "model");
    }
  }

  /**
   * Both variants of a layout map to the same R.layout id, so getLayoutId cannot tell them apart.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout-ldrtl/item_news_filter_0", com.soldeno.feedster.R.layout.item_news_filter);
      sKeys.put("layout/item_news_filter_0", com.soldeno.feedster.R.layout.item_news_filter);
      sKeys.put("layout/item_news_filter_header_0", com.soldeno.feedster.R.layout.item_news_filter_header);
      sKeys.put("layout-ldrtl/item_news_filter_header_0", com.soldeno.feedster.R.layout.item_news_filter_header);
    }
  }
}
