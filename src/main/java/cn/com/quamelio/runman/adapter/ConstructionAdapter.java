/*
 * List adapter over the caller's list of Construction items, one row each, with a name and a radio
 * button. Tapping a row stores that item as the selection and redraws the list. A row shows as
 * checked when its id equals the selected item's id, so a different instance with the same id
 * stays checked. chooseConstruction reads the current choice.
 */
package cn.com.quamelio.runman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.quamelio.runman.Construction;
import cn.com.quamelio.runman.R;

import java.util.List;

/**
 * 施工队列表适配器（单选）。点击一行即选中该施工队，选中项由适配器自己保存，
 * 列表刷新后按 id 保持选中。
 */
public class ConstructionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Construction> mList;
    /**
     * Kept by reference and never cleared by the adapter, so it survives changes to the list.
     */
    private Construction mChooseConstruction;   // 选中的施工队

    public ConstructionAdapter(Context context, List<Construction> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_construction, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkRb = (RadioButton) convertView.findViewById(R.id.rb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Construction bean = mList.get(position);
        holder.nameTv.setText(bean.getName());
        // Compared by id through equals, not by identity; a row whose id is null is never checked.
        holder.checkRb.setChecked(mChooseConstruction != null && bean.getId() != null
                && bean.getId().equals(mChooseConstruction.getId()));
        // Rebound on every call because a recycled row still carries the listener for the item it
        // showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseConstruction = bean;
                // Redraws every visible row so the previously checked radio button clears.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * 选中的施工队，未选择时为 null
     */
    public Construction chooseConstruction() {
        return mChooseConstruction;
    }

    static class ViewHolder {
        TextView nameTv;
        RadioButton checkRb;
    }
}
