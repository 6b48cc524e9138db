package com.alsator.p865.view.controls;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Base of the app's views. A view is placed by its frame, which is kept as its
 * FrameLayout.LayoutParams (leftMargin, topMargin, width, height). It carries the loaded and visible
 * flags that load/unload and show/hide set; neither cascades to subviews.
 */
public class CustomView extends FrameLayout {
    // *** Members -------------------------------------------------------------------------------

    protected ICustomViewListener _listener;
    private boolean _isLoaded;
    private boolean _isVisible;
    private boolean _isLoadViewCompleted;

    // *** Constructor ---------------------------------------------------------------------------

    public CustomView(Context context) {
        super(context);
    }

    /**
     * Runs initialize with the parameter and then loadView, so subclasses can use their fields and
     * frame as soon as the constructor returns.
     */
    public CustomView(Context context, Object parameter) {
        super(context);

        initialize(parameter);
        loadView();
    }

    // *** Life cycle ----------------------------------------------------------------------------

    /**
     * Hook: subclasses keep the constructor's parameter here.
     */
    protected void initialize(Object parameter) {
    }

    /**
     * Hook: subclasses build their subviews and set their first frame here.
     */
    protected void loadView() {
    }

    /**
     * Hook: called once, after the first layout pass, when the final bounds are known.
     */
    public void loadViewCompleted() {
    }

    public void load() {
        _isLoaded = true;
    }

    public void unload() {
        _isLoaded = false;
    }

    public void show() {
        _isVisible = true;
    }

    public void hide() {
        _isVisible = false;
    }

    /**
     * Hides and unloads the view when needed. The view stays usable: it can be loaded and shown
     * again.
     */
    public void dispose() {
        if (_isVisible == true) {
            hide();
        }
        if (_isLoaded == true) {
            unload();
        }
    }

    public boolean getIsLoaded() {
        return _isLoaded;
    }

    public boolean getIsVisible() {
        return _isVisible;
    }

    public void setListener(ICustomViewListener value) {
        _listener = value;
    }

    // *** Geometry ------------------------------------------------------------------------------

    /**
     * Applies the rect as layout params. The listener hears of it only when the size changed (the
     * first frame counts as a change).
     */
    public void setFrame(Rect value) {
        Rect frameOld = getFrame();

        setLayoutParams(value.toLayoutParams());

        if (_listener != null && (frameOld == null || frameOld.width() != value.width() || frameOld.height() != value.height())) {
            _listener.customViewDidUpdateBounds(this);
        }
    }

    /**
     * A new Rect read from the layout params, or null while the view has no frame (no params, or
     * params without a size in pixels).
     */
    public Rect getFrame() {
        ViewGroup.LayoutParams params = getLayoutParams();

        if (params == null || params.width < 0 || params.height < 0) {
            return null;
        }

        return Rect.fromLayoutParams(params);
    }

    /**
     * The frame moved to the origin, as a new Rect; null without a frame.
     */
    public Rect getBounds() {
        Rect frame = getFrame();

        return frame == null ? null : new Rect(0, 0, frame.width(), frame.height());
    }

    /**
     * Keeps the size and moves the frame so its centre is the point.
     */
    public void setCenter(Point value) {
        Rect frame = getFrame();
        frame.origin.x = value.x - frame.width() / 2;
        frame.origin.y = value.y - frame.height() / 2;

        setFrame(frame);
    }

    public Point getCenter() {
        Rect frame = getFrame();

        return new Point(frame.left() + frame.width() / 2, frame.top() + frame.height() / 2);
    }

