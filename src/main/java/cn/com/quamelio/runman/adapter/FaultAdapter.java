/*
 * Binds a list of FaultBean items to rows that show only each fault's title. The caller's list is
 * kept by reference, so changes to it appear after notifyDataSetChanged. The item id is simply the
 * row position.
 */
package cn.com.quamelio.runman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.FaultBean;

import java.util.List;

public class FaultAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<FaultBean> mFaultList;

    public FaultAdapter(Context context,List<FaultBean> faultList){
        mInflater = LayoutInflater.from(context);
        mFaultList = faultList;
    }

    @Override
    public int getCount() {
        return mFaultList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFaultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when none can be recycled. Its TextView is cached in a ViewHolder
        // tag, so rebinding skips findViewById.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_fault_type,null);
            holder = new ViewHolder();
            holder.faultTitleTv = (TextView)convertView.findViewById(R.id.tv_fault);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();

        }

        holder.faultTitleTv.setText(mFaultList.get(position).getFault_title());


        return convertView;
    }


    static class ViewHolder{
        TextView faultTitleTv;


    }
}
