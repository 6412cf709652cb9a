/*
 * Passes 0 for both resources, so each item is a plain TextView showing the element's toString().
 * The index must lie within the array.
 */
package cn.com.quamelio.runman.widget.wheel;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context, 0, 0);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
