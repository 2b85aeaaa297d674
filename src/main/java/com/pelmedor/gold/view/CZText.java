package com.pelmedor.gold.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelmedor.gold.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按字符宽度自动换行的TextView
 */
@SuppressLint("DrawAllocation")
public class CZText extends TextView {
    // 主要用来记录长文本的字符
    StringBuffer buffer = new StringBuffer();
    // 按字拆分后将每一行信息放在此List里面
    List<CharSequence> lines = new ArrayList<CharSequence>();
    // 第一次拆分出所有内容
    boolean firstFlag = true;
    /**
     * Pixel height of one line, set once by initTextHeight.
     */
    int textHeight = 0;
    int m_iTextHeight;
    TextPaint paint;

    /**
     * Set this view's text,按String进行拆分,如果是spannableString进行拆分会造成其格式丢失
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Forces the text to be split into lines again on the next draw after the text changes.
        firstFlag = true;
        super.setText(text, type);
    }
    
    public CZText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public CZText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CZText(Context context) {
        super(context);
    }
    


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec, measuredWidth);
        setMeasuredDimension(measuredWidth, measuredHeight);

        // The parent's own layout params keep the measured size, so any parent layout can read
        // them; they are changed in place, without asking for another layout.
        getLayoutParams().width = measuredWidth;
        getLayoutParams().height = measuredHeight;
    }

    /**
     * Determines the height of this view
     * 
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec, int measuredWidth) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        initHeight(measuredWidth);

        // The computed text height applies under UNSPECIFIED, and under AT_MOST up to the spec
        // size; EXACTLY uses the spec size directly.
        result = m_iTextHeight;

        if (specMode == MeasureSpec.AT_MOST) {
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            result = Math.min(result, specSize);
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    private void initHeight(int measuredWidth) {

        m_iTextHeight = 0;
        initTextHeight();
        divideText(measuredWidth);
        // Each line takes textHeight plus one pixel; three lines at 20 pixels gives 63.
        m_iTextHeight = lines.size() * (textHeight + 1);
    }

    /**
     * Determines the width of this view
     * 
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        // 500 is the width used when the spec is UNSPECIFIED.
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        initTextHeight();
        if (firstFlag) {
            // The split happens only when the text has changed or has never been split; otherwise
            // the lines from measuring are reused.
            divideText(this.getWidth());
        }
        int i = 1;
        if (lines.size() > 0) {
            for (int ii = 0; ii < lines.size(); ii++) {
                // Each baseline is at textHeight times the line number, so the first line's
                // baseline is one full line down.
                canvas.drawText(lines.get(ii).toString(), 0, textHeight * i,
                        paint);
                i++;
            }
        }
        canvas.save();
    }

    private void initTextHeight() {
        // The metrics are read once; a later change to the text size does not update textHeight.
        if (paint == null) {
            paint = getPaint();
            paint.setColor(getResources().getColor(R.color.dark_gray));
            Paint.FontMetricsInt fmi = new Paint.FontMetricsInt();
            paint.getFontMetricsInt(fmi);
            // The line height is descent room plus ascent plus a three-pixel gap.
            textHeight = fmi.bottom - fmi.ascent + 3;
        }
    }

    /**
     * 将文本按宽度拆分
     * @param width 可用宽度
     */
    private void divideText(int width) {
        lines.clear();
        buffer.delete(0, buffer.length());
        CharSequence text = getText();
        float textLength = 0;
        // The text is split at single characters, not words, so a span's styling is lost in the
        // plain strings drawn.
        for (int ii = 0; ii < text.length(); ii++) {
            // 字符宽度
            float tmpLength = paint.measureText(text, ii, ii + 1);
            // 如果一行还可以放的下,接着放
            if (tmpLength + textLength < width) {
                buffer.append(text.charAt(ii));
                textLength += tmpLength;
            } else {
                char end = text.charAt(ii);
                lines.add(buffer.toString());
                buffer.delete(0, buffer.length());
                buffer.append(end);
                // 新行从当前字符的宽度开始
                textLength = tmpLength;
            }
        }
        firstFlag = false;
        // The final partial line is added; empty text gives no lines and a height of zero.
        if (buffer.length() > 0) {
            lines.add(buffer.toString());
        }
    }

}
