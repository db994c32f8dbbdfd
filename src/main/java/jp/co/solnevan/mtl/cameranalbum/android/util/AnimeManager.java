/*
 * Plays view animations built in code: fades in and out, fades combined with a vertical slide, a
 * plain slide, and an endless loop of two resource animations. Each method builds an AnimationSet,
 * starts it on the given view and, for the fade-out variants, uses an AnimationListener to set the
 * real visibility once the set ends. The time and delay arguments are in milliseconds, and size is
 * used as a scale pivot and as the slide distance in pixels.
 */
package jp.co.solnevan.mtl.cameranalbum.android.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import jp.co.solnevan.mtl.cameranalbum.android.R;

public class AnimeManager {

	/**
	 * Makes the view visible and fades it from transparent to opaque; the scale part keeps factor
	 * 1.0 on both axes, so size only places its pivot at (size/2, size/2).
	 */
	public static void feedin(final View view, final int time, final int size) {
		view.setVisibility(View.VISIBLE);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, size/2, size/2);
		sa.setDuration(time);
		AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
		aa.setDuration(time);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		as.addAnimation(sa);
		view.startAnimation(as);
	}
	/**
	 * Holds the view drawn fully transparent (alpha 0 to 0) for beforeAnime milliseconds, then
	 * fades it in over time milliseconds. Visibility is never changed here, so the view must
	 * already be VISIBLE to be seen.
	 */
	public static void waitAndFeedin(final View view, final int beforeAnime, final int time, final int size) {
		AlphaAnimation aa = new AlphaAnimation(0, 0.0f);
		aa.setDuration(beforeAnime);
		final AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		
		as.setAnimationListener(new AnimationListener() {			
			@Override
			public void onAnimationStart(Animation arg0) {
			}			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The fade-in starts only when the wait has ended, so the two phases run back to
				// back on the same view.
				AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
				aa.setDuration(time);
				AnimationSet as = new AnimationSet(true);
				as.addAnimation(aa);
				view.startAnimation(as);
			}
		});
		view.startAnimation(as);
	}
	public static void feedout(final View view, final int time, final int size) {
		view.setVisibility(View.VISIBLE);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, size/2, size/2);
		sa.setDuration(time);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(time);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		as.addAnimation(sa);
		as.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The view animation does not change the view's own alpha, so without this the
				// view would be drawn opaque again after the fade; INVISIBLE keeps its layout
				// space.
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(as);
	}
	
	public static void feedoutGone(final View view, final int time, final int size) {
		view.setVisibility(View.VISIBLE);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, size/2, size/2);
		sa.setDuration(time);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(time);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		as.addAnimation(sa);
		as.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// GONE, unlike feedout's INVISIBLE, also frees the view's space in the layout once
				// the fade ends.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(as);
	}
	/**
	 * Fades the view in while sliding it from size pixels away back to its layout position. With
	 * updown true it starts size pixels above (fromY = -size), and with false it starts size
	 * pixels below.
	 */
	public static void moveFeedin(final View view, final int time, final int delay, final int size, final boolean updown) {
		view.setVisibility(View.VISIBLE);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, size/2, size/2);
		sa.setDuration(time);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(time);
		float fromY = 0.0f;
		float toY = 0.0f;
		if(updown) {
			fromY = 0-size;
			toY = 0.0f;
		} else {
			fromY = size;
			toY = 0.0f;
		}
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
		ta.setDuration(time);
		
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		as.addAnimation(sa);
		as.addAnimation(ta);
		// The offset delays the whole set, so fade, scale and slide all begin after delay
		// milliseconds, although the view was made VISIBLE at the start.
		as.setStartOffset(delay);
		view.startAnimation(as);
	}
	
	public static void moveFeedout(final View view, final int time, final int size, final boolean updown) {
		view.setVisibility(View.VISIBLE);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, size/2, size/2);
		sa.setDuration(time);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(time);
		float fromY = 0.0f;
		float toY = 0.0f;
		// With size 100, updown true slides from 0 to 100 pixels below its place, and false slides
		// from 100 pixels above down to its place, so both directions move downward.
		if(updown) {
			fromY = 0.0f;
			toY = size;
		} else {
			fromY = 0-size;
			toY = 0.0f;
		}
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
		ta.setDuration(time);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(aa);
		as.addAnimation(sa);
		as.addAnimation(ta);
		as.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}			
			@Override
			public void onAnimationEnd(Animation arg0) {
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(as);
	}
	/**
	 * Slides with the same direction rules as moveFeedout but has no fade and no end action; since
	 * fillAfter is not set, the view is drawn back at its layout position when the slide ends.
	 */
	public static void move(final View view, final int time, final int size, final boolean updown) {
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, size/2, size/2);
		sa.setDuration(time);

		float fromY = 0.0f;
		float toY = 0.0f;
		if(updown) {
			fromY = 0.0f;
			toY = size;
		} else {
			fromY = 0-size;
			toY = 0.0f;
		}
		TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
		ta.setDuration(time);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(sa);
		as.addAnimation(ta);
		as.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}			
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		view.startAnimation(as);
	}
	
	/**
	 * Plays delete01 and, when it ends, hands over to sortFolder02, which plays delete02 and calls
	 * back here. The two alternate for as long as each one reaches its end.
	 */
	public static void sortFolder01(final Context context, final View view) {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.delete01);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				sortFolder02(context, view);
			}
		});		
		view.startAnimation(anim);
	}
	public static void sortFolder02(final Context context, final View view) {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.delete02);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {				
				sortFolder01(context, view);
			}
		});	
		view.startAnimation(anim);
	}
}
