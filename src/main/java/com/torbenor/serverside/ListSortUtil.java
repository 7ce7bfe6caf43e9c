/*
 * Sorts a list in place with Collections.sort, comparing two items by the value that the getter
 * for the named property returns.
 */
package com.torbenor.serverside;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按对象的某个属性（通过其get方法取值）给列表排序
 */
public class ListSortUtil<T> {

	/**
	 * @param property 属性名，如"showPosition"
	 * @param order "asc"升序，"desc"降序
	 */
	public void sort(List<T> list, final String property, final String order) {
		Collections.sort(list, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(T a, T b) {
				try {
					// The getter name is built from the property: showPosition gives
					// getShowPosition.
					String getter = "get" + property.substring(0, 1).toUpperCase() + property.substring(1);
					Method method = a.getClass().getMethod(getter);
					int result = ((Comparable) method.invoke(a)).compareTo(method.invoke(b));
					// Only the exact string desc reverses the order; any other value sorts
					// ascending.
					return "desc".equals(order) ? -result : result;
				} catch (Exception e) {
					throw new IllegalArgumentException(property, e);
				}
			}
		});
	}
}
