/*
 * Renders StructXmlParam rows for a list view, inflating each row anew by its type. A tap on a
 * switch row only reports the wanted value through the CallBackListener. The caller must change
 * the data and refresh the list.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradaro.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.List;

/**
 * Rows by type: 1 a text row (the option name and the value after '|'), 4 a separator, 12 the
 * switch row, whose control asks the listener for the opposite of the current state.
 */
public class AdapterXmlParam extends BaseAdapter {
	private List<StructXmlParam> m_list;
	private LayoutInflater m_inflater;
	/**
	 * May stay null; switch taps are then ignored.
	 */
	private CallBackListener m_callBackListener;

	public AdapterXmlParam(Context context, List<StructXmlParam> list) {
		m_list = list;
		m_inflater = LayoutInflater.from(context);
	}

	public void setCallBackListener(CallBackListener callBackListener) {
		m_callBackListener = callBackListener;
	}

	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StructXmlParam param = m_list.get(position);
		if (param.getType() == 4) {
			return m_inflater.inflate(R.layout.item_xml_param_line, parent, false);
		}
		if (param.getType() == 12) {
			View view = m_inflater.inflate(R.layout.item_xml_param_switch, parent, false);
			((TextView) view.findViewById(R.id.tv_name)).setText(param.getXmlOptionName());
			// The switch state is the value after '|': "S32,0,1|1" is on, and any other value, or
			// null, is off.
			final boolean bIsOn = "1".equals(XmlDevice.getLabelResult(param.getSwitchStatusXmlVal()));
			ToggleButton tbSwitch = (ToggleButton) view.findViewById(R.id.tb_switch);
			tbSwitch.setChecked(bIsOn);
			tbSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_callBackListener != null) {
						// Passes type 12, the row position, and the opposite of the state when the
						// row was built. Since bIsOn is fixed per view, repeated taps send the
						// same value until the list is rebuilt.
						m_callBackListener.onVideoCallBack(param.getType(), position, bIsOn ? "0" : "1");
					}
				}
			});
			return view;
		}
		// Any type other than 4 and 12 falls through to a text row.
		View view = m_inflater.inflate(R.layout.item_xml_param_text, parent, false);
		((TextView) view.findViewById(R.id.tv_name)).setText(param.getXmlOptionName());
		((TextView) view.findViewById(R.id.tv_value)).setText(XmlDevice.getLabelResult(param.getXmlVal()));
		return view;
	}
}
