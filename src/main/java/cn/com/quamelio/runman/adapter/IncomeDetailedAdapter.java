/*
 * Lists income records; each row shows a lettered type icon, a date, a comment count and a payment
 * value. Rows are recycled through a ViewHolder. The context is kept so getView can read the icon
 * text size from dimension resources.
 */
package cn.com.quamelio.runman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.bean.test.IncomeDetailedBean;
import cn.com.quamelio.runman.constant.LetterMsg;
import cn.com.quamelio.runman.widget.LetterImageView;

import java.util.List;

public class IncomeDetailedAdapter extends BaseAdapter {


    /**
     * Used only to reach resources while binding.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<IncomeDetailedBean> mList;

    public IncomeDetailedAdapter(Context context,List<IncomeDetailedBean> list) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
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
            convertView = mInflater.inflate(R.layout.item_income_detailed, null);
            holder.letterIv = (LetterImageView) convertView.findViewById(R.id.iv_avatar);
            holder.dateTv = (TextView) convertView.findViewById(R.id.tv_date);
            holder.commentCountTv = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.paymentsTv = (TextView) convertView.findViewById(R.id.tv_payments);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // The icon is reset on every bind, not only on inflate, because a recycled row may still
        // show another record's type. LetterMsg.getLetter maps the record's type to its letter,
        // and the same type is passed alongside it.
        holder.letterIv.setOval(true);
        holder.letterIv.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_smallest));
        holder.letterIv.setLetter(LetterMsg.getLetter(mList.get(position).getType()), mList.get(position).getType());

        holder.dateTv.setText(mList.get(position).getDate());
        // The count is shown after a fixed label; string concatenation turns the number into text.
        holder.commentCountTv.setText("评价：" + mList.get(position).getCommentCount());
        holder.paymentsTv.setText(mList.get(position).getPayments());


        return convertView;
    }


    static class ViewHolder {

        LetterImageView letterIv;
        TextView dateTv;
        TextView commentCountTv;
        TextView paymentsTv;
    }

}
