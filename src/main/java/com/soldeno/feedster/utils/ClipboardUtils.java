/*
 * Puts text on the system clipboard as a plain-text clip labelled with CLIP_LABEL, then shows the
 * given message as a short toast, using the application context for both.
 */
package com.soldeno.feedster.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.soldeno.feedster.CustomApplication;

public class ClipboardUtils {

	private final String CLIP_LABEL = "Link";

	public void copyText(String text, String message) {
		//Copy link to clipboard
		ClipboardManager clipboard = (ClipboardManager) CustomApplication.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(CLIP_LABEL, text);
		// Replaces whatever primary clip was there before.
		clipboard.setPrimaryClip(clip);

		Toast.makeText(CustomApplication.applicationContext, message, Toast.LENGTH_SHORT).show();
	}
}
