/*
 * Lays out a folder container's non-hidden children as a vertical stack inside a scroll view,
 * creating child views only when their frames enter the visible area. _children holds the items to
 * stack, with spacer views inserted between them, and _childrenVisible is a parallel list whose
 * slot is null before layout, the attached View while on screen, or the last frame Rect after the
 * view was detached. folderTemplateUpdateLayout rebuilds both lists,
 * folderTemplateUpdateChildrenViews positions and recycles views on every scroll, and
 * folderTemplateUpdateChildrenVisibility loads, shows, hides or unloads the CustomView children
 * that are attached.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.IObservableScrollView;
import com.alsator.p865.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ContainerFolderTemplate extends ContainerBaseResourcesTemplate {

    //region Fields
    protected ContainerFolder _folderContainer;
    protected ArrayList<Object> _children;
    protected ArrayList<Object> _childrenVisible;
    protected boolean _isBarsVisible;
    //endregion

    //region Construction
    public ContainerFolderTemplate(ContainerBase container, Context context) {
        super(container, context);
    }
    //endregion

    //region Controller life cycle
    protected void initialize(Object container) {
        super.initialize(container);

        _folderContainer = (ContainerFolder) container;
        // Starts empty so that show, hide and unload can iterate it even before the first layout.
        _childrenVisible = new ArrayList<Object>();
    }

    protected boolean folderTemplateHideBarsWhenScrolling()
    {
        return false;
    }

    protected void folderTemplateHideBarsAnimated(boolean animated) {
    }

    protected void folderTemplateShowBarsAnimated(boolean animated) {
    }

    /**
     * The viewport is the scroll view's layout width and height, shifted down by the current
     * scroll offset, so a frame counts as visible as soon as any part of it overlaps that band.
     */
    private boolean isFrameVisible(CustomView.Rect frame) {
        CustomView.Rect visibleRect = new CustomView.Rect(0, _viewScroll.getScrollY(), _viewScroll.getLayoutParams().width, _viewScroll.getLayoutParams().height);
        return visibleRect.intersects(frame);
    }

    public void load() {
        super.load();

        _viewScroll.setListener(this);
        folderTemplateUpdateLayout();
        updateState();
    }

    public void show() {
        super.show();

        folderTemplateUpdateChildrenVisibility();
    }

    public void hide() {
        super.hide();

        // Bars are restored without animation so the template is never left hidden with its bars
        // collapsed.
        folderTemplateShowBarsAnimated(false);
        folderTemplateUpdateChildrenVisibility();
    }

    public void unload() {
        super.unload();

        folderTemplateUpdateChildrenVisibility();
        // Runs after the base unload, so if the template then reports not loaded, every CustomView
        // child is hidden and unloaded before the scroll listener is detached.
        _viewScroll.setListener(null);


    }

    protected void loadView() {
        super.loadView();

        folderTemplateHideBarsWhenScrolling();
        // Bars start out visible each time the view is built.
        _isBarsVisible = true;
    }
    //endregion

    //region Layout
    protected void folderTemplateUpdateLayout() {
        int positionY = _viewScroll.getScrollY();

        // Clear views
        for (Object child : _childrenVisible)
            hideVisibleChild(child);
        // Every attached child view is detached and disposed first, because the list is rebuilt
        // with new items and fresh null slots.
        _childrenVisible.clear();

        // Create children
        _children = folderTemplateGetSortedChilren();
        if (_children != null && _children.size() > 0) {
            ArrayList<Object> children = new ArrayList<Object>();

            for (int i=0; i<_children.size(); i++) {
                // The gap between two items is the larger of the previous item's trailing margin
                // and the current item's leading margin; a spacer is added only when that gap is
                // positive. These calls run while _children is still the filtered model list,
                // which is what the index lookups in folderTemplateMarginBeforeChild expect.
                int margin = !(i > 0) ? 0 : folderTemplateMarginAfterChild(_children.get(i-1));
                margin = Math.max(margin, folderTemplateMarginBeforeChild(_children.get(i)));
                if (margin > 0) {
                    CustomView spacing = new CustomView(getContext());
                    children.add(spacing);
                    spacing.setFrame(new CustomView.Rect(0, 0, _viewContent.getBounds().width(), margin));

                    // Only spacers between two items are tinted with the separator color.
                    if (i > 0)
                        spacing.setBackgroundColor(folderTemplateColorSeparator());
                }
                children.add(_children.get(i));
            }
            _children = children;
        }

        if (_children != null)
            for (int i = 0; i < _children.size(); i++)
                _childrenVisible.add(null);

        // Update content frame
        CustomView.Rect frame = _viewContent.getFrame();
        // A very tall temporary height keeps the restored scroll offset from being clamped;
        // folderTemplateUpdateChildrenViews then sets the real height.
        frame.size.height = 9999999;
        _viewContent.setFrame(frame);

        // Restore scroll position
        _viewScroll.setListener(null);
        _viewScroll.setScrollY(positionY);
        _viewScroll.setListener(this);

        // Layout children
        folderTemplateUpdateChildrenViews();
    }

    protected ArrayList<Object> folderTemplateGetSortedChilren() {
        // Keeps the container's order and only filters; the copy leaves the container's own list
        // untouched.
        ArrayList<Object> children = new ArrayList<Object>(_folderContainer.getChildren());

        // Remove hidden
        for (int i=0; i<children.size(); i++)
            if (((ContainerBase)children.get(i)).getIsHidden()) {
                children.remove(i);
                // Steps back after a removal so that the element that moved into slot i is still
                // checked.
                i--;
            }

        // Return
        return children;
    }

    protected void folderTemplateUpdateChildrenViews() {
        if (_children == null) {
            CustomView.Rect frame = _viewContent.getFrame();
            frame.size.height = 0;
            _viewContent.setFrame(frame);

            return;
        }

        int maxBottom = 0;
        boolean allHidden = true;
        int i;
        // maxBottom accumulates the bottom of each placed item, so each item's top equals the
        // previous item's bottom. Slots already holding an off-screen Rect keep their stored frame
        // and are not moved.
        for (i=0; i<_children.size(); i++) {
            Object child = _children.get(i);
            CustomView.Rect frame;

            // Detect if it's visible - we will create it otherwise
            Object view = _childrenVisible.get(i);
            if (view instanceof CustomView.Rect) {
                frame = (CustomView.Rect) view;
                // A stored frame that has scrolled back into view is discarded so that a fresh
                // view is created for it.
                if (isFrameVisible(frame))
                    view = null;
            }
            else
                frame = null;

            // Create view for rect
            if (view == null) {
                if (child instanceof View)
                    view = child;
                else
                    view = folderTemplateViewForChild(child);
            }

            // Layout
            if (view instanceof View) {
                View boundView = (View)view;

                // The view is attached to the content only the first time it fills this slot.
                if (_childrenVisible.get(i) != view) {
                    _childrenVisible.set(i, view);
                    _viewContent.addView(boundView);
                }

                boolean isCustomView = boundView instanceof CustomView;

                if (isCustomView)
                    frame = ((CustomView)boundView).getFrame();
                else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)boundView.getLayoutParams();
                    frame = new CustomView.Rect(lp.leftMargin, lp.topMargin, lp.width, lp.height);
                }
                frame.origin.y = maxBottom;

                if (isCustomView)
                    ((CustomView)boundView).setFrame(frame);
                else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)boundView.getLayoutParams();
                    lp.topMargin = maxBottom;
                }
            }

            // Check if visible
            maxBottom = frame.bottom();

            if (isFrameVisible(frame)) {
                allHidden = false;

                continue;
            }

            // Items above the viewport are detached, and their frames are kept so their heights
            // still count toward maxBottom.
            if (allHidden) {
                _childrenVisible.set(i, hideVisibleChild(view));
                continue;
            }

            // Stop computation - hide the rest of child views
            for (int childIndex = i; childIndex <_childrenVisible.size(); childIndex++) {
                Object childView = _childrenVisible.get(childIndex);
                if (childView == null)
                    break;

                _childrenVisible.set(childIndex, hideVisibleChild(childView));
            }
            break;
        }

        // Add one viewport of extra height while not all children are laid out
        if (i < _children.size() - 1)
            maxBottom += _viewScroll.getLayoutParams().height;

        // Update content size
        CustomView.Rect frame = _viewContent.getFrame();
        // The content height only grows while items remain unplaced; once the pass reaches the
        // last item, the height is set exactly, which can also shrink it.
        if (frame.height() < maxBottom || (i >= _children.size() - 1 && frame.height() != maxBottom)) {
            frame.size.height = maxBottom;
            _viewContent.setFrame(frame);
        }

        // Update child visibility/unload
        folderTemplateUpdateChildrenVisibility();
    }

    /**
     * Returns the value to store in the item's slot: a Rect stays as it is, a View yields its last
     * frame, and anything else yields null. The parent is assumed to be a ViewGroup.
     */
    private Object hideVisibleChild(Object view) {
        if (view instanceof CustomView.Rect)
            return view;

        if (view instanceof View) {
            View boundView = (View)view;

            ViewGroup parent = (ViewGroup)boundView.getParent();
            parent.removeView(boundView);

            CustomView.Rect frame;
            if (view instanceof CustomView) {
                CustomView customView = (CustomView)view;

                if (customView.getIsVisible())
                    customView.hide();
                if (customView.getIsLoaded())
                    customView.unload();
                frame = customView.getFrame();
                customView.dispose();
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)boundView.getLayoutParams();
                frame = new CustomView.Rect(lp.leftMargin, lp.topMargin, lp.width, lp.height);
            }

            return frame;
        }

        return null;
    }

    protected void folderTemplateUpdateChildrenVisibility() {
        for (Object item : _childrenVisible) {
            if (!(item instanceof CustomView))
                continue;
            CustomView view = (CustomView)item;

            // Children are shown only while this template is loaded and their frame overlaps the
            // viewport. Off-screen children are only hidden, and they are unloaded only once the
            // template itself is no longer loaded.
            if (getIsLoaded() && isFrameVisible(view.getFrame())) {
                // Load & show
                if (!view.getIsLoaded())
                    view.load();
                if (!view.getIsVisible()) {
                    view.show();

                    // Nested CustomView subviews are shown together with their parent.
                    for (View subView : view.getSubviews())
                        if (subView instanceof CustomView)
                            ((CustomView)subView).show();
                }
            } else {
                // Hide & unload
                if (view.getIsVisible())
                    view.hide();
                if (!getIsLoaded())
                    if (view.getIsLoaded())
                        view.unload();

            }
        }
    }

    protected Object folderTemplateViewForChild(Object container) {
        if (container instanceof ContainerBase)
            return ContainerPreviewTemplateSelector.selectTemplateForContainer((ContainerBase) container, getContext());

        return null;
    }

    protected int folderTemplateMarginBeforeChild(Object child) {
        // No leading margin for the first item. Each check compares the item with the one directly
        // before it in the current list.
        if (child == _children.get(0))
            return 0;

        // Never display margin after an image
        if (_children.get(_children.indexOf(child) - 1) instanceof ContainerImage)
            return 0;

        // Never display margin between sessions
        if (child instanceof ContainerSession && _children.get(_children.indexOf(child) - 1) instanceof ContainerSession)
            return 0;

        // Vertical margin mode 2 uses the default margin
        if (_folderContainer.getMarginVertical().intValue() == 2)
            return Styles.marginDefault();
        // For example, a text item after a non-image item in a folder whose vertical margin mode
        // is not 2 gets the separator margin.
        return Styles.marginSeparator();
    }

    protected int folderTemplateMarginAfterChild(Object child) {
        return 0;
    }

    protected int folderTemplateColorSeparator() {
        return Styles.colorSeparator();
    }

    public void scrollChanged(IObservableScrollView scrollable, int x, int y) {
        super.scrollChanged(scrollable, x, y);

        if (scrollable == _viewScroll) {
            // Each scroll of this template's own scroll view repositions, creates or detaches
            // children for the new viewport.
            folderTemplateUpdateChildrenViews();
        }
    }
    //endregion

    //region Events
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Events
        if (event.getSource() == _folderContainer && event.getPropertyName().equals("children")) {
            // A change in the folder's children rebuilds the whole stack and then refreshes the
            // template state.
            folderTemplateUpdateLayout();
            updateState();
        }
    }
    //endregion
}
