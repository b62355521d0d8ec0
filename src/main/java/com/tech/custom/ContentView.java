/*
 * Lays out the gesture pad: nine square point views on a centred 3 by 3 grid, plus the Drawl,
 * added last and stretched over the whole view. The Drawl shares the points' parent, so the touch
 * coordinates it receives compare directly with the points' bounds. The three setters pass
 * straight to the Drawl.
 */
package com.tech.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bradaro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine gesture points in a 3 by 3 grid, numbered 1 to 9 row by row, with the Drawl over them.
 */
public class ContentView extends ViewGroup {
	private final List<View> m_listPoint = new ArrayList<View>();
	private final Drawl m_drawl;

	public ContentView(Context context, String strPwd, Drawl.GestureCallBack callBack) {
		super(context);
		for (int i = 0; i < 9; i++) {
			View point = new View(context);
			point.setBackgroundColor(getResources().getColor(R.color.gesture_point));
			m_listPoint.add(point);
			addView(point);
		}
		// The points are children 0 to 8 and the Drawl is child 9. Added last, the Drawl draws on
		// top and gets touches first.
		m_drawl = new Drawl(context, m_listPoint, callBack);
		m_drawl.setAnswer(strPwd);
		addView(m_drawl);
	}

	/** Puts the points and the Drawl into the screen's body layout. */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAnswer(String strAnswer) {
		m_drawl.setAnswer(strAnswer);
	}

	public void setDefaultAnswer(String strDefaultAnswer) {
		m_drawl.setDefaultAnswer(strDefaultAnswer);
	}

	public void setFirstAnswer(int s32Mode) {
		m_drawl.setFirstAnswer(s32Mode);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int s32Point = MeasureSpec.makeMeasureSpec(getCell() / 2, MeasureSpec.EXACTLY);
		for (View point : m_listPoint) {
			point.measure(s32Point, s32Point);
		}
		m_drawl.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int s32Cell = getCell();
		int s32Size = s32Cell / 2;
		// Example for a 900 by 1200 view: cell 300, size 150, left (900-900)/2+75 = 75, top
		// (1200-900)/2+75 = 225. Point 5 (i = 4) then spans 375 to 525 across and 525 to 675 down.
		int s32Left = (r - l - 3 * s32Cell) / 2 + (s32Cell - s32Size) / 2;
		int s32Top = (b - t - 3 * s32Cell) / 2 + (s32Cell - s32Size) / 2;
		for (int i = 0; i < m_listPoint.size(); i++) {
			int s32X = s32Left + (i % 3) * s32Cell;
			int s32Y = s32Top + (i / 3) * s32Cell;
			m_listPoint.get(i).layout(s32X, s32Y, s32X + s32Size, s32Y + s32Size);
		}
		m_drawl.layout(0, 0, r - l, b - t);
	}

	private int getCell() {
		// A cell is a third of the shorter side, which keeps the grid square.
		return Math.min(getMeasuredWidth(), getMeasuredHeight()) / 3;
	}
}
