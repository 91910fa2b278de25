package com.mivorio.dev710560.app826776;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that can resize itself to match the aspect ratio of the image it shows,
 * so that no unnecessary space is left around the image.
 * <p>
 * Optionally the maximum size is limited to a fraction of the size of a referenced
 * ancestor view.
 * </p>
 */
public class AspectRatioImageView extends ImageView {

    // scaling modes
    private final boolean fitHeight;
    /**
     * Both fit flags come from the same attribute as bit flags. Bit 0x01 sets fitWidth and 0x02
     * sets fitHeight, so 3 sets both and 0 measures like a plain ImageView.
     */
    private final boolean fitWidth;

    // optional ancestor view whose size, scaled by the ratios, limits the maximum size
    private final int parentViewId;
    /**
     * When both ratios are 1, the ancestor limit is skipped even if parentViewId is set.
     */
    private final double heightRatio;
    private final double widthRatio;

    // constructors
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        this.fitWidth = (a.getInt(R.styleable.AspectRatioImageView_fit,0) & 0x01) == 0x01;
        this.fitHeight = (a.getInt(R.styleable.AspectRatioImageView_fit,0) & 0x02) == 0x02;
        // View.NO_ID means no reference view, so only the measure specs bound the size.
        this.parentViewId = a.getResourceId(R.styleable.AspectRatioImageView_parentView, View.NO_ID);
        this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio,1);
        this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio,1);
        a.recycle();
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int desiredWidthPadding = getPaddingLeft() + getPaddingRight();
        int desiredHeightPadding = getPaddingTop() + getPaddingBottom();
        // The maximums cover content only. Padding is added back when the final spec is built.
        double maxWidth = MeasureSpec.getSize(widthMeasureSpec) - desiredWidthPadding;
        double maxHeight = MeasureSpec.getSize(heightMeasureSpec) - desiredHeightPadding;

        // if a reference view is set, then adjust our maximum dimensions based
        // upon the size of that reference view
        if (this.parentViewId != View.NO_ID &&
            (this.widthRatio != 1 || this.heightRatio != 1)) {

            // Walk up the ancestors to the first view whose id is parentViewId. If none matches,
            // the maximums stay as the specs give them.
            ViewParent parent = this.getParent();
            while (parent instanceof View) {
                View parentView = (View)parent;
                if (parentView.getId() != this.parentViewId) {
                    parent = parentView.getParent();
                }
                else {
                    ViewGroup.LayoutParams params = parentView.getLayoutParams();
                    if (params != null) {
                        // A positive layout size is a fixed size. MATCH_PARENT and WRAP_CONTENT
                        // are negative, so the ancestor's last measured size is used instead,
                        // which is 0 before its first measure.
                        double parentWidth = params.width > 0 ? params.width : parentView.getMeasuredWidth();
                        double parentHeight = params.height > 0 ? params.height : parentView.getMeasuredHeight();
                        // Example: an ancestor 1000 px wide with widthRatio 0.5 and 20 px
                        // horizontal padding gives 480 px.
                        double wMaxWidth = parentWidth * this.widthRatio - desiredWidthPadding;
                        double wMaxHeight = parentHeight * this.heightRatio - desiredHeightPadding;
                        // The ancestor limit can only lower a maximum, and a non-positive limit is
                        // ignored.
                        if (wMaxWidth > 0.0 && maxWidth > wMaxWidth)
                            maxWidth = wMaxWidth;
                        if (wMaxHeight > 0.0 && maxHeight > wMaxHeight)
                            maxHeight = wMaxHeight;
                    }
                    break;
                }
            }
        }

        Drawable d = getDrawable();
        if (d != null) {
            if (this.fitWidth && this.fitHeight) {
                // Scale the image by the smaller of the width and height factors so
                // that it fits within both maximums while keeping its aspect ratio.
                double imageWidth = d.getIntrinsicWidth();
                double imageHeight = d.getIntrinsicHeight();
                // A drawable with no intrinsic size reports -1, so it falls back to normal
                // measuring.
                if (imageWidth > 0.0 && imageHeight > 0.0) {
                    double widthFactor = Math.abs(maxWidth / imageWidth);
                    double heightFactor = Math.abs(maxHeight / imageHeight);
                    // Example: a 200x100 image with a 300x300 maximum gives factors 1.5 and 3. The
                    // factor is 1.5, so the size is 300x150 plus padding.
                    double factor = Math.min(widthFactor, heightFactor);
                    // Adding 0.5 before the int cast rounds to the nearest pixel.
                    int functionWidth = (int)(imageWidth * factor + 0.5) + desiredWidthPadding;
                    int functionHeight = (int)(imageHeight * factor + 0.5) + desiredHeightPadding;
                    // EXACTLY makes the superclass take this size instead of the parent's offer.
                    int rewriteWidth = MeasureSpec.makeMeasureSpec(functionWidth, MeasureSpec.EXACTLY);
                    int rewriteHeight = MeasureSpec.makeMeasureSpec(functionHeight, MeasureSpec.EXACTLY);
                    super.onMeasure(rewriteWidth, rewriteHeight);
                }
                else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
            else if (this.fitWidth) {
                double intrinsicWidth = d.getIntrinsicWidth();
                if (intrinsicWidth > 0.0) {
                    double height = maxWidth * d.getIntrinsicHeight() / intrinsicWidth;
                    // Width keeps the incoming spec and only the height is forced. Example:
                    // maxWidth 400 and a 200x100 image give a height of 200 plus vertical padding.
                    int functionWidth = widthMeasureSpec;
                    int functionHeight = MeasureSpec.makeMeasureSpec((int)(height + 0.5) + desiredHeightPadding, MeasureSpec.EXACTLY);
                    super.onMeasure(functionWidth, functionHeight);
                }
                else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (this.fitHeight) {
                double intrinsicHeight = d.getIntrinsicHeight();
                if (intrinsicHeight > 0.0) {
                    double width = maxHeight * d.getIntrinsicWidth() / intrinsicHeight;
                    // Mirror of the fitWidth case: the height keeps the incoming spec and the
                    // width follows the image ratio.
                    int functionWidth = MeasureSpec.makeMeasureSpec((int)(width + 0.5) + desiredWidthPadding, MeasureSpec.EXACTLY);
                    int functionHeight = heightMeasureSpec;
                    super.onMeasure(functionWidth, functionHeight);
                }
                else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // We don't need set the measures dimensions. This will be done by the super class.
    }

}
