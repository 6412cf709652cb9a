/*
 * Subclass of the library FlowLayout that exposes only the constructor used when inflating from
 * XML.
 */
package cn.com.quamelio.runman.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动换行的布局（参会人员名单）
 */
public class FlowLayout extends com.wefika.flowlayout.FlowLayout {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
