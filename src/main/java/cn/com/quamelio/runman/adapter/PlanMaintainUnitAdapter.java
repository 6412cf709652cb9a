/*
 * Lists the units of a planned maintenance task, one row per box bean. Each row shows the box
 * number, a unit name, and either a status tag or an arrow. The unit name comes from the position
 * field when it is set, otherwise from the building and unit numbers. is_reform decides between
 * the tag and the arrow.
 */
package cn.com.quamelio.runman.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.response.PlanMaintainDetailBoxBean;

import java.util.List;

/**
 * 计划维护中的单元适配器
 */
public class PlanMaintainUnitAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PlanMaintainDetailBoxBean> mList;

    public PlanMaintainUnitAdapter(Context context, List<PlanMaintainDetailBoxBean> list) {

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_plan_maintain, null);
            holder.chassisNoTv = (TextView) convertView.findViewById(R.id.tv_chassis_no);
            holder.unitNameTv = (TextView) convertView.findViewById(R.id.tv_unit_name);
            holder.statusTv = (TextView) convertView.findViewById(R.id.tv_status);
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        PlanMaintainDetailBoxBean bean = mList.get(position);

        holder.chassisNoTv.setText(bean.getBox_no());

        //if there is no position, build the name from building and unit
        if (!TextUtils.isEmpty(bean.getPosition())) {
            holder.unitNameTv.setText(bean.getPosition());
        } else {
            // For example, building 3 and unit 2 give 3号楼2单元; only the two values change between
            // rows, while the suffixes are fixed text.
            holder.unitNameTv.setText(bean.getBuilding() + "号楼" + bean.getUnit() + "单元");
        }


        // Both branches set both views, so a recycled row never keeps the previous item's state.
        // With is_reform 1 the arrow becomes INVISIBLE and keeps its space. Otherwise the tag
        // becomes GONE and takes no space.
        if (bean.getIs_reform() == 1) {
            holder.statusTv.setVisibility(View.VISIBLE);
            holder.arrowIv.setVisibility(View.INVISIBLE);
        } else {
            holder.statusTv.setVisibility(View.GONE);
            holder.arrowIv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView chassisNoTv;
        TextView unitNameTv;
        TextView statusTv;
        ImageView arrowIv;

    }
}
