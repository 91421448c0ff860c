// Stand-in for com.gu:option's UnitFunction (not served): a function of one value with no result.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
