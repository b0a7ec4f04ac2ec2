/*
 * List adapter that turns each PopMenuAction in dataSource into a recycled row with an icon and a
 * label; a row's position doubles as its item ID.
 */
package com.tencent.qcloud.tim.uikit.component.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带图标的菜单列表，位置与数据源一一对应
 */
public class PopMenuAdapter extends BaseAdapter {

    /**
     * Starts empty, so the count is 0 before setDataSource is called; it is protected so
     * PopDialogAdapter reads the same list.
     */
    protected List<PopMenuAction> dataSource = new ArrayList<>();

    public void setDataSource(List<PopMenuAction> dataSource) {
        // Keeps the caller's list itself, so later edits to that list show only after another
        // notifyDataSetChanged; a null list would throw in getCount.
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; recycled rows are rebound below with
            // this position's data.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kit_pop_menu_item, parent, false);
        }
        PopMenuAction action = dataSource.get(position);
        ((ImageView) convertView.findViewById(R.id.kit_pop_menu_icon)).setImageResource(action.getIconResId());
        ((TextView) convertView.findViewById(R.id.kit_pop_menu_label)).setText(action.getActionName());
        return convertView;
    }
}
