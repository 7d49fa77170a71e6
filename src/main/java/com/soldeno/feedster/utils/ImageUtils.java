/*
 * Tints drawables and reads an image's pixel size from its URL through FastImageSize.
 */
package com.soldeno.feedster.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.soldeno.feedster.data.model.AttachmentSizeItem;

import q.rorbin.fastimagesize.FastImageSize;

public class ImageUtils {

	public static Drawable colorDrawable(Drawable drawable, int color) {
		// Wrapping and mutating give this drawable its own state, so the tint does not spread to
		// other drawables loaded from the same resource.
		drawable = DrawableCompat.wrap(drawable);
		DrawableCompat.setTint(drawable.mutate(), color);
		return drawable;
	}

	public static AttachmentSizeItem getImageSizeFromUrl(String url) {
		AttachmentSizeItem attachmentSizeItem = null;
		// A null result means the size could not be read, and the method then returns null;
		// otherwise the first two entries go to the item in order.
		int[] sizes = FastImageSize.with(url).get();

		if (sizes != null) {
			attachmentSizeItem = new AttachmentSizeItem(sizes[0], sizes[1]);
		}

		return attachmentSizeItem;
	}

}
