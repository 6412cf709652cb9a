/*
 * Feeds a photo grid whose cells are the taken bitmaps followed by one add-photo cell. For
 * example, with two bitmaps getCount is 3: positions 0 and 1 show photos, and position 2 is the
 * add cell, for which getItem returns the string add photo.
 */
package cn.com.quamelio.runman.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.utils.Logger;

import java.util.List;

public class TakePhotoAdapter extends BaseAdapter {

    private List<Bitmap> mBitmapList;
    private LayoutInflater mInflater;


    public TakePhotoAdapter(Context context, List<Bitmap> bitmapList) {
        mBitmapList = bitmapList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return mBitmapList.size() + 1;
    }

    @Override
    public Object getItem(int position) {

        Logger.d("getItem" + position);
        return position == getCount() - 1 ? "add photo" : mBitmapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // The passed view is ignored and each cell is inflated fresh. The two cell kinds use
        // different layouts, so a recycled view could be of the wrong kind.
        View view;
        if (position == getCount() - 1) { //最后一个位置（add）
            view = mInflater.inflate(R.layout.item_add_photo_for_gridview, null);
        } else {
            view = mInflater.inflate(R.layout.item_photo_for_gridview, null);
            ImageView photoIv = (ImageView) view.findViewById(R.id.iv_photo);
            photoIv.setImageBitmap(mBitmapList.get(position));
        }
        return view;
    }

}
