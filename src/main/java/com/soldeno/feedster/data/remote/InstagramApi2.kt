/*
 * Fetches pages of a web GraphQL timeline using the stored session cookie and CSRF token, parses
 * each post into a FeedItem, and returns the results through an RxJava Observable. getFeed builds
 * the query from the holder's cursor and sends a blocking Volley request through initRequest.
 * parseFeed then turns the edges into items using the user, attachment, caption, like and comment
 * helpers. FeedDataHolder is the shared state: pageToken carries the cursor between calls,
 * newUnusedFeedItems collects items across retried pages, and newFeedItems receives them once they
 * are emitted.
 */
package com.soldeno.feedster.data.remote

import android.os.Build
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.RequestFuture
import com.soldeno.feedster.AttachmentsCacheManager
import com.soldeno.feedster.CountException
import com.soldeno.feedster.CustomApplication
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.CachedNewsIdsLocalDataSource
import com.soldeno.feedster.data.local.preferences.PreferenceManager
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager
import com.soldeno.feedster.data.model.AttachmentItem
import com.soldeno.feedster.data.model.AttachmentSizeItem
import com.soldeno.feedster.data.model.CommentInfoItem
import com.soldeno.feedster.data.model.FeedItem
import com.soldeno.feedster.data.model.LikeInfoItem
import com.soldeno.feedster.data.model.UserItem
import com.soldeno.feedster.network.MapJsonRequest
import com.soldeno.feedster.ui.screens.main.news_feed.feed.FeedDataHolder
import com.soldeno.feedster.utils.DisplayUtils
import com.soldeno.feedster.utils.Utils
import com.google.api.client.util.DateTime
import io.reactivex.Observable
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit

class InstagramApi2 : AttachmentsCacheManager() {

    /**
     * Number of media items requested per page, which is separate from the count passed to
     * getFeed; getFeed keeps loading pages until that count is reached or the pages run out.
     */
    private val REQUEST_FEED_COUNT = 20

