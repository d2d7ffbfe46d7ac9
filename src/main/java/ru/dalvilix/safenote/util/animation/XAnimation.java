/*
 * Static helpers that resize views in a RelativeLayout or fade a group's children. The scale
 * animations change only the vertical axis, pivot on the view's centre and use fillAfter, so the
 * final transform stays until clearAnimation. expandNoAnim clears that transform and applies a
 * real height. collapse replaces the layout params with a zero height after its animation ends.
 */
package ru.dalvilix.safenote.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class XAnimation
{
	private static final String TAG = XAnimation.class.getSimpleName();

	/**
	 * New params keep the current width, use wrap_content height and centre the view, discarding
	 * all earlier layout rules.
	 */
	public static void original(View v)
	{
		Log.d(TAG, "original: ");
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		v.setLayoutParams(p);
	}

	/**
	 * Fades every child to alpha 0 or 1 over the same duration. The callback runs only when the
	 * animation of the child at the last index ends, so an empty group never triggers it.
	 */
	public static void setChildInvisible(final ViewGroup g, boolean invisible, long duration, final Runnable onAnimationEnd)
	{
		for (int i = 0; i < g.getChildCount(); i++)
		{
			final View v = g.getChildAt(i);
			if (!invisible)
			{
				final int finalI = i;
				v.animate()
						.alpha(1.0f)
						.setDuration(duration)
						.setListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								super.onAnimationEnd(animation);
								// The child count is read when the animation ends, not when it
								// starts.
								if (finalI == g.getChildCount() - 1)
								{
									if (onAnimationEnd != null)
										onAnimationEnd.run();
								}
							}
						});

			}
			else
			{

				final int finalI = i;
				v.animate()
						.alpha(0.0f)
						.setDuration(duration)
						.setListener(new AnimatorListenerAdapter()
						{
							@Override
							public void onAnimationEnd(Animator animation)
							{
								super.onAnimationEnd(animation);
								if (finalI == g.getChildCount() - 1)
								{
									if (onAnimationEnd != null)
										onAnimationEnd.run();
								}
							}
						});
			}
		}

	}

	/**
	 * Scale factors are target height over current height. For example, currentHeight 200,
	 * heightFrom 100 and heightTo 300 give fromY 0.5 and toY 1.5. A currentHeight of 0 makes both
	 * factors infinite or NaN through float division.
	 */
	public static void expand(View v, int currentHeight, int heightFrom, int heightTo, @Nullable final Runnable onAnimationEnd, long duration)
	{
		Log.d(TAG, "expand: ");

		float toY = (float) heightTo / currentHeight;
		float fromY = (float) heightFrom / currentHeight;

		Log.d(TAG, "expand: duration = " + duration);
		Log.d(TAG, "expand: currentHeight = " + currentHeight);
		Log.d(TAG, "expand: heightFrom = " + heightFrom);
		Log.d(TAG, "expand: heightTo = " + heightTo);
		Log.d(TAG, "expand: fromY = " + fromY);
		Log.d(TAG, "expand: toY = " + toY);

		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1, 1,
				fromY, toY,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f
		);
		scaleAnimation.setDuration(duration);
		scaleAnimation.setFillAfter(true);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				Log.d(TAG, "onAnimationEnd: ");
				if (onAnimationEnd != null)
					onAnimationEnd.run();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		});

		v.startAnimation(scaleAnimation);
	}

	public static void expand(View v, int height, @Nullable final Runnable onAnimationEnd, long duration)
	{
		Log.d(TAG, "expand: ");

		// The conditional is typed float, so this is float division. A height of 150 on a
		// 300-pixel view gives 0.5. A height of 0 becomes 0.1f, giving about 0.00033 instead of
		// exactly zero.
		float toY = (height == 0 ? 0.1f : height) / v.getHeight();
		Log.d(TAG, "expand: v.getHeight() = " + v.getHeight());
		Log.d(TAG, "expand: toView.getHeight() = " + height);
		Log.d(TAG, "expand: toY = " + toY);

		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1, 1,
				1, toY,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f
		);
		scaleAnimation.setDuration(duration);
		scaleAnimation.setFillAfter(true);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				Log.d(TAG, "onAnimationEnd: ");
				if (onAnimationEnd != null)
					onAnimationEnd.run();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});

		v.startAnimation(scaleAnimation);
	}

	public static void expandNoAnim(final View v, View toView)
	{
		Log.d(TAG, "expandNoAnim: ");
		// Clearing the fillAfter scale first keeps the new layout height from being scaled again
		// by the old transform.
		v.clearAnimation();

		// Assumes the view's parent is a RelativeLayout; other params types throw
		// ClassCastException here.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
		p.height = toView.getHeight();
		p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		v.setLayoutParams(p);
	}

	public static void collapse(final View v)
	{
		Log.d(TAG, "collapse: ");

		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1, 1,
				1, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f
		);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setFillAfter(true);

		scaleAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				Log.d(TAG, "onAnimationEnd: ");

				// Width is kept and height set to 0, so after the visual collapse the view also
				// takes no layout space.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(v.getWidth(), 0);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				v.setLayoutParams(layoutParams);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});

		v.startAnimation(scaleAnimation);
	}
}
