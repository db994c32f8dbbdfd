package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;

@TargetApi(Build.VERSION_CODES.DONUT)
public class ViewUtil {

	protected ViewUtil() {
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
			return attrs.getAttributeFloatValue(namespace, name, defaultValue);
		}
		return resources.getDimension(resId);
	}

	public static int getAttributeDimensionPixelOffset(Resources resources, AttributeSet attrs, String namespace, String name, int defaultValue) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
			return attrs.getAttributeIntValue(namespace, name, defaultValue);
		}
		return resources.getDimensionPixelOffset(resId);
	}

	public static int getAttributeDimensionPixelSize(Resources resources, AttributeSet attrs, String namespace, String name, int defaultValue) {
		int resId = attrs.getAttributeResourceValue(namespace, name, 0);
		if (resId == 0) {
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