    /**
     * Builds the agent from a prefix chosen by isApp, the Android release, the default locale
     * twice and the portrait display metrics; locale en_US gives "en_US; en-US". initHeaders
     * always passes false.
     */
    private fun getUserAgent(isApp: Boolean): String {
        val ua = StringBuilder()
        ua.append(if (isApp) "Instagram 21.0.0.10.61" else "Mozilla/5.0")
        ua.append(" (")
        ua.append("Linux; ")
        ua.append("Android " + Build.VERSION.RELEASE)
        ua.append("; ")
        ua.append(Locale.getDefault().toString())
        ua.append("; ")
        ua.append(Locale.getDefault().toString().replace("_", "-"))
        ua.append("; ")
        ua.append("scale=" + DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).scaledDensity)
        ua.append("; gamut=normal; ")
        ua.append(DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).widthPixels.toString() + "x" + DisplayUtils.getPortraitDisplayMetrics(CustomApplication.applicationContext).heightPixels)
        ua.append(") ")
        ua.append("AppleWebKit/420+")
        return ua.toString()
    }

    private fun initHeaders(sessionId: String, csrf: String): Map<String, String>? {
        val header = HashMap<String, String>()
        // Both values come from SocialsPreferenceManager, so the request runs as the account saved
        // there.
        header["Cookie"] = "sessionid=$sessionId; csrftoken=$csrf"
        header["User-Agent"] = getUserAgent(false)
        return header
    }

    /**
     * Encodes params into the query URL, attaches the cookie headers and enqueues the request
     * under the "InstagramFeed" tag before returning it. The caller therefore only waits on the
     * listener and must not enqueue the request again.
     */
    private fun initRequest(method: Int, params: MutableMap<String, String>?, listener: Response.Listener<String>, errorListener: Response.ErrorListener?): MapJsonRequest? {
        val url = Utils.getUrlFromParams("https://www.instagram.com/graphql/query/", params)
        val sessionId = SocialsPreferenceManager.getInstance().instagramContentId
        val csrf = SocialsPreferenceManager.getInstance().instagramCsrf
        val headers = initHeaders(sessionId, csrf)
        val request = MapJsonRequest(method, url, null, headers, listener, errorListener)
        CustomApplication.getInstance().addToRequestQueue(request, "InstagramFeed")
        return request
    }

    /**
     * The callable blocks for up to 20 seconds per page, so the subscribing thread waits on each
     * round trip. If fewer than count items have been kept, a CountException makes retryWhen
     * resubscribe, which reruns the callable with the cursor updated by the previous page.
     */
    fun getFeed(holder: FeedDataHolder, count: Int): Observable<List<FeedItem>> {
        // An empty body ends this round; the cursor is kept for the next getFeed call.
        var emptyResponse = false
        return Observable.fromCallable<JSONObject> {
            // A null cursor means an earlier page reported no next page, so the result is an empty
            // JSONObject and parseFeed yields nothing. A holder must therefore start with an empty
            // string, not null, to load the first page.
            if (holder.pageToken == null) {
                return@fromCallable JSONObject()
            }

            val params = HashMap<String, String>()

            var variables = "{\"cached_feed_item_ids\":[],\"fetch_media_item_count\":" + REQUEST_FEED_COUNT + ",\"has_stories\":true"
            // An empty cursor omits fetch_media_item_cursor, which requests the first page.
            if (holder.pageToken != null && holder.pageToken!!.isNotEmpty()) {
                variables += ",\"fetch_media_item_cursor\":\"" + holder.pageToken + "\""
            }
            variables += "}"

            // Identifies the stored server query; its arguments go in the hand-built variables
            // JSON string.
            params["query_hash"] = "08574cc2c79c937fbb6da1c0972c7b39"
            params["variables"] = variables

            val future = RequestFuture.newFuture<String>()
            initRequest(Request.Method.GET, params, future, future)
            // A timeout or a Volley error is thrown from get; retryWhen passes it on as an error
            // because it is not a CountException.
            val response = future[20, TimeUnit.SECONDS]

            if (response != null && response.isNotEmpty()) {
                // The opt calls return null for a missing key, so a body without
                // data.user.edge_web_feed_timeline throws on the next call and fails the stream.
                val edgeWebFeedTimeline = JSONObject(response).optJSONObject("data")
                        .optJSONObject("user")
                        .optJSONObject("edge_web_feed_timeline")

                val pageInfo = edgeWebFeedTimeline.optJSONObject("page_info")
                // Clearing the cursor both ends the retry loop and makes later getFeed calls
                // return no items.
                if (pageInfo.optBoolean("has_next_page", false)) {
                    holder.pageToken = pageInfo.optString("end_cursor")
                } else {
                    holder.pageToken = null
                }
                edgeWebFeedTimeline
            } else {
                emptyResponse = true
                JSONObject()
            }
        }
                .map<List<FeedItem>> { this.parseFeed(it) }
                .map { feedItems ->
                    val items = ArrayList<FeedItem>()
                    for (item in feedItems) {
                        // An item is dropped only when unread-only mode is on and its id is
                        // already cached under type 1; with the setting off, every parsed item is
                        // kept.
                        val notCache = if (PreferenceManager.getInstance().isShowUnreadOnly) CachedNewsIdsLocalDataSource.getInstance().isIdCached(1, item.id)
                        else false
                        if (!notCache) {
                            items.add(item)
                        }
                    }

                    items
                }
                .map { items ->
                    val newUnusedFeedItems = holder.newUnusedFeedItems
                    // The holder list survives resubscription, so each retried page appends to the
                    // same list.
                    newUnusedFeedItems.addAll(items)
                    newUnusedFeedItems
                }
                .map { feedItems ->
                    // Too few items while more pages exist: signal retryWhen to load the next page
                    val delta = count - holder.newUnusedFeedItems.size
                    if (delta > 0 && holder.pageToken != null && !emptyResponse) {
                        throw CountException(delta)
                    }
                    feedItems
                }
                .retryWhen { throwableObservable ->
                    throwableObservable.flatMap { throwable ->
                        if (throwable is CountException) Observable.just(throwable)
                        else Observable.error(throwable)
                    }
                }
                .map { items ->
                    for (item in items) {
                        // Runs once on the combined list, after all pages for this call have been
                        // gathered.
                        downloadAttachments(item)
                    }

                    items
                }
                .map { feedItems ->
                    val newUnusedFeedItems = holder.newUnusedFeedItems
                    val newFeedItems = holder.newFeedItems
                    // Taking a copy before the clear means the subscriber gets this batch while
                    // the holder list starts empty for the next call; newFeedItems keeps every
                    // emitted item.
                    val emittedItems = ArrayList<FeedItem>(newUnusedFeedItems)
                    newFeedItems.addAll(newUnusedFeedItems)
                    newUnusedFeedItems.clear()

                    emittedItems
                }

    }

    /**
     * Returns an empty list when edges is absent. Entries whose node cannot be read are skipped,
     * and each built item is created with type 1.
     */
    private fun parseFeed(data: JSONObject): MutableList<FeedItem> {
        val out = ArrayList<FeedItem>()
        val jsonArray = data.optJSONArray("edges") ?: return out
        for (i in 0 until jsonArray.length()) {
            var node: JSONObject? = null
            try {
                node = jsonArray.optJSONObject(i).optJSONObject("node")
            } catch (ignore: Throwable) {
            }

            if (node != null) {
                val item = FeedItem(1)
                item.id = node.optString("id", "")
                // Converts seconds to milliseconds, so 1600000000 becomes 1600000000000; a missing
                // timestamp gives 0.
                item.dateLong = DateTime(node.optLong("taken_at_timestamp", 0L) * 1000).value
                item.webLink = "https://www.instagram.com/p/" + node.optString("shortcode", "")

                if (node.has("owner")) {
                    val owner = node.optJSONObject("owner")
                    item.userItem = parseUser(owner)
                }

                val attachments = parseAttachments(node)
                // A null result leaves the item's attachments as FeedItem sets them.
                attachments?.let { item.attachments = it }

                var message = ""
                try {
                    val caption = node.optJSONObject("edge_media_to_caption")
                    // A missing caption or an empty edges array throws inside parseMessage; the
                    // catch keeps the message as an empty string.
                    message = parseMessage(caption)
                } catch (ignore: Throwable) {
                }
                item.message = message

                item.likeInfo = parseLikeInfo(node)
                item.commentInfo = parseCommentInfo(node)

                out.add(item)
            }
        }
        return out
    }

    private fun parseUser(data: JSONObject): UserItem {
        val item = UserItem()
        item.userId = data.optString("id", "")
        item.name = data.optString("full_name", "")
        item.screenName = data.optString("username", "")
        item.avatarUrl = data.optString("profile_pic_url", "")
        return item
    }

    private fun parseMessage(data: JSONObject): String {
        // Only the first caption edge is read.
        val edges = data.optJSONArray("edges").optJSONObject(0)
        return edges.optJSONObject("node").optString("text", "") ?: ""
    }

    private fun parseLikeInfo(data: JSONObject): LikeInfoItem {
        var likeCount = 0
        try {
            likeCount = data.optJSONObject("edge_media_preview_like").optInt("count", 0)
        } catch (ignore: Throwable) {
        }

        val item = LikeInfoItem()
        item.likesCount = likeCount
        // viewer_has_like defaults to false when absent, and liking is always allowed.
        item.setHasLiked(data.optBoolean("viewer_has_like", false))
        item.isCanLike = true
        return item
    }

    private fun parseCommentInfo(data: JSONObject): CommentInfoItem {
        var commentsCount = 0
        try {
            commentsCount = data.optJSONObject("edge_media_to_comment").optInt("count", 0)
        } catch (ignore: Throwable) {
        }

        val item = CommentInfoItem()
        item.commentsCount = commentsCount
        // comments_disabled defaults to true, so isCanComment is false when the field is absent.
        item.isCanComment = !data.optBoolean("comments_disabled", true)
        return item
    }

    /**
     * A post with edge_sidecar_to_children yields one attachment per child node; otherwise the
     * post itself is the single attachment. Any exception, such as a missing edges array in
     * getJSONArray, returns null and drops every attachment of the post.
     */
    private fun parseAttachments(data: JSONObject): ArrayList<AttachmentItem>? {

        try {
            val attachments = ArrayList<AttachmentItem>()

            if (data.has("edge_sidecar_to_children")) {
                val edgeSidecar = data.optJSONObject("edge_sidecar_to_children")

                val children = edgeSidecar.getJSONArray("edges")
                for (i in 0 until children.length()) {

                    val node = children.optJSONObject(i).optJSONObject("node")
                    val item = parseAttachment(node)
                    if (item != null) {
                        attachments.add(item)
                    }
                }
            } else {
                val item = parseAttachment(data)
                if (item != null) {
                    attachments.add(item)
                }
            }

            return attachments
        } catch (throwable: Throwable) {
            return null
        }
    }

    private fun parseAttachment(data: JSONObject): AttachmentItem? {
        try {
            val item = AttachmentItem()
            // The 0 by 0 size stays in place when dimensions is absent or unreadable.
            var size = AttachmentSizeItem(0, 0)
            try {
                val dimensions = data.optJSONObject("dimensions")
                size = AttachmentSizeItem(dimensions.optInt("width", 0), dimensions.optInt("height", 0))
            } catch (ignore: Throwable) {
            }

            item.attachmentSizeItem = size
            item.imageUrl = data.optString("display_url", "")
            if (data.optBoolean("is_video", false)) {
                // Type 1 marks a video; for other media the type is left as AttachmentItem sets
                // it.
                item.type = 1
                item.videoUrl = data.optString("video_url", "")
            }

            return item
        } catch (throwable: Throwable) {
            return null
        }

    }

}
