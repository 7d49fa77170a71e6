/*
 * Declares an empty final class that RestrictTo limits to its library group.
 */
package com.soldeno.feedster;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final public class TabLayoutMediator {
}
