/*
 * Binds one filter row and, when it is tapped, passes the bound Filter to the news feed view
 * model, then sets the radio button from that filter's checked flag.
 */
package com.soldeno.feedster.ui.screens.main.news_feed.filter

import androidx.recyclerview.widget.RecyclerView
import com.soldeno.feedster.BR
import com.soldeno.feedster.data.model.Filter
import com.soldeno.feedster.databinding.ItemNewsFilterBinding
import com.soldeno.feedster.ui.base.BaseViewHolder
import com.soldeno.feedster.ui.screens.main.news_feed.NewsFeedViewModel

class FilterItemViewHolder(viewModel: NewsFeedViewModel, binding: ItemNewsFilterBinding) :
    BaseViewHolder<Filter, ItemNewsFilterBinding>(binding, BR.model) {

    init {
        with(binding) {
            root.setOnClickListener {
                // adapterPosition is NO_POSITION while the holder is not bound to a current
                // position, so taps during removal or a pending update are ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    model?.let {
                        viewModel.onFilterClick(it)
                        // Read after onFilterClick, so any change that call makes to the model's
                        // checked flag shows on the button.
                        rbFilter.isChecked = it.checked
                    }
                }
            }
        }
    }
}
