package com.pelratia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.data.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks the arrange screen's rows from top to bottom. A row pressed with a finger follows it, and
 * when it is let go over another place it takes that place; the rows in between move up or down
 * by one.
 */
public class DraggableView extends ViewGroup {

	/**
	 * False while the arrange screen is visible, true once it has stopped.
	 */
	private static boolean updateTask = true;

	private View dragged;
	private float downY;

	public DraggableView(Context context) {
		super(context);
	}

	public DraggableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setUpdateTaskFlag(boolean flag) {
		updateTask = flag;
	}

	/**
	 * Shows the given rows in their order. Each row's tag is its Contact; null rows are skipped.
	 */
	public void addView(List<View> views) {
		for (View view : views) {
			if (view != null) {
				addView(view);
			}
		}
	}

	/**
	 * The contacts in the order shown, each with its position as its priority.
	 */
	public List<Contact> getArrangedList() {
		List<Contact> list = new ArrayList<Contact>();
		for (int i = 0; i < getChildCount(); i++) {
			Contact contact = (Contact) getChildAt(i).getTag();
			contact.setPriority(String.valueOf(i));
			list.add(contact);
		}
		return list;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += child.getMeasuredHeight();
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, top, r - l, top + child.getMeasuredHeight());
			top += child.getMeasuredHeight();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return event.getActionMasked() == MotionEvent.ACTION_DOWN && childAt(event.getY()) != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragged = childAt(event.getY());
			downY = event.getY();
			return dragged != null;
		case MotionEvent.ACTION_MOVE:
			if (dragged != null) {
				dragged.setTranslationY(event.getY() - downY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragged != null) {
				dragged.setTranslationY(0);
				int target = indexAt(event.getY());
				if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& target != indexOfChild(dragged)) {
					removeView(dragged);
					addView(dragged, target);
				}
				dragged = null;
			}
			return true;
		default:
			return true;
		}
	}

	private View childAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The place under y: the row there, or the first or last place when y is above or below the
	 * rows.
	 */
	private int indexAt(float y) {
		View child = childAt(y);
		if (child != null) {
			return indexOfChild(child);
		}
		return y < 0 ? 0 : getChildCount() - 1;
	}
}
