/*
 * Subclass of the library CircleImageView that exposes only the constructor used when inflating
 * from XML.
 */
package cn.com.quamelio.runman.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
