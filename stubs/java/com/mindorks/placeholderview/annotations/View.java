// Stand-in for the PlaceHolderView library (not served): a field bound to a view of the row.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an item class. On each bind the view with this id is found in the row and
 * assigned to the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface View {
    int value();
}
