/*
 * Plays an attachment inline as either a muted, looping video or an animated image. A FrameLayout
 * stacks the player view, a poster or GIF image, a label chip and a duration chip. setPlayable
 * binds the attachment and chooses the path: video attachments get a bitmap poster over the
 * player, and others load the animated image with a still thumbnail. As a ToroPlayer, a Toro
 * Container then calls initialize, play, pause and release; initialize reads the bound attachment,
 * so setPlayable must come first. While a type 1 video plays, a one-second Rx timer counts down
 * the remaining seconds, and on pause the position is saved into the attachment for the next
 * initialize.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.AttachmentSizeItem;
import com.soldeno.feedster.utils.DateUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.RxUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.utils.ViewUtils;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.helper.ToroPlayerHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.media.VolumeInfo;
import im.ene.toro.widget.Container;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PlayableView extends FrameLayout implements ToroPlayer {

    private AppCompatTextView tvLabel;
    private AppCompatTextView tvVideoDuration;
    private ImageView ivGif;
    private PlayerView playerView;
    /**
     * Non-null only between initialize and release. While it is null, play and pause do nothing
     * and isPlaying reports false.
     */
    private ToroPlayerHelper helper;
    private AttachmentItem attachment;
    /**
     * True for type 1 attachments, which hide the label chip and run the countdown while playing.
     */
    private boolean isUpdateDuration;
    /**
     * The running countdown; it is disposed before a new one starts and on pause, completion and
     * release.
     */
    private Disposable disposableDuration;

    public PlayableView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public PlayableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PlayableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Children are added in the order player, image, label, duration, so the image covers the
     * player until playback starts.
     */
    private void init(AttributeSet attrs) {
        playerView = createPlayerView();
        ivGif = createIvGif();
        tvLabel = createLabel();
        tvVideoDuration = createDurationLabel();
    }

    private ImageView createIvGif() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        addView(imageView);
        return imageView;
    }

    private AppCompatTextView createLabel() {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int containerPadding = ResourceUtils.getPx(R.dimen.feed_video_container_padding);
        if (Utils.isArabicUi()) {
            params.setMargins(0, 0, containerPadding, containerPadding);
            params.gravity = Gravity.RIGHT;
        } else {
            params.setMargins(containerPadding, 0, 0, containerPadding);
            params.gravity = Gravity.LEFT;
        }
        // Adds bottom to the chosen side, so the chip sits in a lower corner opposite the duration
        // chip.
        params.gravity |= Gravity.BOTTOM;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        int padding = ResourceUtils.getPx(R.dimen.feed_video_text_padding);
        textView.setPadding(padding, 0, padding, 0);
        textView.setBackgroundResource(R.drawable.video_text_background);
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_video_title_size));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.feed_video_title));
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textView.setText(R.string.feed_gif_label);
        addView(textView);
        return textView;
    }

    private PlayerView createPlayerView() {
        // Inflated with no parent, so its layout params may be null, a case setVideo handles.
        PlayerView playerView = (PlayerView) inflate(getContext(), R.layout.item_player_view, null);
        // Hides the playback controls.
        playerView.setUseController(false);
        addView(playerView);
        return playerView;
    }

    private AppCompatTextView createDurationLabel() {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int containerPadding = ResourceUtils.getPx(R.dimen.feed_video_container_padding);
        if (Utils.isArabicUi()) {
            params.setMargins(containerPadding, 0, 0, containerPadding);
            params.gravity = Gravity.LEFT;
        } else {
            params.setMargins(0, 0, containerPadding, containerPadding);
            params.gravity = Gravity.RIGHT;
        }
        params.gravity |= Gravity.BOTTOM;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        int padding = ResourceUtils.getPx(R.dimen.feed_video_text_padding);
        textView.setPadding(padding, 0, padding, 0);
        textView.setBackgroundResource(R.drawable.video_text_background);
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_video_title_size));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.feed_video_title));
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        addView(textView);
        return textView;
    }

    public ImageView getIvGif() {
        return ivGif;
    }

    public ToroPlayerHelper getHelper() {
        return helper;
    }

    public void changeGifBehaviour() {
        // Toggles animation only when the image holds an animated drawable; a bitmap poster or an
        // empty image is left alone.
        GifDrawable gifDrawable = ivGif.getDrawable() instanceof GifDrawable ? (GifDrawable) ivGif.getDrawable() : null;
        if (gifDrawable != null) {
            if (gifDrawable.isRunning())
                gifDrawable.stop();
            else gifDrawable.start();
        }
    }

    public void setPlayable(AttachmentItem attachment, RequestManager requestManager, boolean crossfade, RequestListener<Drawable> requestListener) {
        setPlayable(attachment, null, requestManager, crossfade, requestListener);
    }

    /**
     * Resets the label, image and duration chips on each bind, since the view may be reused for
     * another attachment.
     */
    public void setPlayable(AttachmentItem attachment, AttachmentSizeItem attachmentSize, RequestManager requestManager, boolean crossfade, RequestListener<Drawable> requestListener) {
        isUpdateDuration = attachment.getType() == 1;
        this.attachment = attachment;
        if (isUpdateDuration && tvLabel.getVisibility() != GONE)
            tvLabel.setVisibility(GONE);
        else if (!isUpdateDuration && tvLabel.getVisibility() != VISIBLE) {
            tvLabel.setVisibility(VISIBLE);
        }
        if (ivGif.getVisibility() != VISIBLE)
            ivGif.setVisibility(VISIBLE);

        // Type 1 or content type 1 takes the video path. Anything else loads getVideoUrl as an
        // animated image, which is skipped when the URL is empty.
        if (attachment.getType() == 1 || attachment.getContentType() == 1) {
            setVideo(attachment, attachmentSize, requestManager);
        } else {
            if (tvVideoDuration.getVisibility() != GONE)
                tvVideoDuration.setVisibility(GONE);

            String videoUrl = attachment.getVideoUrl();
            if (ivGif != null && !videoUrl.isEmpty())
                setGif(videoUrl, requestManager, attachmentSize, crossfade, requestListener);
        }
    }

    /**
     * Hides the player view, then loads the still image at getImageUrl as a thumbnail while the
     * animated one at videoUrl loads. The listener and cross-fade attach only to that thumbnail
     * request.
     */
    private void setGif(String videoUrl, RequestManager requestManager, AttachmentSizeItem attachmentSizeItem, boolean crossfade, RequestListener<Drawable> requestListener) {
        if (playerView.getVisibility() != GONE)
            playerView.setVisibility(GONE);

        RequestBuilder<Drawable> thumbnail = requestManager
                .load(attachment.getImageUrl());

        if (requestListener != null)
            thumbnail = thumbnail.listener(requestListener);

        if (crossfade)
            thumbnail = thumbnail.transition(DrawableTransitionOptions.withCrossFade());

        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        if (attachmentSizeItem != null) {
            requestOptions.override(attachmentSizeItem.getWidth(), attachmentSizeItem.getHeight());
        }

        requestManager
                .load(videoUrl)
                .apply(requestOptions)
                .thumbnail(thumbnail)
                .into(ivGif);
    }

    /**
     * The bitmap poster shows in ivGif until onPlaying hides it. Only type 1 shows the full length
     * in the duration chip, so content type 1 alone gets no chip.
     */
    public void setVideo(AttachmentItem attachment, AttachmentSizeItem attachmentSizeItem, RequestManager requestManager) {
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        if (attachmentSizeItem != null)
            requestOptions.override(attachmentSizeItem.getWidth(), attachmentSizeItem.getHeight());

        requestManager
                .asBitmap()
                .load(attachment.getImageUrl())
                .transition(BitmapTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(ivGif);

        if (attachment.getType() == 1) {
            ViewUtils.setTextFuture(DateUtils.getTime(attachment.getVideoLength()), tvVideoDuration);
            if (tvVideoDuration.getVisibility() != VISIBLE)
                tvVideoDuration.setVisibility(VISIBLE);
        } else {
            if (tvVideoDuration.getVisibility() != GONE)
                tvVideoDuration.setVisibility(GONE);
        }

        // With an empty video URL the player is left as it was and only the poster shows.
        if (playerView != null && !attachment.getVideoUrl().isEmpty()) {
            if (playerView.getVisibility() != VISIBLE)
                playerView.setVisibility(VISIBLE);

            // The player is sized and centred to the given size. Its layout params are rewritten
            // only when they differ or are absent, since each setLayoutParams requests a new
            // layout pass.
            if (attachmentSizeItem != null) {
                LayoutParams layoutParams = (LayoutParams) playerView.getLayoutParams();
                if (layoutParams != null && (layoutParams.width != attachmentSizeItem.getWidth() || layoutParams.height != attachmentSizeItem.getHeight())) {
                    layoutParams.width = attachmentSizeItem.getWidth();
                    layoutParams.height = attachmentSizeItem.getHeight();
                    layoutParams.gravity = Gravity.CENTER;
                    playerView.setLayoutParams(layoutParams);
                } else if (layoutParams == null) {
                    layoutParams = new LayoutParams(attachmentSizeItem.getWidth(), attachmentSizeItem.getHeight());
                    layoutParams.gravity = Gravity.CENTER;
                    playerView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Disposing first keeps a single timer even when onPlaying fires again.
     */
    private void startTimerDuration() {
        RxUtils.dispose(disposableDuration);
        // The interval emits at once and then every second on the main thread. Negative results
        // are dropped, such as when the player has no known duration yet.
        disposableDuration = Observable.interval(0L, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(val -> getDuration())
                .filter(dur -> dur >= 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dur -> ViewUtils.setTextFuture(DateUtils.getTime(dur), tvVideoDuration));

    }

    /**
     * Returns the remaining whole seconds; for example, duration 65000 ms at position 5000 ms
     * gives 60. It reads the player directly, so it needs a player attached, which holds while the
     * timer runs between onPlaying and pause, completion or release.
     */
    private long getDuration() {
        long current = playerView.getPlayer().getCurrentPosition();
        long duration = playerView.getPlayer().getDuration();
        return (duration - current) / 1000;
    }

    //* METHODS FOR IMPLEMENTATION TORO

    @NonNull
    @Override
    public View getPlayerView() {
        return playerView;
    }

    @NonNull
    @Override
    public PlaybackInfo getCurrentPlaybackInfo() {
        // Before initialize or after release, a fresh PlaybackInfo is returned.
        return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
    }

    @Override
    public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
        // The helper and its listener are built once and reused until release drops the helper.
        if (helper == null) {
            helper = new ExoPlayerViewHelper(this, Uri.parse(attachment.getVideoUrl()));
            helper.addPlayerEventListener(new EventListener() {
                @Override
                public void onPlaying() {
                    // Playback has begun, so the poster comes down; the countdown runs only for
                    // type 1.
                    if (ivGif.getVisibility() != GONE)
                        ivGif.setVisibility(GONE);
                    if (isUpdateDuration) {
                        startTimerDuration();
                    }
                }

                @Override
                public void onPaused() {
                    // Stores the position in the attachment, so a later initialize, even on
                    // another view, seeks back there.
                    attachment.setVideoCurrentPosition(getCurrentPlaybackInfo().getResumePosition());
                    RxUtils.dispose(disposableDuration);
                }

                @Override
                public void onCompleted() {
                    // Loops the video: the timer stops, the player rewinds to 0 and play restarts,
                    // and onPlaying then starts a fresh countdown.
                    RxUtils.dispose(disposableDuration);
                    playerView.getPlayer().seekTo(0);
                    play();
                }

                @Override
                public void onBuffering() {
                }
            });
        }

        // When starting from 0, the poster is shown over the player until playback begins.
        if (getCurrentPlaybackInfo().getResumePosition() == 0 && ivGif.getVisibility() != VISIBLE)
            ivGif.setVisibility(VISIBLE);

        helper.initialize(container, playbackInfo);
        // The seek is posted to run after the current main-thread work, and the null check covers
        // a player that is not attached. It uses the attachment's saved position rather than
        // playbackInfo's.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (playerView.getPlayer() != null)
                playerView.getPlayer().seekTo(attachment.getVideoCurrentPosition());
        });

    }

    @Override
    public void play() {
        if (helper != null) {
            // Without a connection, playback is not started and the helper is released instead.
            // With one, playback is muted at volume 0.
            if (ConnectivityReceiver.isConnected()) {
                helper.play();
                helper.setVolumeInfo(new VolumeInfo(true, 0));
            } else
                release();
        }
    }

    @Override
    public void pause() {
        if (helper != null) {
            helper.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return helper != null && helper.isPlaying();
    }

    @Override
    public void release() {
        // Restores the poster so the still image shows while idle, and nulls the helper so the
        // next initialize builds a fresh one.
        if (helper != null) {
            RxUtils.dispose(disposableDuration);
            if (ivGif.getVisibility() != VISIBLE)
                ivGif.setVisibility(VISIBLE);
            helper.release();
            helper = null;
        }
    }

    @Override
    public boolean wantsToPlay() {
        // Every instance asks the container to play it, all with the same order 0.
        return true;
    }

    @Override
    public int getPlayerOrder() {
        return 0;
    }

    /**
     * True between initialize and release.
     */
    public boolean isPlayerInitialized() {
        return helper != null;
    }

    /**
     * Cancels the pending load for ivGif and frees its resource, for example before the view is
     * rebound.
     */
    public void clearImage(RequestManager requestManager) {
        requestManager.clear(ivGif);
    }
}
