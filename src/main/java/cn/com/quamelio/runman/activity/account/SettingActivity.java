/*
 * Lists setting entries from a string array resource and shows the app's version name below them.
 * The menus array feeds both the adapter and the item click handler, so it is loaded before the
 * adapter is attached. Tapping positions 0 to 3 shows that entry's text as a toast.
 */
package cn.com.quamelio.runman.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quamelio.runman.R;
import cn.com.quamelio.runman.activity.BaseActivity;
import cn.com.quamelio.runman.utils.Utils;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 系统设置
     */
    private ListView mSettingListView;
    private SettingAdapter mMenuAdapter;
    /**
     * Filled in onCreate before the adapter is set, because getCount reads its length.
     */
    private String[] menus;
    /**
     * 显示系统版本
     */
    private TextView mVersionNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_setting);
        setTopic(R.string.topic_setting);
        setImgBtnRes(R.drawable.red_back_arrow, 0);
        menus = getResources().getStringArray(R.array.setting_menu);

        mSettingListView = (ListView) findViewById(R.id.lv_setting);
        mMenuAdapter = new SettingAdapter(getApplicationContext());
        mSettingListView.setAdapter(mMenuAdapter);
        mSettingListView.setOnItemClickListener(this);

        mVersionNameTv = (TextView) findViewById(R.id.tv_version_name);
        // An empty or null version name falls back to the error_versionname string.
        if (!TextUtils.isEmpty(Utils.getVersionName(getApplicationContext()))) {
            mVersionNameTv.setText(Utils.getVersionName(getApplicationContext()));
        } else {
            mVersionNameTv.setText(R.string.error_versionname);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past 3 do nothing, even if the array has more entries.
        switch (position) {
            case 0:
                showToast(menus[position]);
                break;
            case 1:
                showToast(menus[position]);
                break;
            case 2:
                showToast(menus[position]);
                break;
            case 3:
                showToast(menus[position]);
                break;

            default:
                break;
        }
    }

    private class SettingAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SettingAdapter(Context context) {
            // Uses the application context passed in from onCreate.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menus.length;
        }

        @Override
        public Object getItem(int position) {
            return menus[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a new row is inflated.
            if (v == null) {
                viewHolder = new ViewHolder();
                // With a null parent, the layout parameters on the row's root are not applied from
                // the list.
                v = mInflater.inflate(R.layout.item_menu, null);
                viewHolder.titleTv = (TextView) v.findViewById(R.id.tv_title);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            viewHolder.titleTv.setText(menus[position]);
            return v;
        }
    }

    /**
     * Static, so it holds no reference to the activity; it only caches the row's title view.
     */
    static class ViewHolder {
        TextView titleTv;
    }
}
