/*
 * Reads typed values from a view's XML attributes, preferring a resource reference over a literal.
 * Each getter asks getAttributeResourceValue for a resource id; 0 means the attribute is absent or
 * literal, and the getter then parses the literal or returns the default, otherwise it resolves
 * the id through Resources. The dimension getters also accept literals with unit suffixes through
 * parseDimension.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

@TargetApi(Build.VERSION_CODES.DONUT)
public class ViewUtil {

	protected ViewUtil() {
	}

	/**
	 * Converts a literal such as "12dp" to pixels: the first matching suffix selects the
	 * TypedValue unit at the same index, so at density 2.0 "12dp" gives 24.0. Returns null when
	 * the attribute is absent, has no known suffix, or its numeric part does not parse, so callers
	 * can fall back.
	 */
	private static Float parseDimension(Resources resources, AttributeSet attrs, String namespace, String name) {
		String value = attrs.getAttributeValue(namespace, name);
		if (value == null) {
			return null;
		}
		// units and types are parallel arrays and must keep the same length and order.
		String[] units = { "px", "dip", "dp", "sp", "pt", "in", "mm" };
		int[] types = { TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP,
				TypedValue.COMPLEX_UNIT_PT, TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM };
		for (int i = 0; i < units.length; i++) {
			if (value.endsWith(units[i])) {
				try {
					float number = Float.parseFloat(value.substring(0, value.length() - units[i].length()).trim());
					return TypedValue.applyDimension(types[i], number, resources.getDisplayMetrics());
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		return null;
	}

	public static boolean getAttributeBoolean(Resources resources, AttributeSet attrs, String namespace, String name, boolean defaultValue) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			return attrs.getAttributeBooleanValue(namespace, name, defaultValue);
		}
		return resources.getBoolean(resId);
	}

	public static int getAttributeColor(Resources resources, AttributeSet attrs, String namespace, String name, int defaultValue) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			return attrs.getAttributeIntValue(namespace, name, defaultValue);
		}
		return resources.getColor(resId);
	}

	public static float getAttributeDimension(Resources resources, AttributeSet attrs, String namespace, String name, float defaultValue) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			Float dimension = parseDimension(resources, attrs, namespace, name);
			if (dimension != null) {
				return dimension;
			}
			// Reached for absent or unitless literals, after parseDimension has returned null.
			return attrs.getAttributeFloatValue(namespace, name, defaultValue);
		}
		return resources.getDimension(resId);
	}

	public static int getAttributeDimensionPixelOffset(Resources resources, AttributeSet attrs, String namespace, String name, int defaultValue) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			Float dimension = parseDimension(resources, attrs, namespace, name);
			if (dimension != null) {
				// Truncates toward zero, so 2.7 px becomes 2 and -2.7 px becomes -2.
				return (int) dimension.floatValue();
			}
			return attrs.getAttributeIntValue(namespace, name, defaultValue);
		}
		return resources.getDimensionPixelOffset(resId);
	}

	public static int getAttributeDimensionPixelSize(Resources resources, AttributeSet attrs, String namespace, String name, int defaultValue) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			Float dimension = parseDimension(resources, attrs, namespace, name);
			if (dimension != null) {
				float f = dimension;
				// Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
				int res = (int) ((f >= 0) ? (f + 0.5f) : (f - 0.5f));
				if (res != 0 || f == 0) {
					return res;
				}
				// A nonzero size that rounded to 0 is kept at one pixel with its sign, so 0.3
				// gives 1 and -0.3 gives -1; only an exact 0 yields 0.
				return (f > 0) ? 1 : -1;
			}
			return attrs.getAttributeIntValue(namespace, name, defaultValue);
		}
		return resources.getDimensionPixelSize(resId);
	}

	public static int getAttributeInteger(Resources resources, AttributeSet attrs, String namespace, String name, int defaultValue) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			return attrs.getAttributeIntValue(namespace, name, defaultValue);
		}
		return resources.getInteger(resId);
	}

	public static String getAttributeString(Resources resources, AttributeSet attrs, String namespace, String name) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			return attrs.getAttributeValue(namespace, name);
		}
		return resources.getString(resId);
	}

	public static CharSequence getAttributeText(Resources resources, AttributeSet attrs, String namespace, String name) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			return attrs.getAttributeValue(namespace, name);
		}
		return resources.getText(resId);
	}

}
