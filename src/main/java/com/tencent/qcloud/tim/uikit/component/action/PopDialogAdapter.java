/*
 * Text-only variant of PopMenuAdapter that reuses its data source, count and item IDs, and
 * overrides only the row building.
 */
package com.tencent.qcloud.tim.uikit.component.action;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

/**
 * 只显示名称的菜单列表（长按弹窗用），位置与数据源一一对应
 */
public class PopDialogAdapter extends PopMenuAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kit_pop_dialog_item, parent, false);
        }
        ((TextView) convertView).setText(dataSource.get(position).getActionName());
        return convertView;
    }
}
