/*
 * Lets the user drag a row sideways and dismiss it, calling OnDismissCallback when the drag is far
 * or fast enough. Moves past the touch slop cancel the row's own touch handling, take the gesture
 * from the parent, and shift and fade the row; up or cancel then either dismisses or animates it
 * back. Events are also passed to an optional notifyView, and a quick release without dismissal
 * becomes a click on it.
 */
package com.meltara.notificationwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import unnamed.WidgetUtils;

/**
 * Touch swipe listener for remove functionality
 */
public class SwipeTouchListener implements View.OnTouchListener {
	public interface OnDismissCallback {
		void onDismiss(View view);
	}
	Handler parenthandler;

	private View mView;
	private View notifyView;
	private OnDismissCallback mCallback;
	/**
	 * Holds 1 until the view is measured; onTouch re-reads getWidth while the value is below 2,
	 * then keeps it.
	 */
	private int mViewWidth = 1;
	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private long mAnimationTime;
	private FrameLayout parentlayout;
	private Context mContext;

	private float mDownX;
	private boolean mSwiping;	

	private VelocityTracker mVelocityTracker;
	private float mTranslationX;
	long timedown;
	private boolean dismissRight = false;


	public SwipeTouchListener(View view, OnDismissCallback callback) {
		this(view, null, callback);
	}

	@SuppressLint("NewApi")
	public SwipeTouchListener(View view, View notifyView, OnDismissCallback callback) {
		mContext = view.getContext();
		ViewConfiguration vc = ViewConfiguration.get(mContext);
		
		mSlop = vc.getScaledTouchSlop();
		// The framework minimum fling velocity is multiplied by the pixel count of 5 dp, raising
		// the speed a fling must reach.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * WidgetUtils.dpToPx(mContext, 5);
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = mContext.getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		mView = view;
		this.notifyView = notifyView;
		mCallback = callback;
		mView.setTranslationX(0);
		mView.setAlpha(1.0f);
		parentlayout = (FrameLayout) mView.getParent();
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// Shifting by mTranslationX maps the event as if the row were not translated;
		// mTranslationXbak keeps the shift so each branch can undo it before passing the event to
		// notifyView.
		motionEvent.offsetLocation(mTranslationX, 0);
		
		float mTranslationXbak = mTranslationX;
		if (mViewWidth < 2) {
			mViewWidth = mView.getWidth();
		}

		switch (motionEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = motionEvent.getRawX();
			v.onTouchEvent(motionEvent);
			mView.setTranslationX(0);
			timedown = motionEvent.getEventTime();
			
			// disguise it for notifyView
			motionEvent.offsetLocation(-mTranslationXbak, 0);
			if (notifyView != null)
				notifyView.onTouchEvent(motionEvent);
			
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// An up without any earlier move never created a tracker, so it returns false with no
			// dismiss check and no click.
			if (mVelocityTracker == null)
				break;

			float deltaX = motionEvent.getRawX() - mDownX;
			// disguise it for notifyView
			motionEvent.offsetLocation(-mTranslationXbak, 0);
			mVelocityTracker.addMovement(motionEvent);
			// Units are pixels per 250 ms; the min and max fling limits below are compared against
			// values in these units.
			mVelocityTracker.computeCurrentVelocity(250);

			float velocityX = Math.abs(mVelocityTracker.getXVelocity());
			float velocityY = Math.abs(mVelocityTracker.getYVelocity());
			
			boolean dismiss = false;
			
			dismissRight = false;
			// A drag past half the width dismisses at any speed: with mViewWidth 400, |deltaX| 201
			// is enough. Otherwise a fling must lie between the limits, be more horizontal than
			// vertical, and have moved more than 16 dp.
			if (Math.abs(deltaX) > mViewWidth * 0.5) {
				dismiss = true;
				dismissRight = deltaX > 0;
				
			} else if (mMinFlingVelocity <= velocityX
					&& velocityX <= mMaxFlingVelocity && velocityY < velocityX 
					&& Math.abs(deltaX) > WidgetUtils.dpToPx(mContext, 16)) {
				dismiss = true;
				dismissRight = mVelocityTracker.getXVelocity() > 0;
			}

			// A cancel never dismisses, even past the threshold; the row springs back instead.
			if (dismiss && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {

				performDismiss(!dismissRight);
			} else {
				// cancel
				mView.animate().translationX(0).alpha(1)
				.setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
					}
				});
				
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTranslationX = 0;
			mDownX = 0;
			mSwiping = false;
			
			if (notifyView != null) {
				long timeupdown = motionEvent.getEventTime() - timedown;
				// An up event within 300 ms of the down also counts as a click on notifyView, unless
				// the gesture dismissed the item.
				if (timeupdown < 300 && !dismiss) {
					notifyView.performClick();
				}
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(motionEvent);
			}
			mVelocityTracker.addMovement(motionEvent);
			float deltaX = motionEvent.getRawX() - mDownX;

			// disguise it for notifyView
			motionEvent.offsetLocation(-mTranslationXbak, 0);
			
			// The first move past the slop starts the swipe, and the row gets a synthetic cancel
			// so any press it began is dropped.
			if (Math.abs(deltaX) >= mSlop && !mSwiping) {
				mSwiping = true;
				mView.getParent().requestDisallowInterceptTouchEvent(true);

				// disguise MotionEvent as Cancel
				MotionEvent cancelEvent = MotionEvent
						.obtain(motionEvent);
				cancelEvent
						.setAction(MotionEvent.ACTION_CANCEL
								| (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));

				mView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}

			if (mSwiping) {
				mTranslationX = deltaX;
				mView.setTranslationX(deltaX);
														
				if (Math.abs(deltaX) > 0) {
					// Alpha falls linearly to 0 at half the width: with width 400, deltaX 100
					// gives 1 - 200/400 = 0.5, and 200 or more gives 0.
					mView.setAlpha(Math.max(0f, Math.min(1f,
							1f - 2f * Math.abs(deltaX) / mViewWidth)));
				}
				
				if (notifyView != null) {
					notifyView.onTouchEvent(motionEvent);
				}
				return true;
			}
			
			break;
		}
		}
		return false;
	}

	private void performDismiss(boolean toleft) {
		mCallback.onDismiss(mView);

	}
}
