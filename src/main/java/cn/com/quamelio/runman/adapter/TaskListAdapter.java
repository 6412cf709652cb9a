/*
 * Renders the day's work list; each row has a lettered type icon, a start time or time range, the
 * work name, a status image and an arrow. Types 1 to 3 show a start and end time, while other
 * types show only a start time. Type 2 picks its status from state, attendance and whether the end
 * time has passed; every other type picks from state alone. Each branch sets the status background
 * and the visibility of both the status view and the arrow, so a recycled row keeps nothing of its
 * previous item.
 */
package cn.com.quamelio.runman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.response.WorkListByDateResponseBean;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.utils.TimeUtil;
import cn.com.quamelio.runman.widget.LetterImageView;

import java.util.List;

/**
 * 任务列表adapter
 */
public class TaskListAdapter extends BaseAdapter {


    private Context mContext;
    private LayoutInflater mInflater;
    private List<WorkListByDateResponseBean> mList;

    public TaskListAdapter(Context context, List<WorkListByDateResponseBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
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

        // A row is inflated and its views cached in a ViewHolder only when none can be recycled.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_task_list, null);
            holder.letterIv = (LetterImageView) convertView.findViewById(R.id.iv_avatar);
            holder.startTimeTv = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.lineTv = (TextView) convertView.findViewById(R.id.tv_line);

            holder.endTimeTv = (TextView) convertView.findViewById(R.id.tv_end_time);
            holder.contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            holder.taskStatusTv = (TextView) convertView.findViewById(R.id.tv_task_status);
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        WorkListByDateResponseBean bean = mList.get(position);
        int type = bean.getType();

        // The icon is set on each bind, with the large text size, so a recycled row shows this
        // row's type.
        holder.letterIv.setOval(true);
        holder.letterIv.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_large));
        holder.letterIv.setLetter(LetterMsg.getLetter(type), type);


        // Types 1, 2 and 3 have a span, so the separator and end time are shown and both times are
        // formatted as HH:mm, e.g. 09:00 and 11:30. Other types hide both views with GONE, leaving
        // the start time alone.
        if (type == 1 || type == 2 || type == 3) {
            holder.lineTv.setVisibility(View.VISIBLE);
            holder.endTimeTv.setVisibility(View.VISIBLE);
            holder.startTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getBegin_time()));
            holder.endTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getEnd_time()));

        } else {
            holder.lineTv.setVisibility(View.GONE);
            holder.endTimeTv.setVisibility(View.GONE);
            holder.startTimeTv.setText(TimeUtil.getFormatTime("HH:mm", bean.getBegin_time()));
        }

        holder.contentTv.setText(bean.getWork_name());


        if (type == 2) {

            switch (bean.getState()) {

                case 0:
                    // State 0 past its end time shows the state-8 image and hides the arrow.
                    // Before the end time the state-8 image is still set but kept INVISIBLE, so
                    // the row keeps its layout and only the arrow shows.
                    if (TimeUtil.isOverTime(bean.getEnd_time())) {
                        holder.taskStatusTv.setVisibility(View.VISIBLE);
                        holder.taskStatusTv.setBackgroundResource(LetterMsg.getOrderStateImgRes(8));
                        holder.arrowIv.setVisibility(View.INVISIBLE);

                    } else {
                        holder.taskStatusTv.setVisibility(View.INVISIBLE);
                        holder.taskStatusTv.setBackgroundResource(LetterMsg.getOrderStateImgRes(8));
                        holder.arrowIv.setVisibility(View.VISIBLE);

                    }
                    break;

                case 1:  //activation
                    // Past the end time this behaves as state 0 does. Otherwise, attendance 1
                    // shows the signed-in image and hides the arrow, and any other attendance
                    // shows the state-1 image with the arrow.
                    if (TimeUtil.isOverTime(bean.getEnd_time())) {
                        holder.taskStatusTv.setVisibility(View.VISIBLE);
                        holder.taskStatusTv.setBackgroundResource(LetterMsg.getOrderStateImgRes(8));
                        holder.arrowIv.setVisibility(View.INVISIBLE);
                    } else {
                        if (bean.getAttendance() == 1) { //已签到
                            holder.taskStatusTv.setVisibility(View.VISIBLE);
                            holder.taskStatusTv.setBackgroundResource(R.drawable.icon_had_sign);
                            holder.arrowIv.setVisibility(View.INVISIBLE);
                        } else { //未签到
                            holder.taskStatusTv.setVisibility(View.VISIBLE);
                            holder.taskStatusTv.setBackgroundResource(LetterMsg.getOrderStateImgRes(1));
                            holder.arrowIv.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 9: // completed
                    // A completed type-2 task shows the state-9 image and drops the arrow,
                    // whatever the time.
                    holder.taskStatusTv.setVisibility(View.VISIBLE);
                    holder.taskStatusTv.setBackgroundResource(LetterMsg.getOrderStateImgRes(9));
                    holder.arrowIv.setVisibility(View.INVISIBLE);
                    break;

                default:
                    // Any other state shows its status image and keeps the arrow, as for the other
                    // types, so a recycled row shows no old status.
                    holder.taskStatusTv.setVisibility(View.VISIBLE);
                    holder.taskStatusTv.setBackgroundResource(LetterMsg.getOrderStateImgRes(bean.getState()));
                    holder.arrowIv.setVisibility(View.VISIBLE);
                    break;
            }
        } else {

            // For other types the end time is never checked. States 9 and 8 show their image
            // without the arrow. State 0 hides the status view and clears its background with
            // resource 0. Any other state shows its image with the arrow.
            if (bean.getState() == 9 || bean.getState() == 8) {
                holder.arrowIv.setVisibility(View.INVISIBLE);
                holder.taskStatusTv.setVisibility(View.VISIBLE);
                holder.taskStatusTv.setBackgroundResource(LetterMsg.getOrderStateImgRes(bean.getState()));
            } else {

                if (bean.getState() == 0) {
                    holder.arrowIv.setVisibility(View.VISIBLE);
                    holder.taskStatusTv.setVisibility(View.INVISIBLE);
                    holder.taskStatusTv.setBackgroundResource(0);
                } else {
                    holder.arrowIv.setVisibility(View.VISIBLE);
                    holder.taskStatusTv.setVisibility(View.VISIBLE);
                    holder.taskStatusTv.setBackgroundResource(LetterMsg.getOrderStateImgRes(bean.getState()));
                }
            }

        }


        return convertView;
    }


    static class ViewHolder {

        LetterImageView letterIv;
        TextView startTimeTv;
        TextView lineTv;
        TextView endTimeTv;
        TextView contentTv;
        TextView taskStatusTv;
        ImageView arrowIv;


    }


}
