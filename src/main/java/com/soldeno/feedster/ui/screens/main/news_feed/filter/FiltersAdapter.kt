/*
 * Shows a list of filters with two row kinds: a Filter whose type is null is drawn as a header,
 * and any other as a selectable row. getItemViewType returns a layout resource id.
 * onCreateViewHolder uses that id to choose the holder and, for headers, as the layout to inflate.
 * Header rows get a plain BaseViewHolder with no click handling. Other rows get
 * FilterItemViewHolder, which forwards taps to the shared view model.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.filter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.soldeno.feedster.BR
import com.soldeno.feedster.R
import com.soldeno.feedster.data.model.Filter
import com.soldeno.feedster.databinding.ItemNewsFilterBinding
import com.soldeno.feedster.databinding.ItemNewsFilterHeaderBinding
import com.soldeno.feedster.ui.base.BaseRecyclerAdapter
import com.soldeno.feedster.ui.base.BaseViewHolder
import com.soldeno.feedster.ui.screens.main.news_feed.NewsFeedViewModel

class FiltersAdapter(private val viewModel: NewsFeedViewModel) :
    BaseRecyclerAdapter<Filter, ViewDataBinding>() {

    /**
     * Example: for [Filter(type = null), Filter(type = x)], position 0 gives the header layout and
     * position 1 gives the item layout.
     */
    override fun getItemViewType(position: Int) =
        if (items[position].type == null) R.layout.item_news_filter_header
        else R.layout.item_news_filter

    /**
     * The cast is unchecked because FilterItemViewHolder's binding type is ItemNewsFilterBinding
     * while the adapter declares ViewDataBinding; erased generics keep it from failing at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Filter, ViewDataBinding> =
        if (viewType != R.layout.item_news_filter_header) {
            val binding = ItemNewsFilterBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            FilterItemViewHolder(viewModel, binding) as BaseViewHolder<Filter, ViewDataBinding>
        } else {
            // Here viewType equals the header layout id, so it is passed straight to
            // DataBindingUtil.inflate as the layout to inflate.
            val binding = DataBindingUtil.inflate<ItemNewsFilterHeaderBinding>(
                LayoutInflater.from(parent.context), viewType, parent, false
            )
            BaseViewHolder<Filter, ViewDataBinding>(binding, BR.model)
        }
}
