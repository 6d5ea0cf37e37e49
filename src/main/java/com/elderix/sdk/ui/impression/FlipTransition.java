/*
 * Animates an ad container between the on-screen position of a TextureView and a scaled, rotated
 * position centred on a target area, crossfading the two views. The constructor stores the target
 * size and takes the first child of the activity's content view as root. animateIn asks the
 * ViewFactory to build the container at the TextureView's screen position, then moves it toward
 * the computed offset and scale. animateOut brings it back to the home values. The animating flag,
 * set and cleared by the animator listener, blocks overlapping transitions, and release drops the
 * views.
 */
package com.elderix.sdk.ui.impression;

import android.app.Activity;
import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.elderix.nineoldandroids.animation.Animator;
import com.elderix.nineoldandroids.view.ViewPropertyAnimator;

public class FlipTransition {

	public static float rotateFrom = -90;
	public static float rotateTo = 90;

	/**
	 * Base transition length in ms. The fade-in of the view being shown runs 200 ms longer, so it
	 * finishes after the movement.
	 */
	private static int duration = 800;

	/**
	 * Identity transform that animateOut restores: no offset, no rotation and unit scale.
	 */
	private static float homeX = 0;
	private static float homeY = 0;
	private static float homeRotation = 0;
	private static float homeScaleX = 1;
	private static float homeScaleY = 1;

	public interface TransitionListener {
		void onTransitionStart();
		void onTransitionEnd();
	}
	
	public static class Position {
		public int x = 0;
		public int y = 0;
	}
	
	public interface ViewFactory {
		boolean isReady();
		RelativeLayout createContainer(ViewGroup rootView, TextureView targetView, Position position);
	}

	private ViewFactory factory = null;
	private TextureView textureView = null;
	private RelativeLayout container = null;
	private int width = 0;
	private int height = 0;
	private int centerX = 0;
	private int centerY = 0;
	
	private int screenX = 0;
	private int screenY = 0;
	private int viewCenterX = 0;
	private int viewCenterY = 0;
	private float deltaX = 0;
	private float deltaY = 0;
	private float scaleX = 0;
	private float scaleY = 0;
	private ViewGroup rootView = null;
	
	/**
	 * Set in onAnimationStart and cleared in onAnimationEnd; both animate methods do nothing while
	 * it is true.
	 */
	private boolean animating = false;

	public FlipTransition(Context context, TextureView textureView, int width, int height) {
		this.textureView = textureView;
		setSize(width, height);
		
		findContentRoot(context);
	}
	
	public void setFactory(ViewFactory factory) {
		this.factory = factory;
	}
	
	public void refreshTransform() {
		int[] sl = getScreenLocation();
		if(sl != null) {
			computeTransform(sl);
		}
	}

	/**
	 * Does nothing without a factory or TextureView, or while a transition runs. It returns
	 * without animating if no container can be built, and skips the animation while the factory is
	 * not ready. The smoothness argument is used as the target rotation in degrees.
	 */
	public void animateIn(float smoothness, Interpolator interpolator, TransitionListener listener) {
		if(textureView != null && factory != null && !animating) {
			refreshTransform();
			// The container is created once and reused by later calls until release.
			if (container == null) {
				if(rootView != null) {
					Position position = new Position();
					position.x = screenX;
					position.y = screenY;
					container = factory.createContainer(rootView, textureView, position);
				}
				if(container == null) {
					return;
				}
			}
			if(factory.isReady()) {
				ViewPropertyAnimator.animate(container).setDuration(duration+200).alpha(1);
				ViewPropertyAnimator.animate(textureView).setDuration(duration).alpha(0);
				animateView(container, duration,
						smoothness,
						deltaX, deltaY,
						scaleX, scaleY,
						interpolator, listener);
			}
		}
	}

	public void animateOut(Interpolator interpolator, TransitionListener listener) {
		if(textureView != null && container != null && !animating) {
			ViewPropertyAnimator.animate(textureView).setDuration(duration+200).alpha(1);
			ViewPropertyAnimator.animate(container).setDuration(duration).alpha(0);
			animateView(container, duration,
					homeX, homeY,
					homeRotation,
					homeScaleX, homeScaleY,
					interpolator, listener);
		}
	}

	/**
	 * Rotation, translation and scale all run on one animator, so the listener sees a single start
	 * and end for the whole move.
	 */
	private void animateView(View view, int duration, float smoothness, float x, float y, float scaleX, float scaleY, Interpolator interpolator, final TransitionListener listener) {
		ViewPropertyAnimator.animate(view).setDuration(duration)
			.setInterpolator(interpolator).rotation(smoothness)
			.translationX(x).translationY(y)
			.scaleX(scaleX).scaleY(scaleY)
			.setListener(new Animator.AnimatorListener() {
										
				@Override
				public void onAnimationStart(Animator animation) {
					animating = true;
					if (listener != null) {
						listener.onTransitionStart();
					}
				}
		
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
		
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
		
				@Override
				public void onAnimationEnd(Animator animation) {
					if (listener != null) {
						listener.onTransitionEnd();
					}
					animating = false;
				}
			});
	}
	
	public void release() {
		rootView = null;
		if (textureView != null) {
			textureView.clearAnimation();
			textureView = null;
		}
		if (container != null) {
			container.clearAnimation();
			container = null;
		}
	}

	private void findContentRoot(Context context) {
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity)context;
			View view = activity.findViewById(android.R.id.content);
			if (view != null && view instanceof ViewGroup) {
				ViewGroup rv = (ViewGroup)view;
				// Only a ViewGroup first child becomes rootView. Otherwise rootView stays null and
				// animateIn can never create a container.
				if (rv.getChildCount() > 0 && rv.getChildAt(0) instanceof ViewGroup) {
					rv = (ViewGroup)activity.findViewById(android.R.id.content);
					rootView = (ViewGroup)rv.getChildAt(0);
				}
			}
		}
	}

	private void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// Example: a 1080x1920 target gives a centre of (540, 960).
		this.centerX = this.width/2;
		this.centerY = this.height/2;
	}
	
	/**
	 * Returns null only after the TextureView has been released.
	 */
	private int[] getScreenLocation() {
		int[] screenLocation = null;
			if(textureView == null) {
				return screenLocation;
			}
			screenLocation = new int[2];
			textureView.getLocationOnScreen(screenLocation);
		return screenLocation;
	}
	
	/**
	 * Example: a 400x300 view at screen (100, 200) has its centre at (300, 350). With a target
	 * centre of (540, 960), the offset is (240, 610). With a 1080x1920 target, scaleX = 1920/400 =
	 * 4.8 and scaleY = 1080/300 = 3.6.
	 */
	private void computeTransform(int[] screenLocation) {
		screenX = screenLocation[0];
		screenY = screenLocation[1];
		viewCenterX = screenLocation[0]+textureView.getWidth()/2;
		viewCenterY = screenLocation[1]+textureView.getHeight()/2;
		deltaX = centerX-viewCenterX;
		deltaY = centerY-viewCenterY;
		// width and height are swapped because the view is rotated by the flip
		scaleX = ((float)height)/textureView.getWidth();
		scaleY = ((float)width)/textureView.getHeight();
	}

}
