/*
 * TextView that paints a filled oval or rectangle in a per-type colour behind its text, used as a
 * letter badge. setLetter picks the colour and sets the text, and setOval switches the shape and
 * redraws. The text is white and centred from construction onward.
 */
package cn.com.quamelio.runman.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 工作类型的字母头像：按类型取底色，画成圆形（或方形），中间显示字母。
 */
public class LetterImageView extends TextView {

    // 类型1-8：宣传、会议、维护、安装、维修、续费、改造、抢修；其他用第0个
    private static final int[] TYPE_COLORS = {0xFF9E9E9E, 0xFFEF6C00, 0xFF6A1B9A, 0xFF00897B, 0xFF1E88E5,
            0xFFE53935, 0xFF43A047, 0xFF8D6E63, 0xFFD81B60};

    /**
     * Anti-aliasing smooths the oval's edge.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOval;

    public LetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // Starts with the first colour until setLetter chooses one.
        mPaint.setColor(TYPE_COLORS[0]);
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    /**
     * 字号，单位px
     */
    public void setTextSize(int px) {
        // An int argument picks this overload, so the size is in pixels; TextView's float
        // setTextSize takes scaled sp instead.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setLetter(String letter, int type) {
        // Uses the type as the index only for 1 to 8 (length 9 minus one). Zero, negatives and 9
        // or more use the first colour.
        mPaint.setColor(TYPE_COLORS[type > 0 && type < TYPE_COLORS.length ? type : 0]);
        setText(letter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        if (mOval) {
            canvas.drawOval(mRect, mPaint);
        } else {
            canvas.drawRect(mRect, mPaint);
        }
        // The shape is drawn before super.onDraw so that the text lands on top of it.
        super.onDraw(canvas);
    }
}
