/*
 * Renders a message preview: an optional photo sized to the resource's aspect ratio with a loading
 * spinner over it, an optional HTML text label, and a right-aligned relative date, stacked top to
 * bottom. loadView builds and positions these once. updateState rewrites the date text on load and
 * show. showPhoto decodes the photo on show and again whenever the container's loading flag
 * changes, and hide swaps the photo for a transparent placeholder. The current user's own messages
 * are shifted right by the width taken off the preview.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import ftcore.valueObjects.FTResponseResource;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Date;
import java.util.Locale;

public class ContainerPreviewMessageTemplate extends ContainerPreviewBaseTemplate {

    /**
     * Set by the cast in initialize.
     */
    private ContainerMessage _messageContainer;
    private ImageView _imageViewResource;
    /**
     * Created only together with the photo view; both stay null unless the message has a resource
     * with a positive pixel height.
     */
    private CustomActivityIndicatorView _imageViewResourceLoadingIndicator;

    /**
     * Stays null unless the message has a positive visibleFrom.
     */
    private TextView _labelDate;

    public ContainerPreviewMessageTemplate(ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }
    @Override
    protected void initialize(Object containerValueObject)
    {
        super.initialize(containerValueObject);
        _messageContainer = (ContainerMessage)containerValueObject;
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        if (_labelDate != null)
        {
            // Seconds since the message became visible, with visibleFrom in whole epoch seconds.
            // For example, 900 s picks the minutes text with 15, and 7300 s gives 2 hours.
            // Anything from 3600 to 7199 s uses the one-hour string, and a day or more shows the
            // absolute date and time.
            int interval = (int)(new Date().getTime() / 1000) - _messageContainer.getMessage().getVisibleFrom();

            String text = null;

            if (interval < 60 * 5)
            {
                text = getContext().getResources().getString(R.string.TimelineDateNow);
            }
            else if (interval < 60 * 60)
            {
                text = String.format(Locale.getDefault(), getContext().getResources().getString(R.string.TimelineDateMinutes), interval / 60);
            }
            else if (interval < 60 * 60 * 24)
            {
                int hours = interval / (60 * 60);

                text = hours == 1 ? getContext().getResources().getString(R.string.TimelineDateHoursOne) : String.format(Locale.getDefault(), getContext().getResources().getString(R.string.TimelineDateHours), hours);
            }
            else
            {
                // The seconds are widened to long before multiplying by 1000, so the millisecond
                // value does not overflow int.
                text = DateUtils.formatDateTime(getContext(), ((long)_messageContainer.getMessage().getVisibleFrom() * 1000), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
            }

            _labelDate.setText(text);
        }
    }

    /// UI

    protected void showPhoto()
    {
        if (_imageViewResource != null)
        {
            Bitmap bitmap = null;

            FTResponseResource resource = _messageContainer.getMessage().getResource();

            // The resource hash is used as a local file path; a missing file leaves the bitmap
            // null.
            if (resource != null && resource.getHash() != null)
            {
                File imageFilePath = new File(resource.getHash());

                if (imageFilePath.exists())
                {
                    bitmap = Styles.getBitmapFromFile(imageFilePath, CustomView.Rect.fromLayoutParams(_imageViewResource.getLayoutParams()).size);
                }
            }

            if (bitmap != null)
            {
                _imageViewResource.setImageBitmap(bitmap);
            }
            else
            {
                // Without a decoded bitmap the view shows a transparent placeholder. The spinner
                // runs only while there is still no bitmap and the container reports that it is
                // loading.
                _imageViewResource.setImageResource(android.R.color.transparent);
            }

            _imageViewResourceLoadingIndicator.setIsAnimating(bitmap == null && _messageContainer.getIsLoading());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        // The image shows once its download has ended.
        if (event.getSource() == _messageContainer && ContainerBase.PropertyIsLoading.equals(event.getPropertyName()))
            showPhoto();
    }

    /// View Cycle

    @Override
    public void load()
    {
        super.load();

        // load refreshes only the date; the photo is decoded in show.
        updateState();
    }
    @Override
    public void show()
    {
        super.show();

        showPhoto();

        updateState();
    }
    @Override
    public void hide()
    {
        super.hide();

        // Dropping the bitmap while hidden means the decoded image is not held off screen; show
        // decodes it again.
        if (_imageViewResource != null)
        {
            _imageViewResource.setImageResource(android.R.color.transparent);
        }
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // Narrows the preview by four default margins of its current width, and the content then
        // fills the new bounds.
        setFrame(new CustomView.Rect(0, 0, getBounds().width() - Styles.marginDefault() * 4, getFrame().height()));

        _viewContent.setFrame(getBounds());

        setBackgroundColor(Styles.colorBackgroundWindow());

        int offsetY = 0;

        if (_messageContainer.getMessage().getResource() != null && _messageContainer.getMessage().getResource().getPixelHeight() > 0)
        {
            FTResponseResource resource = _messageContainer.getMessage().getResource();

            int width = _viewContent.getBounds().width();
            // The photo keeps the resource's aspect ratio at full content width: an 800×600
            // resource at width 320 gives a height of 240.
            int height = (int)((float)width / resource.getPixelWidth() * resource.getPixelHeight());

            _imageViewResource = new ImageView(getContext());

            _viewContent.addView(_imageViewResource);

            CustomView.Rect imageViewResourceRect = new CustomView.Rect(0, 0, width, height);

            _imageViewResource.setLayoutParams(imageViewResourceRect.toLayoutParams());

            _imageViewResourceLoadingIndicator = new CustomActivityIndicatorView(getContext());

            _viewContent.addView(_imageViewResourceLoadingIndicator);
            _imageViewResourceLoadingIndicator.setStyle(2);
            // Centres the spinner on the photo area.
            _imageViewResourceLoadingIndicator.setCenter(new CustomView.Point(imageViewResourceRect.origin.x + imageViewResourceRect.size.width / 2, imageViewResourceRect.origin.y + imageViewResourceRect.size.height / 2));

            // offsetY tracks the bottom of the last placed element, and each following element
            // starts from it.
            offsetY = imageViewResourceRect.bottom();
        }

        String text = _messageContainer.getMessage().getText();

        if (text != null && text.length() > 0)
        {
            TextView labelText = baseTemplateCreateLabelHTML(_viewContent, _messageContainer.getMessage().getText());

            CustomView.Rect labelTextFrame = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams());

            // The text sits one margin below the photo, or one margin from the top when there is
            // no photo.
            labelTextFrame.origin.y = offsetY + Styles.marginDefault();

            labelText.setLayoutParams(labelTextFrame.toLayoutParams());

            offsetY = labelTextFrame.bottom();
        }

        /// Date

        if (_messageContainer.getMessage().getVisibleFrom() > 0)
        {
            _labelDate = new TextView(getContext());
            _viewContent.addView(_labelDate);

            _labelDate.setSingleLine();
            _labelDate.setTextColor(Styles.colorTextAlternative1());
            _labelDate.setTypeface(Styles.fontDefault());
            _labelDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            _labelDate.setGravity(Gravity.RIGHT);
            // This placeholder is used only to measure the single-line height; updateState
            // replaces it.
            _labelDate.setText("MEASURE");

            // Starts one margin in and spans the content width less two margins; right gravity
            // pushes the date to that right edge.
            CustomView.Rect labelDateFrame = new CustomView.Rect(Styles.marginDefault(), offsetY, _viewContent.getBounds().width() - Styles.marginDefault() * 2, 0);
            labelDateFrame.size.height = customViewMeasureViewWithMaxWidth(_labelDate, labelDateFrame.width()).height;
            _labelDate.setLayoutParams(labelDateFrame.toLayoutParams());

            offsetY = labelDateFrame.bottom();
        }

        // Adds a trailing margin under the last element; the content height is this running
        // offset.
        offsetY += Styles.marginDefault();

        CustomView.Rect frame = _viewContent.getFrame();

        frame.size.height = offsetY;

        _viewContent.setFrame(frame);

        // The outer frame also makes room below the content for the social bar when it is visible.
        if (_barSocial != null && _barSocial.getVisibility() == View.VISIBLE)
        {
            offsetY += _barSocial.getFrame().size.height;
        }

        CustomView.Rect rect = getFrame();

        // For the current user's own messages, the x origin moves by the same four margins removed
        // from the width, placing the preview against the right side; other messages stay at 0.
        rect.origin.x = _messageContainer.getMessage().getUserId() == Model.getInstance().getUser().getUserId() ? Styles.marginDefault() * 4 : 0;

        rect.size.height = offsetY;

        setFrame(rect);
    }
}
