/*
 * Builds a centered loading indicator: a horizontal row holding a small indeterminate ProgressBar
 * and a text label on a solid background. initialize creates the children in code and reads
 * android:background and android:textColor as literal colors; the setText methods then fill the
 * label and hide it when there is nothing to show.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calvizo.core.util.DisplayUtil;
import calvizo.core.util.StringUtil;

@TargetApi(Build.VERSION_CODES.DONUT)
public class LoadingView extends RelativeLayout {

	/** テキスト */
	private TextView mTextView;

	/**
	 * コンストラクタです.
	 * 
	 * @param context
	 */
	public LoadingView(Context context) {
		super(context);
		initialize(context, null);
	}

	/**
	 * コンストラクタです.
	 * 
	 * @param context
	 * @param attrs
	 */
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	/**
	 * コンストラクタです.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	/**
	 * 初期化します.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initialize(Context context, AttributeSet attrs) {
		String backgroundColor;

		if (attrs == null) {
			backgroundColor = "#98989C";
		} else {
			// getAttributeValue gives the raw string, so only a literal such as "#RRGGBB" is used;
			// a missing, blank or non-'#' value such as a resource reference falls back to the
			// default grey.
			backgroundColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
		}

		if (StringUtil.isBlank(backgroundColor) || !backgroundColor.startsWith("#")) {
			backgroundColor = "#98989C";
		}

		// Color.parseColor throws IllegalArgumentException for a malformed '#' value;
		// setBackgroundColor replaces any background the superclass applied from attrs.
		setBackgroundColor(Color.parseColor(backgroundColor));
		setGravity(android.view.Gravity.CENTER);

		// リニアレイアウト
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);

		// プログレスバー
		ProgressBar mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.setIndeterminate(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(mProgressBar, lp);

		String textColor;
		if (attrs == null) {
			textColor = "#2F343C";
		} else {
			textColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
		}

		// Same fallback rule as the background, with the dark default text color.
		if (StringUtil.isBlank(textColor) || !textColor.startsWith("#")) {
			textColor = "#2F343C";
		}

		mTextView = new TextView(context);
		mTextView.setTextColor(Color.parseColor(textColor));
		int textSize = 13;
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		mTextView.setShadowLayer(1.0f, 0, 1, 0xffffffff);

		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Spaces the label 2 dip from the spinner, converted to pixels by DisplayUtil.dipToPx.
		lp.leftMargin = DisplayUtil.dipToPx(context, 2);
		linearLayout.addView(mTextView, lp);

		addView(linearLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * テキストView
	 * 
	 * @param resid
	 */
	public void setText(int resid) {
		// An id of 0 clears and hides the label so the spinner stays centered alone; any other id
		// must name a string resource.
		if (resid == 0) {
			mTextView.setText("");
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setText(resid);
			mTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * テキストView
	 * 
	 * @param text
	 */
	public void setText(CharSequence text) {
		mTextView.setText(text);
		// Null or empty text hides the label; it starts visible but empty until either setText is
		// called.
		if (text == null || text.length() <= 0) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
		}
	}
}
