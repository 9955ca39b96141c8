package com.jalleza.tcpplanview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The values offered for the value type being edited (dataDelegate.getValueId()), one TextView
 * each, sized with the dimensions given to ValueScreen.setDims.
 */
class ValueListAdapter extends BaseAdapter {

    static ValueDataDelegate dataDelegate = null;   // source of the values, set by DataScreen

    private Context context = null;

    ValueListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataDelegate.getNumberOfValues(dataDelegate.getValueId());
    }

    @Override
    public Object getItem(int position) {
        return dataDelegate.getValueAtIndex(dataDelegate.getValueId(), position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (convertView instanceof TextView ? (TextView) convertView : new TextView(context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueScreen.textSize);
        textView.setPadding(ValueScreen.xMargin, ValueScreen.yMargin, ValueScreen.xMargin, ValueScreen.yMargin);
        textView.setText((String) getItem(position));
        return textView;
    }
}
