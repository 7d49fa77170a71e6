/*
 * Fragment helpers for attaching arguments, resolving colours and building dialogs. getColor,
 * createDialog and createBottomSheetDialog need the fragment's context and throw
 * NullPointerException when it is null, for example before the fragment is attached.
 */
package com.soldeno.feedster.utils

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldeno.feedster.ui.base.BaseRecyclerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Returns the same fragment, so this call can be chained right after the constructor.
 */
fun Fragment.initArguments(args: Bundle?): Fragment = apply { arguments = args }

fun Fragment.getColor(@ColorRes colorRes: Int) =
    context?.let { ContextCompat.getColor(it, colorRes) }
        ?: throw NullPointerException("Context is null")


fun Fragment.createDialog(action: AlertDialog.Builder.() -> Unit): Dialog {
    val context = context ?: throw NullPointerException("Context is null")
    val builder = AlertDialog.Builder(context)
    // The cancelable flag is set before action runs, so action can override it.
    builder.setCancelable(true)
    action(builder)
    return builder.create()
}


fun <T> Fragment.createBottomSheetDialog(listAdapter: BaseRecyclerAdapter<T, out ViewDataBinding>): Dialog {
    val context = context ?: throw NullPointerException("Context is null")
    val dialog = BottomSheetDialog(context)
    // Built with the dialog's context so the list uses the dialog's theme. A default
    // LinearLayoutManager lays the rows out vertically, and the caller's adapter is used as it is.
    val nestedScrollView = RecyclerView(dialog.context)
    nestedScrollView.layoutManager = LinearLayoutManager(nestedScrollView.context)
    nestedScrollView.adapter = listAdapter
    dialog.setContentView(nestedScrollView)
    return dialog
}