    /**
     * Measures the view against the width. A maxWidth of 0 measures without a width limit, so the
     * height is that of the unwrapped content.
     */
    protected Size customViewMeasureViewWithMaxWidth(View view, int maxWidth) {
        int widthSpec = maxWidth > 0 ? MeasureSpec.makeMeasureSpec(Math.min(maxWidth, MEASURED_SIZE_MASK), MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        return new Size(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Sets the text unless it is already shown (null and "" count as equal). A TextWatcher this
     * view is does not hear of the change.
     */
    protected void customViewSetTextToTextField(CustomTextField textField, String text) {
        String textOld = textField.getText().toString();

        if (TextUtils.equals(TextUtils.isEmpty(textOld) ? null : textOld, TextUtils.isEmpty(text) ? null : text)) {
            return;
        }

        TextWatcher watcher = this instanceof TextWatcher ? (TextWatcher)this : null;
        if (watcher != null) {
            textField.removeTextChangedListener(watcher);
        }

        textField.setText(text);

        if (watcher != null) {
            textField.addTextChangedListener(watcher);
        }
    }

    // *** Tree ----------------------------------------------------------------------------------

    public ArrayList<View> getSubviews() {
        ArrayList<View> subviews = new ArrayList<View>();

        for (int i = 0; i < getChildCount(); i++) {
            subviews.add(getChildAt(i));
        }

        return subviews;
    }

    public void removeFromSuperview() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    // *** View overrides ------------------------------------------------------------------------

    /**
     * A frame's size wins over the parent's measure spec, so a view inside a scroll view keeps
     * the height of its frame.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();

        if (params != null && params.width >= 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(params.width, MEASURED_SIZE_MASK), MeasureSpec.EXACTLY);
        }
        if (params != null && params.height >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(params.height, MEASURED_SIZE_MASK), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Posts loadViewCompleted after the first layout, outside the layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (_isLoadViewCompleted == false) {
            _isLoadViewCompleted = true;

            post(new Runnable() {
                @Override
                public void run() {
                    loadViewCompleted();
                }
            });
        }
    }

    // *** ICustomViewListener -------------------------------------------------------------------

    public interface ICustomViewListener {
        void customViewDidUpdateBounds(CustomView sender);
    }

    // *** Geometry types ------------------------------------------------------------------------

    public static class Point {
        public int x;
        public int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * An origin and a size. offset, inset and union return new rects and leave this one as it is.
     */
    public static class Rect {
        public Point origin;
        public Size size;

        public Rect() {
            this(0, 0, 0, 0);
        }

        public Rect(int x, int y, int width, int height) {
            origin = new Point(x, y);
            size = new Size(width, height);
        }

        public Rect(Point origin, Size size) {
            this(origin.x, origin.y, size.width, size.height);
        }

        public int left() {
            return origin.x;
        }

        public int top() {
            return origin.y;
        }

        public int right() {
            return origin.x + size.width;
        }

        public int bottom() {
            return origin.y + size.height;
        }

        public int width() {
            return size.width;
        }

        public int height() {
            return size.height;
        }

        public Rect offset(int dx, int dy) {
            return new Rect(origin.x + dx, origin.y + dy, size.width, size.height);
        }

        public Rect offset(Point delta) {
            return offset(delta.x, delta.y);
        }

        /**
         * Shrinks the rect by the size on every side.
         */
        public Rect inset(Size value) {
            return new Rect(origin.x + value.width, origin.y + value.height, size.width - value.width * 2, size.height - value.height * 2);
        }

        /**
         * The smallest rect holding both.
         */
        public Rect union(Rect value) {
            int left = Math.min(left(), value.left());
            int top = Math.min(top(), value.top());

            return new Rect(left, top, Math.max(right(), value.right()) - left, Math.max(bottom(), value.bottom()) - top);
        }

        /**
         * True when the two overlap by more than an edge.
         */
        public boolean intersects(Rect value) {
            return value != null && left() < value.right() && value.left() < right() && top() < value.bottom() && value.top() < bottom();
        }

        public boolean isEqualToRect(Rect value) {
            return value != null && origin.x == value.origin.x && origin.y == value.origin.y && size.width == value.size.width && size.height == value.size.height;
        }

        /**
         * Reads leftMargin and topMargin (0 for params without margins), width and height.
         */
        public static Rect fromLayoutParams(ViewGroup.LayoutParams params) {
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;

                return new Rect(marginParams.leftMargin, marginParams.topMargin, params.width, params.height);
            }

            return new Rect(0, 0, params.width, params.height);
        }

        public FrameLayout.LayoutParams toLayoutParams() {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height);
            params.leftMargin = origin.x;
            params.topMargin = origin.y;

            return params;
        }
    }
}
