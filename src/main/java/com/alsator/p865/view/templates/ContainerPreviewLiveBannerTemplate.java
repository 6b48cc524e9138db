/*
 * Cross-fades between the image children of a live-banner container, drawn over an optional
 * background image. load registers for child property changes, loads the background and fills two
 * stacked image views with the first two children. show starts a repeating five-second timer; each
 * tick fades one view out and the other in, and the end of the fade-in calls showNextImage to swap
 * the views and preload the following child. The visible view's tag holds its child index, which
 * the selection hook reads back. hide stops the timer, and unload removes the listeners and clears
 * the images.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.content.ContentContainer;
import com.content.ContentResource;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerImage;
import com.alsator.p865.valueObjects.ContainerLiveBanner;
import com.alsator.p865.view.controls.AlphaAnimation;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.SimplifiedAnimationListener;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;

public class ContainerPreviewLiveBannerTemplate extends ContainerPreviewBaseTemplate {

    /**
     * Set by the cast in initialize; its children are read as image containers and its background
     * resource sets the content height.
     */
    private ContainerLiveBanner _bannerContainer;
    private ImageView _imageViewBackground;
    /**
     * The visible image view and the one preloaded at zero alpha. showNextImage exchanges the two
     * references after each fade, so neither field names a fixed view.
     */
    private ImageView _imageViewCurrent;
    private ImageView _imageViewNext;

    public ContainerPreviewLiveBannerTemplate(ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }
    @Override
    protected void initialize(Object containerValueObject)
    {
        super.initialize(containerValueObject);
        _bannerContainer = (ContainerLiveBanner)containerValueObject;
    }

    /**
     * Position of the next child to preload. It can run past the child count, and showNextImage
     * wraps it back to 0.
     */
    private int _indexImage;

    /// UI

    private void updateImages()
    {
        // When the template is not loaded, all three views are emptied so their bitmaps are
        // dropped; unload takes this path.
        if (getIsLoaded() == false)
        {
            _imageViewBackground.setImageDrawable(null);
            _imageViewCurrent.setImageDrawable(null);
            _imageViewNext.setImageDrawable(null);
            return;
        }

        ContentResource resourceBackground = _bannerContainer.getResourceBackground();

        if (resourceBackground != null && resourceBackground.getValue() != null) {
            // Decodes the background scaled to the view's layout size; child images are not
            // reloaded here.
            _imageViewBackground.setImageBitmap(Styles.getBitmapFromFile(resourceBackground.getValue(), CustomView.Rect.fromLayoutParams(_imageViewBackground.getLayoutParams()).size));
        }
    }

    private void showNextImage()
    {
        // Clamps a negative index, which the decrement in propertyChange can produce.
        if (_indexImage < 0)
        {
            _indexImage = 0;
        }

        // Wraps once the index passes the last child. With no children the index stays 0 and the
        // method returns, leaving both views empty.
        if (_bannerContainer.getChildren().size() <= _indexImage)
        {
            if (_indexImage == 0)
            {
                return;
            }

            _indexImage = 0;
        }

        // The current view is empty only on the first call after load, so the child goes straight
        // into it without a fade; later calls swap the two views instead. Example with three
        // children: the first call shows child 0, preloads child 1 and leaves the index at 2; the
        // next call swaps the views and preloads child 2.
        if (_imageViewCurrent.getDrawable() == null)
        {
            ContainerImage imageValueObject = (ContainerImage)_bannerContainer.getChildren().get(_indexImage);

            _imageViewCurrent.setImageBitmap(imageValueObject.getFilePathImage() != null ? Styles.getBitmapFromFile(imageValueObject.getFilePathImage(), CustomView.Rect.fromLayoutParams(_imageViewCurrent.getLayoutParams()).size) : null);
            _imageViewCurrent.setTag(_indexImage);

            _indexImage++;
        }
        else
        {
            ImageView imageViewCurrentTemp = _imageViewCurrent;

            _imageViewCurrent = _imageViewNext;
            _imageViewCurrent.setTag(_imageViewNext.getTag());

            _imageViewNext = imageViewCurrentTemp;
        }

        // Preloads at alpha 0 so the image stays invisible until the fade-in; the tag records its
        // child index for selection.
        if (_indexImage < _bannerContainer.getChildren().size())
        {
            ContainerImage imageValueObjectNext = (ContainerImage)_bannerContainer.getChildren().get(_indexImage);

            _imageViewNext.setImageBitmap(imageValueObjectNext.getFilePathImage() != null ? Styles.getBitmapFromFile(imageValueObjectNext.getFilePathImage(), CustomView.Rect.fromLayoutParams(_imageViewNext.getLayoutParams()).size) : null);
            _imageViewNext.setAlpha(0.0f);
            _imageViewNext.setTag(_indexImage);
        }
        // Advances even when nothing was preloaded, so the wrap check on the next call sees an
        // index past the end.
        _indexImage++;
    }

    private Handler _timerImages;

    /**
     * Both fades last 500 ms. Only the fade-in's end triggers showNextImage, so the view roles
     * swap after the transition has finished.
     */
    private void timerImagesEllapsed()
    {
        AlphaAnimation alphaAnimation = new AlphaAnimation(_imageViewCurrent, 1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        _imageViewCurrent.startAnimation(alphaAnimation);

        AlphaAnimation alphaAnimationNext = new AlphaAnimation(_imageViewNext, 0.0f, 1.0f);
        alphaAnimationNext.setDuration(500);
        alphaAnimationNext.setAnimationListener(new SimplifiedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                showNextImage();
            }
        });
        _imageViewNext.startAnimation(alphaAnimationNext);
    }

    /// View Cycle

    @Override
    public void load()
    {
        super.load();

        for (ContentContainer childContainer : _bannerContainer.getChildren())
        {
            // Lets FileHash changes on each child reach propertyChange; unload removes the same
            // listeners.
            childContainer.addPropertyChangeListener(this);
        }

        // Each load restarts from the first child.
        _indexImage = 0;

        updateImages();

        showNextImage();
    }
    @Override
    public void show()
    {
        super.show();

        startTimerImages();
    }

    private void startTimerImages()
    {
        // Each round creates a fresh Handler and posts the tick 5000 ms later. The tick clears
        // that handler's queued messages and schedules the next round, so ticks repeat until hide
        // removes them and nulls the field.
        _timerImages = new Handler();
        _timerImages.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerImagesEllapsed();
                _timerImages.removeCallbacksAndMessages(null);
                startTimerImages();
            }
        }, 5000);
    }

    @Override
    public void hide()
    {
        super.hide();

        // The null check covers hide being called before any show.
        if (_timerImages != null)
        {
            _timerImages.removeCallbacksAndMessages(null);
            _timerImages = null;
        }
    }

    @Override
    public void unload()
    {
        super.unload();

        for (ContentContainer childContainer : _bannerContainer.getChildren())
        {
            childContainer.removePropertyChangeListener(this);
        }

        updateImages();
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        ContentResource resourceBackground = _bannerContainer.getResourceBackground();

        setBackgroundColor(Color.TRANSPARENT);

        _viewContent.setBackgroundColor(Color.TRANSPARENT);

        CustomView.Rect contentFrame = _viewContent.getFrame();

        // Content height follows the background's aspect ratio: a 1200×600 px background at a
        // content width of 360 gives 180. With no background or a zero pixel height it stays 0.
        contentFrame.size.height = 0;

        if (resourceBackground != null && resourceBackground.getPixelHeight() != 0)
        {
            contentFrame.size.height = (int)((float)resourceBackground.getPixelHeight() * contentFrame.size.width / resourceBackground.getPixelWidth());
        }

        _viewContent.setFrame(contentFrame);

        // The background view is added first, so the two slide views draw above it; each view
        // fills the content bounds.
        _imageViewBackground = createImageView();

        _imageViewCurrent = createImageView();

        _imageViewNext = createImageView();

        CustomView.Rect frame = getFrame();

        // The template's own height grows to the bottom of the content view.
        frame.size.height = _viewContent.getFrame().bottom();

        setFrame(frame);
    }

    private ImageView createImageView()
    {
        ImageView imageView = new ImageView(getContext());

        _viewContent.addView(imageView);
        imageView.setLayoutParams(_viewContent.getBounds().toLayoutParams());

        return imageView;
    }

    /// BaseView Template

    @Override
    protected boolean previewBaseTemplateHasColoredBar()
    {
        return false;
    }
    @Override
    protected ContainerBase previewBaseTemplateContainerForSelection()
    {
        // The tag is the index set in showNextImage. A missing tag, a negative index or an index
        // past the child list yields no selection.
        Integer idxContainer = (Integer)_imageViewCurrent.getTag();

        if (idxContainer == null)
        {
            return null;
        }

        if (idxContainer < 0)
        {
            return null;
        }

        if (_bannerContainer.getChildren() != null && idxContainer < _bannerContainer.getChildren().size())
        {
            return (ContainerBase)(_bannerContainer.getChildren().get(idxContainer));
        }

        return null;
    }

    /// Property Change Listener

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        if (event.getSource() == _bannerContainer)
        {
            // A FileHash change on the banner itself reloads the background.
            if (event.getPropertyName().equals("FileHash"))
            {
                updateImages();
            }
        }
        else if (_bannerContainer.getChildren().contains(event.getSource()))
        {
            // A FileHash change on a child steps the index back one, so the next preload reads one
            // slot earlier, then refreshes.
            if (event.getPropertyName().equals("FileHash"))
            {
                _indexImage -= 1;

                updateImages();
            }
        }
    }
}
