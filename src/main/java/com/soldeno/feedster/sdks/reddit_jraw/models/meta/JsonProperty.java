package com.soldeno.feedster.sdks.reddit_jraw.models.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that the annotated method is "attached" to a JSON property of the same name.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsonProperty {
    /**
     * Readable at runtime because retention is RUNTIME; false when the annotation leaves it out.
     */
    boolean nullable() default false;
}
