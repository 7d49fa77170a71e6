package com.soldeno.feedster.sdks.reddit_jraw.models.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a JSON model class with the kind Reddit gives its objects.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Model {
    Kind kind();

    /**
     * The "kind" values of Reddit's JSON objects.
     */
    enum Kind {
        COMMENT("t1"),
        ACCOUNT("t2"),
        LINK("t3"),
        MESSAGE("t4"),
        SUBREDDIT("t5"),
        AWARD("t6"),
        MORE("more"),
        LISTING("Listing"),
        MULTIREDDIT("LabeledMulti");

        private final String value;

        Kind(String value) {
            this.value = value;
        }

        /**
         * The kind with the given JSON value, or null for one not listed here.
         */
        public static Kind byValue(String value) {
            for (Kind kind : values())
                if (kind.value.equals(value))
                    return kind;
            return null;
        }
    }
}
