/*
 * Data binding adapters that let layout XML set view properties through custom attributes. They
 * cover visibility, images loaded with Glide, animated rotation and background colour,
 * RecyclerView listeners and WebView setup. Every method is a JVM static so the generated binding
 * code can call it whenever the bound expression changes. Each method acts only on the view it
 * receives and keeps no state.
 */
package com.soldeno.feedster.utils

import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.jvm.JvmStatic

object BindingUtils {
    @BindingAdapter("visible")
    @JvmStatic
    fun setVisible(view: View, isVisible: Boolean) {
        view.isVisible = isVisible
    }


    @BindingAdapter("selectedItemId")
    @JvmStatic
    fun setSelectedItemId(view: BottomNavigationView, @IdRes itemId: Int) {
        // Setting selectedItemId acts like a user tap on that item, so the view's item selected
        // listener is called.
        view.selectedItemId = itemId
    }


    @BindingAdapter("inputFilter")
    @JvmStatic
    fun addInputFilter(view: EditText, filter: InputFilter) {
        // filters += builds a new array from the view's current filters plus this one, so filters
        // already set are kept and each call adds one more.
        view.filters += filter
    }


    @BindingAdapter("enableTransition")
    @JvmStatic
    fun enableTransition(parentLayout: ViewGroup, transition: Int) {
        // transition is a LayoutTransition type constant such as LayoutTransition.CHANGING. It is
        // enabled in addition to the types a new LayoutTransition starts with. The new object
        // replaces any transition the layout already had.
        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(transition)
        parentLayout.layoutTransition = layoutTransition
    }


    @BindingAdapter("imageSource")
    @JvmStatic
    fun setImageSource(imageView: ImageView, source: Any) {
        // Disk and memory caches are both skipped, so every bind loads and decodes the source
        // again. source can be anything Glide's load accepts, such as a URL string or a Uri.
        Glide.with(imageView.context).load(source)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .into(imageView)
    }


    @BindingAdapter("localImageSource")
    @JvmStatic
    fun setLocalImageSource(imageView: ImageView, @DrawableRes source: Int) {
        // Only the disk cache is skipped here, unlike setImageSource, and the drawable is centre
        // cropped to fill the view.
        Glide.with(imageView.context).load(source)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop())
            .into(imageView)
    }


    @BindingAdapter("rotate")
    @JvmStatic
    fun rotate(view: View, rotationTo: Float) {
        // Starts from the view's current rotation instead of 0, so binding 180 and then 0 turns
        // the view forward and then back.
        ObjectAnimator.ofFloat(view, View.ROTATION, view.rotation, rotationTo).start()
    }


    @BindingAdapter("argbEvaluate")
    @JvmStatic
    fun argbEvaluate(view: View, @ColorRes colorRes: Int) {
        // With an existing background, the colour animates from the current colour to the resolved
        // target, and the background must be a ColorDrawable for the cast to work. With no
        // background, the resource is set at once without animation.
        view.background?.let { drawable ->
            ObjectAnimator.ofObject(
                view, "backgroundColor",
                ArgbEvaluator(),
                (drawable as ColorDrawable).color,
                ContextCompat.getColor(view.context, colorRes)
            ).start()
        } ?: run { view.setBackgroundResource(colorRes) }
    }


    @BindingAdapter("background")
    @JvmStatic
    fun setBackground(view: View, @DrawableRes drawableRes: Int) {
        view.setBackgroundResource(drawableRes)
    }


    @BindingAdapter("src")
    @JvmStatic
    fun setImageResource(view: ImageView, @DrawableRes drawableRes: Int) {
        view.setImageResource(drawableRes)
    }


    @BindingAdapter("onScrollListener")
    @JvmStatic
    fun setOnScrollListener(view: RecyclerView, scrollListener: RecyclerView.OnScrollListener) {
        // Adds to the view's existing scroll listeners, so each call registers one more listener.
        view.addOnScrollListener(scrollListener)
    }


    @BindingAdapter("loadUrl")
    @JvmStatic
    fun loadUrl(webView: WebView, url: String) {
        webView.loadUrl(url)
    }


    @BindingAdapter("client")
    @JvmStatic
    fun setWebViewClient(webView: WebView, client: WebViewClient) {
        webView.webViewClient = client
    }


    @BindingAdapter("settings")
    @JvmStatic
    fun setWebViewSettings(webView: WebView, settings: WebSettings.() -> Unit) {
        // settings is a lambda with a WebSettings receiver, so the layout can pass a block that
        // configures the WebView's own settings object.
        settings(webView.settings)
    }


    @BindingAdapter("drawableStart")
    @JvmStatic
    fun setDrawableStart(view: TextView, @DrawableRes drawableRes: Int) {
        // A 0 for the top, end and bottom positions means no drawable, so any drawable already set
        // in those positions is removed.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0)
    }
}
