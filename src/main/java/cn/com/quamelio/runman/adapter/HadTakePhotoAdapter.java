/*
 * Shows photos already taken, given as local file paths, one image per grid cell. getView reuses
 * cells through a ViewHolder and loads each image through getBitmap, which falls back to the app
 * icon when the file does not exist.
 */
package cn.com.quamelio.runman.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.utils.Logger;

import java.io.File;
import java.util.List;

/**
 * 已拍摄图片
 */
public class HadTakePhotoAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mPathUrlList;

    public HadTakePhotoAdapter(Context context,List<String> picPathList){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPathUrlList = picPathList;
    }

    @Override
    public int getCount() {
        // The count follows the caller's list, which is held by reference, so the grid tracks
        // changes to it after notifyDataSetChanged.
        return mPathUrlList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPathUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
             convertView = mInflater.inflate(R.layout.item_photo_for_gridview,null);
            holder.photo =(ImageView)convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Paths are local file paths. An empty path clears a recycled row's image.
        String path = mPathUrlList.get(position);
        Logger.d("下载图片地址--------》" + path);
        if(!TextUtils.isEmpty(path)){
            holder.photo.setImageBitmap(getBitmap(path));
        }else{
            holder.photo.setImageBitmap(null);
        }

        return convertView;
    }


    /**
     * The whole file is decoded at full size on every bind and nothing is cached, so scrolling
     * back decodes it again. A missing file shows the app icon rather than an empty cell. A file
     * that exists but cannot be decoded yields null, which leaves the cell blank.
     */
    private Bitmap getBitmap(String path){
        Bitmap bitmap;
        File file = new  File(path);

        if(file.exists()){
            bitmap = BitmapFactory.decodeFile(path);
        }else{
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
        }


        return bitmap;
    }





    static class ViewHolder{
        ImageView photo;
    }

}
