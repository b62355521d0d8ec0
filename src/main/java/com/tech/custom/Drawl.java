/*
 * Turns touches into a pattern string of point numbers 1 to 9, in the order they are entered.
 * ACTION_DOWN clears the old pattern. Each move adds any unchosen point under the finger and
 * redraws. ACTION_UP hands the string to finishPattern and clears again. In verify mode
 * finishPattern reports a match against either answer; in set mode it needs the same pattern twice
 * before onSavePwd.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.bradaro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the finger over the gesture points, chooses each point it enters once, draws the lines
 * between the chosen points, and on release verifies the pattern or takes it as a new one.
 */
public class Drawl extends View {
	public interface GestureCallBack {
		void onUnmatchedExceedBoundary();

		void onBlockSelected(int cId);

		void onSavePwd(String pwd);

		void onInputPwd(int type);

		void onGestureEvent(boolean success);
	}

	/** Mode of setFirstAnswer: verify the drawn pattern. */
	public static final int MODE_VERIFY = 255;

	private final List<View> m_listPoint;
	private final GestureCallBack m_callBack;
	private final List<View> m_listChosen = new ArrayList<View>();
	private final StringBuilder m_sbPattern = new StringBuilder();
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float m_fX;
	private float m_fY;
	private String m_strAnswer;
	private String m_strDefaultAnswer;
	/**
	 * Set mode's first drawing, waiting for its repeat; null when there is none.
	 */
	private String m_strFirstPattern;
	/**
	 * Starts in verify mode until setFirstAnswer changes it.
	 */
	private int m_s32Mode = MODE_VERIFY;

	public Drawl(Context context, List<View> listPoint, GestureCallBack callBack) {
		super(context);
		m_listPoint = listPoint;
		m_callBack = callBack;
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(8);
		m_paint.setColor(context.getResources().getColor(R.color.gesture_line));
	}

	public void setAnswer(String strAnswer) {
		m_strAnswer = strAnswer;
	}

	public void setDefaultAnswer(String strDefaultAnswer) {
		m_strDefaultAnswer = strDefaultAnswer;
	}

	/** 255 verifies the drawn pattern, 0 starts setting a new one. */
	public void setFirstAnswer(int s32Mode) {
		// Any value but 255 selects set mode, and the pending first drawing is dropped.
		m_s32Mode = s32Mode;
		m_strFirstPattern = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clear();
			// fall through: the first point may lie under the finger
		case MotionEvent.ACTION_MOVE:
			m_fX = event.getX();
			m_fY = event.getY();
			choosePointAt(m_fX, m_fY);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			finishPattern(m_sbPattern.toString());
			clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			clear();
			break;
		}
		// Returning true keeps the whole gesture's events, moves and the release included, coming
		// to this view.
		return true;
	}

	private void choosePointAt(float fX, float fY) {
		for (int i = 0; i < m_listPoint.size(); i++) {
			View point = m_listPoint.get(i);
			// Bounds are inclusive, and contains stops a point from being chosen twice, so drawing
			// 1, 5, 1 yields "15".
			if (fX >= point.getLeft() && fX <= point.getRight() && fY >= point.getTop() && fY <= point.getBottom()
					&& !m_listChosen.contains(point)) {
				m_listChosen.add(point);
				point.setBackgroundColor(getResources().getColor(R.color.gesture_point_chosen));
				m_sbPattern.append(i + 1);
				m_callBack.onBlockSelected(i + 1);
			}
		}
	}

	private void finishPattern(String strPattern) {
		// A release that touched no point reports nothing.
		if (strPattern.length() == 0) {
			return;
		}
		if (m_s32Mode == MODE_VERIFY) {
			// Either stored answer passes; a null one never matches, since equals(null) is false.
			m_callBack.onGestureEvent(strPattern.equals(m_strAnswer) || strPattern.equals(m_strDefaultAnswer));
		} else if (m_strFirstPattern == null) {
			m_strFirstPattern = strPattern;
			m_callBack.onInputPwd(1);
		} else if (strPattern.equals(m_strFirstPattern)) {
			m_callBack.onSavePwd(strPattern);
		} else {
			// A mismatch drops the first drawing, so the next drawing starts over as a first one.
			m_strFirstPattern = null;
			m_callBack.onInputPwd(2);
		}
	}

	private void clear() {
		for (View point : m_listChosen) {
			point.setBackgroundColor(getResources().getColor(R.color.gesture_point));
		}
		m_listChosen.clear();
		m_sbPattern.setLength(0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_listChosen.isEmpty()) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < m_listChosen.size(); i++) {
			View point = m_listChosen.get(i);
			float fCenterX = (point.getLeft() + point.getRight()) / 2f;
			float fCenterY = (point.getTop() + point.getBottom()) / 2f;
			if (i == 0) {
				path.moveTo(fCenterX, fCenterY);
			} else {
				path.lineTo(fCenterX, fCenterY);
			}
		}
		// The last line follows the finger. After ACTION_UP the list is empty, so nothing is
		// drawn.
		path.lineTo(m_fX, m_fY);
		canvas.drawPath(path, m_paint);
	}
}
