/*
 * Shows the home-screen module list, one row per entry of three parallel resource arrays: module
 * names, descriptions and icon drawables. The constructor loads all three arrays once, and getView
 * indexes them by the same row position.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradaro.R;

public class AdapterIndexModule extends BaseAdapter {

	private Context m_context;
	/*模块数组*/
	private String[]	m_arrayMoudle;
	/*模块描述数组*/
	private String[]	m_arrayMoudleDescription;
	/*图标数组*/
	private int[]		m_arrayIconIds;
	private LayoutInflater m_inflater;
	
	public AdapterIndexModule(Context context, int s32DevType, int s32LoginType) {
		this.m_context = context;
		this.m_inflater = LayoutInflater.from(m_context);

		int s32ArrayId = R.array.IndexIcon;

		m_arrayMoudle = m_context.getResources().getStringArray(R.array.IndexOption);
		m_arrayMoudleDescription = m_context.getResources().getStringArray(R.array.IndexDescription);

		//图标数组  
		if (s32ArrayId != 0) {
			// Reads each icon entry's drawable resource id, and an entry with no resource id
			// becomes 0; the TypedArray is recycled once the ids are copied into the int array.
			TypedArray typedArray = context.getResources().obtainTypedArray(s32ArrayId);
			m_arrayIconIds = new int[typedArray.length()];
			for (int i = 0; i < typedArray.length(); i++) {
				m_arrayIconIds[i] = typedArray.getResourceId(i, 0);
			}
			// 回收TypedArray
			typedArray.recycle();
		}
	}

	@Override
	public int getCount() {
		// The name array alone sets the row count, so the description and icon arrays must be at
		// least as long or getView throws ArrayIndexOutOfBoundsException.
		return m_arrayMoudle != null ? m_arrayMoudle.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the name string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = m_inflater.inflate(R.layout.item_index_module, null);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvText = (TextView) view.findViewById(R.id.tv_name);
		TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);

		ivIcon.setBackgroundResource(m_arrayIconIds[position]);
		tvText.setText(m_arrayMoudle[position]);
		tvDescription.setText(m_arrayMoudleDescription[position]);

		return view;
	}

}
