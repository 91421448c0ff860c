// Stand-in for the PlaceHolderView library (not served): the method run after each bind.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-arg method of an item class (private is fine). It is called each time the item is
 * bound to a row, after the {@link View} fields are assigned.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Resolve {
}
