/*
 * Builds one pager page per attachment, choosing the view by attachment type: a zoomable image, a
 * native video player, a web page or embed, or a GIF. Image and GIF pages are either wrapped in a
 * container with a loading spinner or, when a shared-element transition is running, returned bare
 * so they can resume the postponed enter transition once loaded. Video and web pages are tagged
 * with their position, so pageScrolled, pageSelected, onConfigurationChanged and releaseMedia can
 * find them again in the activity's pager. currentPos marks the page whose media is live, and
 * pageScrolled keeps it updated. One touch listener, shared by image and GIF pages, lets a
 * vertical drag dismiss the viewer.
 */
package com.soldeno.feedster.media_viewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.AttachmentSizeItem;
import com.soldeno.feedster.media_viewer.video_player.MediaPlayer;
import com.soldeno.feedster.photoview.PhotoView;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.views.GifView;
import com.soldeno.feedster.views.MediaWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaPagerAdapter extends PagerAdapter {
	
	private ArrayList<AttachmentItem> attachmentItems;
	/**
	 * Held weakly so the adapter does not keep the activity from being collected; every use
	 * dereferences it directly.
	 */
	private WeakReference<MediaViewerActivity> activity;
	private RequestManager requestManager;
	private LayoutInflater inflater;
	/**
	 * Fixed in the constructor, true only when the starting page has type 1; it decides whether
	 * that first video page auto-plays.
	 */
	private boolean isAutoStartMedia;
	private boolean isShareAnimate;
	/**
	 * Drag state used by swipeToCloseListener and shared by every page, since only one drag
	 * happens at a time.
	 */
	private float touchOffsetY;
	private float slidingSize;
	/**
	 * Position of the page whose media is active; releaseMedia and onConfigurationChanged act on
	 * this index.
	 */
	private int currentPos;

	/**
	 * Indexes into the two-element array returned by initSize.
	 */
	private final int IMAGE_WIDTH = 0;
	private final int IMAGE_HEIGHT = 1;
	
	private final int MAX_IMAGE_SCALE = 10;
	
	/**
	 * Drag distance in dp that a release must reach to close the viewer.
	 */
	private final int SLIDING_CLOSE_SIZE = 80;
	
	public MediaPagerAdapter(Context context, ArrayList<AttachmentItem> attachmentItems, MediaViewerActivity activity,
			int currentPos, boolean isShareAnimate, RequestManager requestManager) {
		this.activity = new WeakReference<>(activity);
		inflater = LayoutInflater.from(context);
		
		this.attachmentItems = attachmentItems;
		this.currentPos = currentPos;
		this.requestManager = requestManager;
		this.isShareAnimate = isShareAnimate;

		isAutoStartMedia = attachmentItems.get(currentPos).getType() == 1;
	}

	@Override
	public int getCount() {
		return attachmentItems.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
        // Each page object returned by instantiateItem is the page view itself, so identity
        // comparison is enough.
        return view == object;
    }
	
	/**
	 * Fits the stored size to the display: a portrait item is scaled to the display height,
	 * anything else to the display width, and it may be enlarged. For example, on a 1080x1920
	 * display a 1000x2000 item scales by 0.96 to 960x1920, and a 2000x1000 item scales by 0.54 to
	 * 1080x540. With no size item the page fills the width and wraps the height.
	 */
	private int[] initSize(int pos) {
		AttachmentSizeItem attachmentSizeItem = attachmentItems.get(pos).getAttachmentSizeItem();
		int width, height;
		if (attachmentSizeItem != null) {
			width = attachmentSizeItem.getWidth();
			height = attachmentSizeItem.getHeight();
			
			// A zero in either dimension skips scaling, which also avoids dividing by zero; the
			// raw values are returned unchanged.
			if (height != 0 && width != 0) {
				float scale;
				if (width < height) {
					scale = (float)DisplayUtils.getDisplayHeight(CustomApplication.applicationContext) / height;
				} else {
					scale = (float)DisplayUtils.getDisplayWidth(CustomApplication.applicationContext) / width;
				}
				
				width = (int)(width * scale);
				height = (int)(height * scale);
			}
		} else {
			width = ViewGroup.LayoutParams.MATCH_PARENT;
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		return new int[] {width, height};
	}
	
	/**
	 * The spinner is added first, so the media view added afterwards draws over it; the view fills
	 * the container, which takes the computed size.
	 */
	private ProgressBar addProgress(View view, RelativeLayout rlContainer, int width, int height) {
		rlContainer.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		rlContainer.setGravity(Gravity.CENTER);

		ProgressBar progressBar = new ProgressBar(activity.get());
		progressBar.setIndeterminate(true);

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				ResourceUtils.getPxFromDp(40.0F), ResourceUtils.getPxFromDp(40.0F));
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressParams);

		rlContainer.addView(progressBar);
		rlContainer.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return progressBar;
	}
	
	private View initImageView(final int pos, ViewGroup container) {
		final PhotoView ivImage = new PhotoView(activity.get());
		final View imageView = ivImage;
		
		ivImage.setOnSwipeBackTouchListener(swipeToCloseListener);
		
		// Transition names follow img_trans plus the position, for example img_trans3 for page 3;
		// GIF pages use the same pattern.
		ViewCompat.setTransitionName(imageView, new StringBuilder("img_trans").append(pos).toString());

		int[] wh = initSize(pos);
		ivImage.setLayoutParams(new ViewGroup.LayoutParams(wh[IMAGE_WIDTH], wh[IMAGE_HEIGHT]));
		// During a shared transition no container or spinner is built, so the PhotoView itself is
		// the page and acts as the transition target.
		RelativeLayout rlContainer = isShareAnimate ? null : new RelativeLayout(activity.get());
		final ProgressBar bar = isShareAnimate ? null : addProgress(imageView, rlContainer, wh[0], wh[1]);
		requestManager.load(attachmentItems.get(pos).getImageUrl())
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// Failure also resumes the postponed transition; otherwise the enter
						// animation would stay blocked when an image fails to load.
						if (bar!= null) bar.setVisibility(View.GONE);
						if (isShareAnimate)
							uiTransitionReady(ivImage);
						// Returning false lets Glide carry on with its normal handling of the
						// result.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						if (bar!= null) bar.setVisibility(View.GONE);
						if (isShareAnimate)
							uiTransitionReady(ivImage);
						return false;
					}
				})
				.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
				.into(ivImage);
		return isShareAnimate ? imageView : rlContainer;
	}
	
	private View initVideoView(int pos, ViewGroup container) {
		MediaPlayer mediaPlayer = (MediaPlayer) inflater.inflate(R.layout.item_media_video, container, false);
		AttachmentItem attachmentItem = attachmentItems.get(pos);
		mediaPlayer.setPreview(attachmentItem.getImageUrl());
		
		// Only the current page starts playback; neighbouring pages show just the preview until
		// pageScrolled reaches them.
		if (currentPos == pos) {
			mediaPlayer.playFromUrl(isAutoStartMedia, isShowPlayerControl(attachmentItem), 
					attachmentItem.getVideoUrl(), activity.get());
		}
		
		// The tag lets getMediaPlayerWithTag find this player again by position.
		mediaPlayer.setTag(pos);
		return mediaPlayer;
	}
	
	private View initGifView(final int pos, ViewGroup container) {
		final GifView gifView = (GifView) inflater.inflate(R.layout.item_media_gif, container, false);
		final View imm = gifView;

		ViewCompat.setTransitionName(imm, new StringBuilder("img_trans").append(pos).toString());
		int[] wh = initSize(pos);
		// The layout params inflated from the layout are edited in place, so the inflated view
		// keeps them without another set call.
		ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();
		layoutParams.width = wh[IMAGE_WIDTH];
		layoutParams.height = wh[IMAGE_HEIGHT];

		RelativeLayout rlContainer = isShareAnimate ? null : new RelativeLayout(activity.get());
		final ProgressBar bar = isShareAnimate ?
				null : addProgress(imm, rlContainer, wh[0], wh[1]);
		// GIFs take the swipe listener directly; image pages receive it through the PhotoView
		// swipe-back hook.
		gifView.setOnTouchListener(swipeToCloseListener);
		gifView.setGif(attachmentItems.get(pos).getVideoUrl(), attachmentItems.get(pos).getImageUrl(), requestManager, false, new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				if (bar != null)
					bar.setVisibility(View.GONE);
				if (isShareAnimate)
					uiTransitionReady(gifView);
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				if (bar != null)
					bar.setVisibility(View.GONE);
				if (isShareAnimate)
					uiTransitionReady(gifView);
				return false;
			}
		});

		return isShareAnimate ? imm : rlContainer;
	}
	
	private View initWebView(int pos, ViewGroup container) {
		MediaWebView webView = new MediaWebView(container.getContext());
		webView.setTag(pos);
		// The flag passed on is whether the URL contains youtube; embeds always pass true.
		webView.setToolbarBehavior(activity.get(), pos, currentPos, attachmentItems.get(pos).getVideoUrl().contains("youtube"));
		webView.loadUrl(attachmentItems.get(pos).getVideoUrl());
		return webView;
	}
	
	private View initEmbedWebView(int pos, ViewGroup container) {
		MediaWebView webView = new MediaWebView(container.getContext());
		webView.setTag(pos);
		webView.setToolbarBehavior(activity.get(), pos, currentPos, true);
		webView.loadEmbed(attachmentItems.get(pos).getEmbed());
		return webView;
	}
	
	/**
	 * Waits for the next pre-draw, so the loaded content has been laid out before the activity
	 * resumes its postponed enter transition. The listener removes itself, so it fires once, and
	 * returning true lets that frame draw.
	 */
	private void uiTransitionReady(final View view) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	        @Override
	        public boolean onPreDraw() {
	        	view.getViewTreeObserver().removeOnPreDrawListener(this);
	            activity.get().supportStartPostponedEnterTransition();
	            return true;
	        }
	    });
	}
	
	private boolean isShowPlayerControl(AttachmentItem attachmentItem) {
		// Player controls appear only when the video length exceeds 5000.
		return attachmentItem.getVideoLength() > 5000;
	}
	
	private MediaPlayer getMediaPlayerWithTag(int pos) {
		// Returns null when the page at pos is not currently instantiated; the cast relies on
		// callers having checked the attachment type first.
		return (MediaPlayer) activity.get().getMediaViewPager().findViewWithTag(pos);
	}
	
	private MediaWebView getMediaWebViewWithTag(int pos) {
		return (MediaWebView) activity.get().getMediaViewPager().findViewWithTag(pos);
	}
	
	/**
	 * Called as the pager moves to pos. releaseMedia runs before currentPos is updated, so it
	 * stops the previous page's media. The new page's web view is then restored, or its player
	 * restarted without auto-play.
	 */
	public void pageScrolled(int pos) {
		AttachmentItem attachmentItem = attachmentItems.get(pos);

		if (currentPos != pos) releaseMedia();
		
		if (attachmentItem.getType() == 1) {
			if (attachmentItem.getContentType() == 2
					|| attachmentItem.getContentType() == 3) {
				MediaWebView webView = getMediaWebViewWithTag(pos);
				if (webView != null) webView.restore();
			} else {
				MediaPlayer mediaPlayer = getMediaPlayerWithTag(pos);
				if (mediaPlayer != null) {
					mediaPlayer.playFromUrl(false, isShowPlayerControl(attachmentItem), 
							attachmentItem.getVideoUrl(), activity.get());
				}
			}
		}
	
		// Must come after releaseMedia, which reads the old currentPos.
		currentPos = pos;
	}
	
	/**
	 * Web and embed pages hide the save action; every other page shows the toolbar and the save
	 * action.
	 */
	public void pageSelected(int pos) {
		AttachmentItem attachmentItem = attachmentItems.get(pos);
		
		if (attachmentItem.getContentType() == 2
				|| attachmentItem.getContentType() == 3) {
			MediaWebView mediaWebView = getMediaWebViewWithTag(pos);
			if (mediaWebView != null) mediaWebView.pageSelected(pos);
			activity.get().saveItemVisibility(false);
		} else {
			activity.get().toolbarVisibility(true);
			activity.get().saveItemVisibility(true);
		}
	}
	
	/**
	 * Applies the same save-action rule as pageSelected to the starting page.
	 */
	public void initToolbar() {
		AttachmentItem attachmentItem = attachmentItems.get(currentPos);
		
		if (attachmentItem.getContentType() == 2
				|| attachmentItem.getContentType() == 3) {
			activity.get().saveItemVisibility(false);
		} else {
			activity.get().saveItemVisibility(true);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		View view = null;
		// Type 0 is an image, type 4 a GIF, and type 1 splits by content type: 2 is a web page, 3
		// an embed, anything else the native player.
		switch (attachmentItems.get(pos).getType()) {
		case 0:
			view = initImageView(pos, container);
			break;
		case 1:
			int contentType = attachmentItems.get(pos).getContentType();
			
			if (contentType == 2) {
				view = initWebView(pos, container);
			} else if (contentType == 3) {
				view = initEmbedWebView(pos, container);
			} else {
				view = initVideoView(pos, container);
			}
			break;
		case 4:
			view = initGifView(pos, container);
			break;

		default:
			break;
		}
		container.addView(view);
		return view;
	}
	
	/**
	 * Only a native player on the current page is notified; web, embed, image and GIF pages are
	 * left as they are.
	 */
	public void onConfigurationChanged() {
		AttachmentItem attachmentItem = attachmentItems.get(currentPos);
		
		if (attachmentItem.getType() == 1
				&& attachmentItem.getContentType() != 2
				&& attachmentItem.getContentType() != 3) {
			MediaPlayer mediaPlayer = getMediaPlayerWithTag(currentPos);
			if (mediaPlayer != null) mediaPlayer.onConfigurationChanged();
		}
	}
	
	/**
	 * Images and GIFs hold nothing to release, so only type 1 pages are handled.
	 */
	public void releaseMedia() {
		AttachmentItem attachmentItem = attachmentItems.get(currentPos);
		
		if (attachmentItem.getType() == 1) {
			if (attachmentItem.getContentType() == 2
					|| attachmentItem.getContentType() == 3) {
				MediaWebView webView = getMediaWebViewWithTag(currentPos);
				if (webView != null) webView.release();
			} else {
				MediaPlayer mediaPlayer = getMediaPlayerWithTag(currentPos);
				if (mediaPlayer != null) mediaPlayer.releasePlayer();
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int pos, Object object) {
		AttachmentItem attachmentItem = attachmentItems.get(pos);
		
		if (attachmentItem.getType() == 1) {
			if (attachmentItem.getContentType() == 2
					|| attachmentItem.getContentType() == 3) {
				// The object is the view built in instantiateItem, so its class follows from the
				// same type checks used there.
				MediaWebView webView = (MediaWebView) object;
				webView.release();
			} else {
				MediaPlayer mediaPlayer = (MediaPlayer) object;
				mediaPlayer.releasePlayer();
			}
		}
	
		container.removeView((View) object);
	}
	
	// Vertical drag closes the viewer; short drags snap the view back.
	private View.OnTouchListener swipeToCloseListener = new View.OnTouchListener() {

		// Returns true for non-PhotoView views to consume the events, and false for PhotoView so
		// its own zoom and pan handling keeps running.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Offset between the view's top and the finger, so the view tracks the finger.
				// With the view at y 0 and the finger at 500, the offset is -500; a move to 620
				// gives slidingSize 120.
				touchOffsetY = v.getY() - event.getRawY();
				slidingSize = 0;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
                // No movement means a tap: a GIF toggles its behaviour and the event is not
                // consumed.
                if (slidingSize == 0) {
					if (v instanceof GifView)
						((GifView) v).changeGifBehaviour();
					return false;
				}
                // 80dp is converted to pixels, 240px at density 3. A shorter drag slides the view
                // back to y 0 over 200ms; a longer one closes the viewer.
                if (Math.abs(slidingSize) < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
                		SLIDING_CLOSE_SIZE, activity.get().getResources().getDisplayMetrics())) {
                	v.animate().y(0).setDuration(200).start();
                } else {
                	activity.get().finishActivity();
                }
				break;

			case MotionEvent.ACTION_MOVE:
				// A zoomed image ignores the drag so that panning inside the PhotoView still
				// works.
				if (v instanceof PhotoView && ((PhotoView) v).getScale() != 1.0f) return false;
				slidingSize = event.getRawY() + touchOffsetY;
				// Duration 0 moves the view to the finger at once on every move event.
				v.animate().y(slidingSize).setDuration(0).start();
				break;
			}

			return !(v instanceof PhotoView);
		}
	};
}
