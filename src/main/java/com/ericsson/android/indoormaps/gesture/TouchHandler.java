package com.ericsson.android.indoormaps.gesture;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Handles touch events. Subclasses handle pinch-to-zoom input on API level 8 or later.
 */
public abstract class TouchHandler {
	// Create different TouchHandlers depending on SDK version
	public static TouchHandler create(Context context, MapGestureListener listener) {
		// Build.VERSION.SDK is a string, so it is parsed before comparing: levels below 5 get
		// single touch, 5 to 7 get pointer tracking, 8 and up add the scale detector.
		final int sdkInt = Integer.parseInt(Build.VERSION.SDK);
		TouchHandler touchHandler;

		if (sdkInt < Build.VERSION_CODES.ECLAIR) {
			// basic touch input with double-tap support
			touchHandler = new BasicTouchHandler(context);
		}
		else if (sdkInt < Build.VERSION_CODES.FROYO) {
			// SDK 2.0-2.1
			touchHandler = new PointerTouchHandler(context);
			// ScaleGestureDetector was not available in 2.0-2.1
		}
		else {
			// SDK 2.2 or higher
			touchHandler = new ScaleTouchHandler(context);
		}

		// The detector callbacks read this field only when an event fires, so setting it after
		// construction works as long as no touch is handled before create returns.
		touchHandler.listener = listener;
		return touchHandler;
	}

	/*
	 * Base class. Handle single-touch input.
	 */
	static class BasicTouchHandler extends TouchHandler {

		private final GestureDetector detector;

		public BasicTouchHandler(final Context context) {
			detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onFling(final MotionEvent event1, final MotionEvent event2,
						final float velocityX, final float velocityY) {
					listener.onFling(velocityX, velocityY);
					return true;
				}

				@Override
				public boolean onDoubleTap(final MotionEvent event) {
					// doubleTapListener starts null and is set only by setDoubleTapListener, so
					// that must be called before the first double tap arrives.
					doubleTapListener.handleDoubleTap(event);
					return true;
				}

				@Override
				public boolean onSingleTapConfirmed(final MotionEvent event) {
					listener.onSingleTap(event);
					return true;
				}

				@Override
			    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					listener.onScroll(distanceX, distanceY);
					return true;
				}  
			});
		}

		/**
		 * X-coordinate of the current touch point.
		 */
		float getTouchX(final MotionEvent event) {
			return event.getX();
		}

		/**
		 * Y-coordinate of the current touch point.
		 */
		float getTouchY(final MotionEvent event) {
			return event.getY();
		}

		@Override
		public boolean handleTouch(final MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getTouchX(event);
				getTouchY(event);
				listener.onTouchDown();
				break;
			case MotionEvent.ACTION_MOVE:
				getTouchX(event);
				getTouchY(event);
				break;
			}
			// pass this event to the gesture detector
			detector.onTouchEvent(event);
			// Always true, so every event counts as consumed whatever the detector decided.
			return true;
		}
	}

	/**
	 * Track first pointer only. This class is used on SDK 2.0 - 2.1.
	 */
	static class PointerTouchHandler extends BasicTouchHandler {
		private int pointerId = MotionEvent.INVALID_POINTER_ID;
		private int pointerIndex = 0;

		public PointerTouchHandler(final Context context) {
			super(context);
		}

		@Override
		final float getTouchX(final MotionEvent event) {
			return (pointerId != MotionEvent.INVALID_POINTER_ID) ? event.getX(pointerIndex) : 0;
		}

		@Override
		final float getTouchY(final MotionEvent event) {
			return (pointerId != MotionEvent.INVALID_POINTER_ID) ? event.getY(pointerIndex) : 0;
		}

		@Override
		public boolean handleTouch(final MotionEvent event) {

			// Masking drops the pointer index bits, so multi-touch actions such as a second
			// finger's ACTION_POINTER_UP match their base constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			
			case MotionEvent.ACTION_DOWN:
				// Remember the first finger we're tracking
				pointerId = event.getPointerId(0);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Track the remaining finger
				final int upPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

				if (event.getPointerId(upPointerIndex) == pointerId) {
					// With two fingers, if the tracked one at index 0 lifts, tracking moves to
					// index 1; if it was at index 1, tracking moves to index 0.
					final boolean secondPointer = (upPointerIndex == 0);
					pointerId = event.getPointerId(secondPointer ? 1 : 0);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// last finger off the screen
				pointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}

			// Pointer indices can shift between events while ids stay the same, so the index is
			// looked up again for every event.
			this.pointerIndex = event.findPointerIndex(pointerId);
			return super.handleTouch(event);
		}
	}

	/**
	 * Track all pointers and pass gestures to the {@link ScaleGestureDetector}. This is the default
	 * TouchHandler for SDK version 2.2 or higher.
	 */
	final static class ScaleTouchHandler extends PointerTouchHandler {

		private final ScaleGestureDetector scaleDetector;

		public ScaleTouchHandler(final Context context) {
			super(context);

			// pass gestures to the scale detector
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(final ScaleGestureDetector detector) {
					// The listener's result is passed back; on false the detector keeps
					// accumulating the factor since the last handled event instead of starting
					// again.
					return listener.onZoom(detector.getScaleFactor());
				}
			});
		}

		@Override
		public final boolean handleTouch(final MotionEvent event) {
			// The scale detector sees every event first so it can follow a pinch from start to
			// end. While a pinch is in progress, events skip the single-touch path, so no scroll
			// or fling fires during it.
			scaleDetector.onTouchEvent(event);

			// true if gesture is active; pass all other input to the PointerTouchHandler
			final boolean inProgress = scaleDetector.isInProgress();
			return inProgress ? true : super.handleTouch(event);
		}
	}


	/**
	 * Receives double-tap events.
	 */
	public interface DoubleTapListener {
		boolean handleDoubleTap(final MotionEvent event);
	}
	
	public interface MapGestureListener {
		boolean onZoom(float zoom);
		boolean onFling(float velocityX, float velocityY);
		boolean onScroll(float distanceX, float distanceY);
		boolean onTouchDown();
		boolean onSingleTap(MotionEvent e);
	}

	MapGestureListener listener;
	
	DoubleTapListener doubleTapListener;

	public abstract boolean handleTouch(MotionEvent event);
	public final void setDoubleTapListener(final DoubleTapListener sentListener) {
		doubleTapListener = sentListener;
		
	}
		
}
