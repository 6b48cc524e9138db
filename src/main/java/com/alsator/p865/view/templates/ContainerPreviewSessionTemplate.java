/*
 * Builds a session row with three parts. A left column holds the start date, start time and
 * duration; a coloured 40 dp circle holds the session icon, with a 1 dp line through its centre;
 * the title and subtitle sit to the right. Each left label is sized from a layout sample rather
 * than its real text, and the real text is set afterwards without re-measuring, so the circle and
 * text column sit at the same x in every row. updateLayout positions everything and sets the
 * heights, and it runs again when setDateHidden changes the flag after loadView. load and unload
 * only set and clear the icon bitmap.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ContainerPreviewSessionTemplate extends ContainerPreviewBaseTemplate {

    private ContainerSession _sessionContainer;

    /**
     * A day-and-month pattern, created per instance in initialize before loadView reads it.
     */
    private SimpleDateFormat _dateFormatDate;

    private TextView _labelDate;
    private TextView _labelStartsOn;
    private TextView _labelDuration;
    private TextView _labelTitle;
    private TextView _labelSubtitle;
    private CustomView _viewCircle;
    private CustomView _viewSeparator;
    private ImageView _viewImage;

    public ContainerPreviewSessionTemplate(ContainerBase containerBase, Context context) {
        super(containerBase, context);
    }
    @Override
    protected void initialize(Object containerValueObject)
    {
        super.initialize(containerValueObject);

        _sessionContainer = (ContainerSession)containerValueObject;

        _dateFormatDate = new SimpleDateFormat("dd.MM.", Locale.getDefault());
    }

    /**
     * Layout samples are cached in static fields, so they are computed once and shared by every
     * session template.
     */
    private static Date _dateDateLayout;
    private static Date _dateStartsOnLayout;

    /**
     * With getLayout, a fixed sample date is formatted instead of the session's start. Both paths
     * return null when the session has no start, in which case the label gets no text.
     */
    private String getTextDate(boolean getLayout)
    {
        if (_sessionContainer.getStartsOn() == null)
        {
            return null;
        }

        Date date = _sessionContainer.getStartsOn();

        if (getLayout == true)
        {
            if (_dateDateLayout == null)
            {
                Calendar calendar = Calendar.getInstance();
                // Any fixed date serves here, because only the formatted width matters for layout.
                calendar.set(2017, 12, 31, 0, 0);

                _dateDateLayout = calendar.getTime();
            }

            date = _dateDateLayout;
        }

        return _dateFormatDate.format(date);
    }
    private String getTextStartsOn(boolean getLayout)
    {
        if (_sessionContainer.getStartsOn() == null)
        {
            return null;
        }

        Date date = _sessionContainer.getStartsOn();

        if (getLayout == true)
        {
            // Finds the widest time string by formatting and measuring every minute of a day,
            // 1,440 in all, with the locale's time format. The strict comparison keeps the
            // earliest minute among equal widths.
            if (_dateStartsOnLayout == null)
            {
                int maxWidth = 0;
                Date maxWidthDate = null;

                TextView labelTemplate = createLabelWithText("", Styles.fontDefault(), Color.WHITE);

                Calendar calendar = Calendar.getInstance();

                for (int hour = 0; hour <= 23; hour++)
                {
                    for (int minute = 0; minute <= 59; minute++)
                    {
                        calendar.set(2017, 12, 31, hour, minute);

                        Date hourAndMinuteDate = calendar.getTime();

                        labelTemplate.setText(DateUtils.formatDateTime(getContext(), hourAndMinuteDate.getTime(), DateUtils.FORMAT_SHOW_TIME));

                        // The very large max width makes the measurement the natural one-line
                        // width.
                        CustomView.Size labelSize = customViewMeasureViewWithMaxWidth(labelTemplate, 9999999);

                        if (labelSize.width > maxWidth)
                        {
                            maxWidth = labelSize.width;
                            maxWidthDate = calendar.getTime();
                        }
                    }
                }

                _dateStartsOnLayout = maxWidthDate;

                // createLabelWithText added the scratch label to the content view, so it is
                // removed once measuring is done.
                _viewContent.removeView(labelTemplate);
            }

            date = _dateStartsOnLayout;
        }

        return DateUtils.formatDateTime(getContext(), date.getTime(), DateUtils.FORMAT_SHOW_TIME);
    }
    private String getTextDuration(boolean getLayout)
    {
        if (getLayout == true)
        {
            // This layout sample uses fixed numbers with the localised unit strings. It ignores
            // the session's times, so it works even without a start or end.
            return String.format("8 %s 55 %s", getContext().getString(R.string.DateDurationShortHour), getContext().getString(R.string.DateDurationShortMinute));
        }

        if (_sessionContainer.getStartsOn() == null || _sessionContainer.getEndsOn() == null)
        {
            return null;
        }

        String text = "";

        Calendar calendar = Calendar.getInstance();
        // The span in milliseconds goes into a UTC calendar, so HOUR_OF_DAY and MINUTE read its
        // hours and minutes without a time-zone shift. For example, 90 minutes gives 1 hour and 30
        // minutes joined by a space; exactly 2 hours omits the minutes, and 45 minutes omits the
        // hours. A span under a minute returns null.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(_sessionContainer.getEndsOn().getTime() - _sessionContainer.getStartsOn().getTime());

        if (calendar.get(Calendar.HOUR_OF_DAY) > 0)
        {
            text += String.format("%d %s", calendar.get(Calendar.HOUR_OF_DAY), getContext().getString(R.string.DateDurationShortHour));
        }

        if (calendar.get(Calendar.MINUTE) > 0)
        {
            if (calendar.get(Calendar.HOUR_OF_DAY) > 0)
            {
                text += " ";
            }

            text += String.format("%d %s", calendar.get(Calendar.MINUTE), getContext().getString(R.string.DateDurationShortMinute));
        }

        if (text.length() <= 0)
        {
            return null;
        }

        return text;
    }

    private void updateLayout()
    {
        int marginDefault = Styles.marginDefault();

        _labelDate.setVisibility(_isDateHidden == true ? View.GONE : View.VISIBLE);

        CustomView.Rect dateRect = CustomView.Rect.fromLayoutParams(_labelDate.getLayoutParams());
        dateRect.origin = new CustomView.Point(marginDefault, Styles.marginDefault());
        _labelDate.setLayoutParams(dateRect.toLayoutParams());

        CustomView.Rect startsOnRect = CustomView.Rect.fromLayoutParams(_labelStartsOn.getLayoutParams());
        // When the date is hidden (GONE), the start time moves up to take the date's top position.
        startsOnRect.origin = new CustomView.Point(marginDefault, _labelDate.getVisibility() != View.VISIBLE ? dateRect.top() : dateRect.bottom());
        _labelStartsOn.setLayoutParams(startsOnRect.toLayoutParams());

        CustomView.Rect durationRect = CustomView.Rect.fromLayoutParams(_labelDuration.getLayoutParams());
        durationRect.origin = new CustomView.Point(marginDefault, startsOnRect.bottom());
        _labelDuration.setLayoutParams(durationRect.toLayoutParams());

        // The circle's x is the right edge of the widest visible left label plus a margin. Because
        // those label sizes come from layout samples, the value is the same in every row.
        int viewCircleOffset = _labelDate.getVisibility() == View.VISIBLE ? dateRect.right() : 0;

        viewCircleOffset = Math.max(viewCircleOffset, startsOnRect.right());
        viewCircleOffset = Math.max(viewCircleOffset, durationRect.right());
        viewCircleOffset += Styles.marginDefault();

        _viewCircle.setFrame(_viewCircle.getBounds().offset(viewCircleOffset, Styles.marginDefault()));

        int labelsOffset = _viewCircle.getFrame().right() + Styles.marginDefault();

        // Title and subtitle run from one margin right of the circle to one margin inside the
        // content's right edge. Their heights are measured at that width so the text can wrap.
        CustomView.Rect titleRect = new CustomView.Rect(labelsOffset, Styles.marginDefault(), _viewContent.getBounds().width() - labelsOffset - Styles.marginDefault(), 0);
        titleRect.size.height = customViewMeasureViewWithMaxWidth(_labelTitle, titleRect.width()).height;
        _labelTitle.setLayoutParams(titleRect.toLayoutParams());

        CustomView.Rect subtitleRect = new CustomView.Rect(labelsOffset, titleRect.bottom(), _viewContent.getBounds().width() - labelsOffset - Styles.marginDefault(), 0);
        subtitleRect.size.height = customViewMeasureViewWithMaxWidth(_labelSubtitle, subtitleRect.width()).height;
        _labelSubtitle.setLayoutParams(subtitleRect.toLayoutParams());

        CustomView.Rect rect = _viewContent.getFrame();

        // Content height is the lowest bottom among the left column, the circle and the subtitle,
        // plus a bottom margin.
        rect.size.height = Math.max(durationRect.bottom(), _viewCircle.getFrame().bottom());
        rect.size.height = Math.max(rect.height(), subtitleRect.bottom());

        rect.size.height += Styles.marginDefault();

        _viewContent.setFrame(rect);

        // The separator is centred horizontally on the circle and spans the full content height,
        // so it can only be set once that height is known.
        _viewSeparator.setFrame(new CustomView.Rect(_viewCircle.getFrame().left() + _viewCircle.getFrame().width() / 2, 0, _viewSeparator.getFrame().width(), _viewContent.getBounds().height()));

        rect = getFrame();

        // The outer frame ends at the content's bottom.
        rect.size.height = _viewContent.getFrame().bottom();

        setFrame(rect);
    }

    /// View Cycle

    @Override
    public void load()
    {
        super.load();

        if (_sessionContainer.getFilePathIcon() != null)
        {
            // The icon is decoded scaled to the image view's layout size. That view is created in
            // loadView, so load must follow loadView.
            _viewImage.setImageBitmap(Styles.getBitmapFromFile(_sessionContainer.getFilePathIcon(), CustomView.Rect.fromLayoutParams(_viewImage.getLayoutParams()).size));
        }
    }
    @Override
    public void unload()
    {
        super.unload();

        // Drops the icon bitmap by showing a transparent placeholder.
        _viewImage.setImageResource(android.R.color.transparent);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // Each left label is created and sized with its layout sample and then given its real
        // text; its frame keeps the sample size.
        _labelDate = createLabelWithText(getTextDate(true), Styles.fontDefault(), Styles.color2());
        _labelDate.setText(getTextDate(false));

        _labelStartsOn = createLabelWithText(getTextStartsOn(true), Styles.fontDefault(), Styles.colorTextDefault());
        _labelStartsOn.setText(getTextStartsOn(false));

        _labelDuration = createLabelWithText(getTextDuration(true), Styles.fontDefault(), Styles.color2());
        _labelDuration.setText(getTextDuration(false));

        _labelTitle = createLabelWithText(_sessionContainer.getTitle(), Styles.fontMedium(), Styles.colorTextDefault());

        _labelSubtitle = createLabelWithText(_sessionContainer.getPreviewSubtitle(), Styles.fontDefault(), Styles.color2());

        // The separator is added before the circle so the circle draws over the line; updateLayout
        // sets the separator's height.
        _viewSeparator = new CustomView(getContext());
        _viewContent.addView(_viewSeparator);
        _viewSeparator.setFrame(new CustomView.Rect(0, 0, Styles.ConvertDPToPX(1), 0));
        _viewSeparator.setBackgroundColor(Styles.colorGray());

        _viewCircle = new CustomView(getContext());
        _viewContent.addView(_viewCircle);
        _viewCircle.setFrame(new CustomView.Rect(0, 0, Styles.ConvertDPToPX(40), Styles.ConvertDPToPX(40)));

        GradientDrawable circleShape = new GradientDrawable();
        // A corner radius of half the 40 dp side turns the square into a circle.
        circleShape.setCornerRadius(_viewCircle.getBounds().width() / 2);
        circleShape.setColor(Styles.color2());
        circleShape.setStroke(0, 0);
        _viewCircle.setBackgroundDrawable(circleShape);

        _viewImage = new ImageView(getContext());
        _viewCircle.addView(_viewImage);
        // The icon is inset 5 dp on every side within the circle, centred, and only scaled down to
        // fit.
        _viewImage.setLayoutParams(_viewCircle.getBounds().inset(new CustomView.Size(Styles.ConvertDPToPX(5), Styles.ConvertDPToPX(5))).toLayoutParams());
        _viewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        updateLayout();
    }

    /**
     * Adds the label to the content view and sizes it to its text's natural one-line size at
     * origin 0,0; callers position it later.
     */
    private TextView createLabelWithText(String text, Typeface font, int color)
    {
        TextView label = new TextView(getContext());

        _viewContent.addView(label);

        label.setTextColor(color);
        label.setTypeface(font);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        label.setText(text);

        CustomView.Rect frame = new CustomView.Rect();

        frame.size = customViewMeasureViewWithMaxWidth(label, 9999999);

        label.setLayoutParams(frame.toLayoutParams());

        return label;
    }

    /// Date

    private boolean _isDateHidden;

    /**
     * Before loadView the label does not exist, so the flag is only stored and takes effect when
     * loadView calls updateLayout. After loadView, the layout is redone at once.
     */
    public void setDateHidden(boolean isDateHidden)
    {
        _isDateHidden = isDateHidden;

        if (_labelDate != null)
        {
            updateLayout();
        }
    }

    /// BaseView Template

    @Override
    protected boolean previewBaseTemplateHasColoredBar()
    {
        return false;
    }
}
