/*
 * Sends app analytics to the Answers library and non-fatal errors to Crashlytics through static
 * wrappers. Each wrapper builds one event and logs it at once, and no state is kept between calls.
 * Screen views, searches and setting changes use typed events. Social and generic events are
 * custom events whose single attribute is stored under the shared key.
 */
package com.soldeno.feedster.utils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.soldeno.feedster.Constants;
import com.soldeno.feedster.data.model.SocialItem;

public class AnalyticUtils {
	
	/**
	 * Attribute key shared by social add/delete events and the two-argument generic event.
	 */
	private static final String VALUE = "Value";

	public static void viewScreenEvent(String name) {
		Answers.getInstance().logContentView(new ContentViewEvent()
				.putContentName(name)
				.putContentType(Constants.Event.SCREEN_VIEW.name()));
	}
	
	public static void searchEvent(String query) {
		Answers.getInstance().logSearch(
				new SearchEvent().putQuery(query));
	}

	public static void settingEvent(String key, String value) {
		Answers.getInstance().logCustom(new CustomEvent(Constants.EventType.SETTINGS.name())
				.putCustomAttribute(key, value));
	}

	/**
	 * The boolean and long overloads turn the value into text, so true arrives as "true" and 30 as
	 * "30".
	 */
	public static void settingEvent(String key, boolean value) {
		settingEvent(key, String.valueOf(value));
	}

	public static void settingEvent(String key, long value) {
		settingEvent(key, String.valueOf(value));
	}

	public static void socialEvent(SocialItem item) {
		//Added/deleted social item
		String eventName = item.isAdded() ? Constants.Event.SOCIAL_ADDING.name() : Constants.Event.SOCIAL_DELETING.name();

		// The event name is chosen from isAdded, so one method reports both adding and deleting,
		// and the social name is the attribute value.
		Answers.getInstance().logCustom(new CustomEvent(eventName)
				.putCustomAttribute(VALUE, item.getSocialName()));
	}

	/**
	 * The social name becomes the attribute key and the category number its text value, e.g.
	 * category 2 is logged as "2" under that social's name.
	 */
	public static void socialCategoryEvent(SocialItem item, int value) {
		//Changed category for social
		Answers.getInstance().logCustom(new CustomEvent(Constants.Event.SOCIAL_CATEGORY.name())
				.putCustomAttribute(item.getSocialName(), String.valueOf(value)));
	}

	public static void event(String event, String value) {
		Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute(VALUE, value));
	}
	
	public static void event(String event) {
		Answers.getInstance().logCustom(new CustomEvent(event));
	}
	
	/**
	 * Records the throwable as a non-fatal report; it is not rethrown.
	 */
	public static void onException(Throwable e) {
		Crashlytics.logException(e);
	}
	
}
