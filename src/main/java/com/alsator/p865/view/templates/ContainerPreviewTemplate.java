/*
 * Lays the preview out once in loadView, top to bottom, with positionY as the next free top; each
 * step adds its views to the content view and advances positionY. The content view and then the
 * template's own frame are sized to the final positionY. The agreement check box is the only
 * control added here. Its clicks reach buttonClicked through the base's click listener, which
 * toggles the box and writes the choice to the container. The container's change event then sets
 * the box from the container's value.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerAgreement;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerProject;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.view.controls.CustomCheckbox;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;

/**
 * The preview of any container without a preview of its own: the preview image across the full
 * width, or else the icon left of the title and subtitle (a project's name and location); below
 * them a text's text and an agreement's check box. Texts and agreements are shown whole, so they are not selectable.
 */
public class ContainerPreviewTemplate extends ContainerPreviewBaseTemplate
{
    /**
     * Created only for a ContainerAgreement and null otherwise, so the sender comparison in
     * buttonClicked matches nothing for other containers.
     */
    private CustomCheckbox _checkboxAgreement;

    public ContainerPreviewTemplate(ContainerBase container, Context context)
    {
        super(container, context);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // The content view's width comes from the base layout, and every row here is measured
        // against it.
        int width = _viewContent.getBounds().width();
        int left = Styles.marginDefault();
        int positionY = Styles.marginDefault();
        // bottom records the lowest edge of the image or icon plus a margin, so the text below can
        // be pushed past it.
        int bottom = positionY;

        Bitmap bitmapPreview = Styles.getBitmapFromFile(_container.getFilePathPreviewImage(), new CustomView.Size(width, width));

        if (bitmapPreview != null)
        {
            // Keeps the bitmap's aspect ratio at full width: a 400×300 bitmap at width 1080 gets
            // height 1080 * 300 / 400 = 810.
            CustomView.Rect frame = new CustomView.Rect(0, 0, width, width * bitmapPreview.getHeight() / bitmapPreview.getWidth());
            createImageView(bitmapPreview, frame);

            positionY = frame.bottom() + Styles.marginDefault();
            bottom = positionY;
        }
        else
        {
            int size = Styles.ConvertDPToPX(40);
            Bitmap bitmapIcon = Styles.getBitmapFromFile(_container.getFilePathIcon(), new CustomView.Size(size, size));

            if (bitmapIcon != null)
            {
                CustomView.Rect frame = new CustomView.Rect(Styles.marginDefault(), positionY, size, size);
                createImageView(bitmapIcon, frame);

                // Title and subtitle go right of the icon.
                left = frame.right() + Styles.marginDefault();
                // positionY stays at the icon's top so the title lines up with it, while bottom
                // marks where the icon ends.
                bottom = frame.bottom() + Styles.marginDefault();
            }
        }

        String title = _container.getTitle();
        String subtitle = _container.getPreviewSubtitle();

        // A project (the wizard's project list) has no title; it shows its name and location.
        if (_container instanceof ContainerProject)
        {
            title = ((ContainerProject)_container).getName();
            subtitle = ((ContainerProject)_container).getLocation();
        }

        positionY = createLabel(title, Styles.fontMedium(), Styles.colorTextDefault(), left, positionY, width);
        positionY = createLabel(subtitle, Styles.fontDefault(), Styles.color2(), left, positionY, width);
        // For example, an icon 40 px high at top 16 with margin 16 gives bottom 72; a single title
        // ending at 50 returns 66, which is raised to 72.
        positionY = Math.max(positionY, bottom);

        if (_container instanceof ContainerText && ((ContainerText)_container).getText() != null)
        {
            TextView labelText = baseTemplateCreateLabelHTML(_viewContent, ((ContainerText)_container).getText());
            // The HTML label is created at y 0 with the margin inset, so it is shifted down to the
            // current position.
            CustomView.Rect frame = CustomView.Rect.fromLayoutParams(labelText.getLayoutParams()).offset(0, positionY);
            labelText.setLayoutParams(frame.toLayoutParams());

            positionY = frame.bottom() + Styles.marginDefault();
        }

        if (_container instanceof ContainerAgreement)
        {
            _checkboxAgreement = new CustomCheckbox(getContext());
            _viewContent.addView(_checkboxAgreement);
            _checkboxAgreement.setText(getContext().getString(R.string.PreviewAgreementAgree));
            // The height starts at 0 and sizeToFit below then sets it from the text.
            _checkboxAgreement.setFrame(new CustomView.Rect(Styles.marginDefault(), positionY, width - Styles.marginDefault() * 2, 0));
            _checkboxAgreement.sizeToFit();
            // The box starts from the container's stored choice.
            _checkboxAgreement.setSelected(((ContainerAgreement)_container).getHasAgreed());
            _checkboxAgreement.setOnClickListener(this);

            positionY = _checkboxAgreement.getFrame().bottom() + Styles.marginDefault();
        }

        CustomView.Rect frameContent = _viewContent.getFrame();
        // The content becomes exactly as high as the laid-out rows, including the last margin.
        frameContent.size.height = positionY;
        _viewContent.setFrame(frameContent);

        CustomView.Rect frame = getFrame();
        frame.size.height = _viewContent.getFrame().bottom();
        // The base setFrame lays the bars and scroll view out again when the size changes, so the
        // scroll view takes the new height less any bars.
        setFrame(frame);
    }

    private void createImageView(Bitmap bitmap, CustomView.Rect frame)
    {
        ImageView imageView = new ImageView(getContext());
        _viewContent.addView(imageView);
        imageView.setLayoutParams(frame.toLayoutParams());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Adds a label for a non-empty text from left to the right margin at the top and returns the
     * top for what follows.
     */
    private int createLabel(String text, Typeface font, int color, int left, int top, int width)
    {
        // Null or empty text adds no label and no margin, and the top is returned unchanged.
        if (text == null || text.length() == 0)
            return top;

        TextView label = new TextView(getContext());
        _viewContent.addView(label);
        label.setTextColor(color);
        label.setTypeface(font);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        label.setText(text);

        // The label ends one margin before the right edge, whatever its left is.
        CustomView.Rect frame = new CustomView.Rect(left, top, width - left - Styles.marginDefault(), 0);
        frame.size.height = customViewMeasureViewWithMaxWidth(label, frame.width()).height;
        label.setLayoutParams(frame.toLayoutParams());

        return frame.bottom() + Styles.marginDefault();
    }

    @Override
    protected boolean previewBaseTemplateCanSelect()
    {
        // Texts and agreements are shown whole, so their preview is not selectable.
        return (_container instanceof ContainerText || _container instanceof ContainerAgreement) == false;
    }

    @Override
    protected void buttonClicked(View sender)
    {
        // The base handles the bar buttons first; the check box matches none of its senders, so no
        // command runs for it there.
        super.buttonClicked(sender);

        if (sender == _checkboxAgreement)
        {
            // The box toggles itself first, and then its new state is written to the agreement.
            _checkboxAgreement.setSelected(_checkboxAgreement.isSelected() == false);
            ((ContainerAgreement)_container).setHasAgreed(_checkboxAgreement.isSelected());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        // Keeps the box in step when the agreement's choice changes from anywhere, including the
        // write in buttonClicked.
        if (event.getSource() == _container && ContainerAgreement.PropertyHasAgreed.equals(event.getPropertyName()))
            _checkboxAgreement.setSelected(((ContainerAgreement)_container).getHasAgreed());
    }
}
