/*
 * Subclasses supply the item count and each item's text. getItem builds or reuses a view and
 * writes that text into it, which lets WheelView rebind the same child views each time the
 * selection moves.
 */
package cn.com.quamelio.runman.widget.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每项由itemResource布局（为0时用一个TextView）显示，文字放在itemTextResource指定的TextView里。
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private int itemResource;
    private int itemTextResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * 返回第index项的视图，有cachedView时复用它
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = cachedView;
        if (view == null) {
            // A new view is built only when no cached view is passed in. With both resource ids 0,
            // it is a bare TextView that is also its own text view.
            view = itemResource != 0 ? LayoutInflater.from(context).inflate(itemResource, parent, false)
                    : new TextView(context);
        }
        // When itemTextResource is nonzero, the view must contain a TextView with that id, or this
        // cast and setText cannot work.
        TextView textView = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
        textView.setText(getItemText(index));
        return view;
    }
}
