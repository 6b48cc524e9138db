/*
 * Builds a header for a list of sessions: an optional section picker button above a horizontal row
 * of round buttons, one for each calendar day that has a visible session. initialize groups the
 * sessions by their start day into a sorted list of days and a day-to-sessions map. loadView then
 * creates one button per day, tagged with that day's index. The constructor selects the first day
 * from today on. updateState repaints the selection, and updateLayout hides days without sessions
 * in the chosen section and centres the rest. Day clicks and section choices from a picker dialog,
 * run through an ICommand, notify the Listener. getSessionsVisible returns the sessions for the
 * current day and section.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.commands.ICommand;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.DialogPickerList;
import com.alsator.p865.valueObjects.DialogPickerListItem;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SessionsHeader extends CustomView implements View.OnClickListener, PropertyChangeListener {

    /**
     * Called whenever the selected day or the selected section changes, so the owner can fetch
     * getSessionsVisible again.
     */
    public interface Listener {
        void sessionHeaderVisibleSessionsChanged(SessionsHeader sender);
    }

    // region properties
    private Listener _listener;

    /**
     * Text of the section button and of the first picker entry when no section is chosen.
     */
    private String _sectionsAllTitle;
    private List<String> _sections;
    /**
     * Null means all sections; otherwise sessions are matched to it ignoring case.
     */
    private String _selectedSection;

    /**
     * Every ContainerSession from the input, including hidden ones and ones without a start, kept
     * in input order.
     */
    private ArrayList<ContainerSession> _sessions;
    /**
     * Distinct start days truncated to midnight, sorted ascending; an index into this list is also
     * the tag and list position of the matching day button.
     */
    private ArrayList<Date> _dates;
    private HashMap<Date, ArrayList<ContainerSession>> _indexDateSessions;

    /**
     * Index into _dates and _buttonsDates, or -1 when there are no days.
     */
    private int _selectedDayIndex;

    private ICommand _commandDialog;

    private CustomButton _buttonSections;
    private ArrayList<CustomView> _buttonsDates;

    private HorizontalScrollView _viewScroll;
    private CustomView _viewScrollContent;
    // endregion

    // region constructor
    public SessionsHeader (Context context)
    {
        super(context);
    }

    public SessionsHeader (Object sessionList, String sectionsAllTitle, List<String> sections, ICommand commandDialog, Context context)
    {
        super(context, new Object[]{sessionList, sectionsAllTitle, sections, commandDialog});

        // _dates is read just below, so it must already have been filled by initialize during the
        // superclass constructor.
        _selectedDayIndex = -1;

        // select the first day that is today or later
        if (_dates.size() > 0)
        {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            // Truncates now to midnight, in the same way session days are truncated, so that a day
            // is compared with a day.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            Date currentDay = today.getTime();
            for (int i = 0; i < _dates.size(); i++) {
                // _dates is sorted, so the first match is the earliest day from today on.
                if (_dates.get(i).compareTo(currentDay) >= 0) {
                    _selectedDayIndex = i;
                    break;
                }

            }

            // When every day is in the past, the last day is selected instead.
            if (_selectedDayIndex == -1)
                _selectedDayIndex = _dates.size() - 1;
        }

        // Paints the selection on the buttons loadView has already created.
        updateState();
    }
    // endregion

    // region initialize

    protected void initialize (Object parameter)
    {
        super.initialize(parameter);

        // Expects the array built by the second constructor: session list, all-sections title,
        // section names, dialog command.
        Object[] parameters = (Object[]) parameter; 
        Object rawSessionList = parameters[0]; 

        this._sectionsAllTitle = (String) parameters[1];
        this._sections = (List<String>) parameters[2];

        this._commandDialog = (ICommand) parameters [3];

        // sort & parse session data
        this._sessions = new ArrayList<ContainerSession>();
        this._dates = new ArrayList<Date>();
        this._indexDateSessions = new HashMap<Date, ArrayList<ContainerSession>>();
        this._buttonsDates = new ArrayList<CustomView>();

        // If the session list is not a List, all collections stay empty and no day buttons are
        // built.
        if (rawSessionList instanceof List)
        {
            for (Object rawValue : (List<Object>) rawSessionList)
            {
                if (!(rawValue instanceof ContainerSession))
                    continue;

                ContainerSession currentSession = (ContainerSession) rawValue;
                // Added before the hidden and start-date checks, but only sessions that reach a
                // day list can pass getSessionsVisible.
                this._sessions.add(currentSession);

                if (currentSession.getStartsOn() == null || currentSession.getIsHidden())
                    continue;

                // retrieve day entry
                Calendar currentDateCalendar = Calendar.getInstance();
                currentDateCalendar.setTime(currentSession.getStartsOn());
                currentDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                currentDateCalendar.set(Calendar.MINUTE, 0);
                currentDateCalendar.set(Calendar.SECOND, 0);
                currentDateCalendar.set(Calendar.MILLISECOND, 0);
                Date currentDate = currentDateCalendar.getTime();

                if (!_dates.contains(currentDate)) {
                    _dates.add(currentDate);
                    _indexDateSessions.put (currentDate, new ArrayList<ContainerSession>());
                }

                ArrayList<ContainerSession> sessionsOnDay = _indexDateSessions.get(currentDate);
                sessionsOnDay.add(currentSession);
            }

            // Sorting happens after grouping; the map is keyed by Date, so reordering the list
            // does not disturb it.
            Collections.sort(_dates, new Comparator<Date>() {
                @Override
                public int compare(Date t0, Date t1) {
                    return t0.compareTo (t1);
                }
            });

        }
    }

    // endregion

    // region private helpers

    private void updateState ()
    {
        // The section button exists only when sections were given.
        if (_buttonSections != null)
            _buttonSections.setText(_selectedSection == null ? _sectionsAllTitle : _selectedSection);

        for (int i=0; i < _buttonsDates.size(); i++)
        {
            // update state on day buttons
            CustomView currentView = _buttonsDates.get(i);
            GradientDrawable shape = new GradientDrawable();
            // The radius is half the width, and day buttons are square, so the background is a
            // circle.
            shape.setCornerRadius(currentView.getBounds().width() / 2);
            // Only the selected day gets a white fill; the others are transparent.
            shape.setColor (i == this._selectedDayIndex ?  Styles.colorWhite() : Color.TRANSPARENT);
            shape.setStroke(0, 0);
            currentView.setBackgroundDrawable(shape);
        }
    }

    private void buttonClicked (View sender)
    {
        // =========================
        // button sections
        if (sender == _buttonSections)
        {
            // prepare list
            ArrayList<DialogPickerListItem> itemList = new ArrayList<DialogPickerListItem>();
            // The first entry carries a null value, so picking it resets the filter to all
            // sections.
            itemList.add (new DialogPickerListItem (_sectionsAllTitle, null));

            if (_sections != null)
            {
            for (String section: _sections)
                itemList.add (new DialogPickerListItem (section, section));
            }

            // create dialog
            DialogPickerList dialogInfo = new DialogPickerList (itemList, null);
            // The dialog runs only when a command exists and accepts it; its result comes back to
            // this view through propertyChange.
            if (_commandDialog != null && _commandDialog.canExecute(dialogInfo))
            {
                dialogInfo.setContext (sender);
                dialogInfo.setListener(this);
                _commandDialog.execute(dialogInfo);
            }
        }

        // =========================
        // button dates
        if (_buttonsDates.contains(sender))
        {
            // The tag is the day's index, set in loadView.
            int newDayIndex = (int) sender.getTag();
            // Clicking the already selected day does nothing and sends no notification.
            if (newDayIndex != _selectedDayIndex)
            {
                _selectedDayIndex = newDayIndex;
                updateState();

                // notify listener
                if (_listener != null)
                    _listener.sessionHeaderVisibleSessionsChanged (this);
            }
        }
    }

    private void updateLayout() {
        // Returns early during loadView, whose setFrame call comes before the scroll view is
        // created; later size changes do the full layout.
        if (_viewScroll == null)
            return;

        // update button position
        if (_buttonSections != null)
        {
            Rect frame = _buttonSections.getFrame();
            frame.origin.x = Styles.marginDefault();
            // The section button spans the full width minus one default margin on each side.
            frame.size.width = getBounds().width() - frame.origin.x * 2;
            _buttonSections.setFrame(frame);
        }

        // adjust scroll view geometry
        Rect scrollFrame = Rect.fromLayoutParams(_viewScroll.getLayoutParams());
        scrollFrame.size.width = getBounds().width();
        _viewScroll.setLayoutParams(scrollFrame.toLayoutParams());
        _viewScrollContent.setFrame(new Rect(new CustomView.Point(0, 0), scrollFrame.size));

        // get visible day buttons
        ArrayList<CustomView> visibleButtons = new ArrayList<CustomView>();
        for (CustomView viewButton : this._buttonsDates) {
            // With a section chosen, a day button is kept only if at least one session that day
            // has that section, ignoring case as the session list does.
            if (_selectedSection != null) {
                Date sessionDate = this._dates.get((int) viewButton.getTag());
                ArrayList<ContainerSession> sessionsOnDay = this._indexDateSessions.get(sessionDate);

                boolean containerSectionFound = false;
                for (ContainerSession session : sessionsOnDay) {
                    if (_selectedSection.equalsIgnoreCase(session.getSection())) {
                        containerSectionFound = true;
                        break;
                    }
                }
                if (!containerSectionFound)
                    continue;
            }
            visibleButtons.add(viewButton);
        }

        // calculate content width
        int currentX =  Styles.marginDefault();
        int contentWidth = 0;
        // n buttons with a margin before each and one after the last; for example, margin 10 and
        // three buttons 40 wide give 4·10 + 3·40 = 160. All day buttons share one size, so the
        // first button's width stands for all.
        if (visibleButtons.size() > 0)
            contentWidth = ((visibleButtons.size () + 1) * currentX) + (visibleButtons.size() * visibleButtons.get (0).getFrame ().width ());

        // change alignment
        if (_viewScroll.getLayoutParams().width > contentWidth)
            currentX = (_viewScroll.getLayoutParams().width - (contentWidth - Styles.marginDefault ()*2)) / 2;

        // update layout
        for (int i=0; i < _buttonsDates.size (); i++)
        {
            CustomView viewButton = _buttonsDates.get (i);
            // Buttons filtered out are set to GONE and keep their old position.
            viewButton.setVisibility(visibleButtons.contains(viewButton) ? View.VISIBLE : View.GONE);
            if (viewButton.getVisibility() == View.VISIBLE)
            {
                viewButton.setCenter (new Point (currentX + viewButton.getFrame ().width() / 2, _viewScrollContent.getBounds ().height() / 2));
                // Moves one margin past this button; after the loop currentX is the right edge of
                // the last visible button plus one margin.
                currentX = viewButton.getFrame().right() + Styles.marginDefault();
            }
        }

        // update scroll view content width
        Rect contentFrame = _viewScrollContent.getBounds();
        // The scroll content gets exactly that width, so scrolling stops just after the last
        // visible day.
        contentFrame.size.width = currentX;
        _viewScrollContent.setFrame (contentFrame);

        // adjust selected day, if it is not visible
        if (_selectedDayIndex >= 0 && _selectedDayIndex < _buttonsDates.size() &&  _buttonsDates.get(_selectedDayIndex).getVisibility() != View.VISIBLE)
        {
            for (int i=0; i < _buttonsDates.size(); i++)
            {
                if (_buttonsDates.get (i).getVisibility() == View.VISIBLE)
                {
                    this._selectedDayIndex = i;
                    updateState();
                    break;
                }
            }
        }

    }

    // endregion

    // region UI override
    @Override
    protected void loadView () {
        super.loadView();

        // =========================
        // create section button 
        if (this._sections != null && this._sections.size () > 0)
        {
            _buttonSections = new CustomButton(getContext());
            addView(_buttonSections);
            _buttonSections.setFrame(new Rect(0, Styles.marginDefault(), 0, Styles.heightDefault1()));
            _buttonSections.setOnClickListener(this);
        }

        // =========================
        // adjust frame
        setFrame(new Rect(0, 0, 0, (_buttonSections != null ? _buttonSections.getFrame().height() + Styles.marginDefault() * 2 : 0) + Styles.ConvertDPToPX(50)));
        this.setBackgroundColor(Styles.colorGray());

        // =========================
        // create scroll view
        _viewScroll = new HorizontalScrollView(getContext());
        this.addView(_viewScroll);

        // set frame
        Rect scrollFrame = new Rect(0, _buttonSections != null ? _buttonSections.getFrame().bottom() + Styles.marginDefault() : 0, 0, 0);
        // The scroll view fills the rest of the height below the section button.
        scrollFrame.size.height = getBounds().height() - scrollFrame.top();
        _viewScroll.setLayoutParams(scrollFrame.toLayoutParams());

        _viewScrollContent = new CustomView(getContext());
        _viewScroll.addView(_viewScrollContent);

        // =========================
        // create day buttons
        for (int i=0; i < this._dates.size(); i++)
        {
            Date currentDate = this._dates.get (i);

            // init button
            CustomView button= new CustomView(getContext());
            _viewScrollContent.addView(button);
            _buttonsDates.add (button);
            // Square buttons with a side 10dp less than the row height, starting 5dp from the top;
            // updateLayout later re-centres them vertically.
            button.setFrame(new Rect(0, Styles.ConvertDPToPX(5), _viewScroll.getLayoutParams().height - Styles.ConvertDPToPX(10), _viewScroll.getLayoutParams().height - Styles.ConvertDPToPX(10)));
            // The index tag links the button to _dates and _indexDateSessions.
            button.setTag(i);
            button.setOnClickListener (this);

            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);

            // prepare date info
            String dayOfWeek = null;
            // Maps Calendar's day-of-week constant to a localised day name.
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    dayOfWeek = getContext().getString(R.string.DayMonday);
                    break;

                case Calendar.TUESDAY:
                    dayOfWeek = getContext().getString(R.string.DayTuesday);
                    break;

                case Calendar.WEDNESDAY:
                    dayOfWeek = getContext().getString(R.string.DayWednesday);
                    break;

                case Calendar.THURSDAY:
                    dayOfWeek = getContext().getString(R.string.DayThursday);
                    break;

                case Calendar.FRIDAY:
                    dayOfWeek = getContext().getString(R.string.DayFriday);
                    break;

                case Calendar.SATURDAY:
                    dayOfWeek = getContext().getString(R.string.DaySaturday);
                    break;

                case Calendar.SUNDAY:
                    dayOfWeek = getContext().getString(R.string.DaySunday);
                    break;
            }

            // create elements
            TextView labelDay = createLabelWithParent(button, dayOfWeek, Styles.fontMedium(), Styles.ConvertSPToPX(12), Styles.color2 ());
            TextView labelDate= createLabelWithParent(button, String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), Styles.fontBold(), Styles.ConvertSPToPX(16), Color.BLACK);

            // calculate position
            int midHeight = labelDay.getLayoutParams().height + labelDate.getLayoutParams().height;

            Rect containerTopFrame = Rect.fromLayoutParams(labelDay.getLayoutParams());
            containerTopFrame.origin.x = (button.getBounds().width() - containerTopFrame.width()) / 2;
            // The day name sits at the top of the centred block, and the date number directly
            // below it.
            containerTopFrame.origin.y = (button.getBounds().height() - midHeight) / 2;
            labelDay.setLayoutParams(containerTopFrame.toLayoutParams());

            Rect containerDateFrame= Rect.fromLayoutParams(labelDate.getLayoutParams());
            containerDateFrame.origin.x = (button.getBounds().width() - containerDateFrame.width()) / 2;
            containerDateFrame.origin.y = containerTopFrame.bottom();
            labelDate.setLayoutParams(containerDateFrame.toLayoutParams());
        }
    }

    /**
     * Creates a single-line label inside parentView, sized to its text and capped at the parent's
     * width. The label is placed at the origin, so callers must position it.
     */
    private TextView createLabelWithParent (CustomView parentView, String text, Typeface fontName, float textSize, int textColor)
    {
        TextView label = new TextView(getContext());
        parentView.addView(label);
        label.setSingleLine();
        label.setTypeface(fontName);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setTextColor(textColor);
        label.setText(text);

        // measure label
        Rect frame= new Rect(0, 0, 0, 0);
        frame.size = customViewMeasureViewWithMaxWidth(label, parentView.getBounds ().width());
        label.setLayoutParams(frame.toLayoutParams());
        return label;
    }

    @Override
    public void setFrame (Rect newFrame)
    {
        // A first frame counts as a size change; moves that keep the size skip the relayout.
        boolean sizeHasChange = this.getFrame() == null || (newFrame.width () != this.getFrame().width() || newFrame.height () != this.getFrame().height ());
        super.setFrame(newFrame);

        if (sizeHasChange)
            this.updateLayout();
    }

    // endregion

    // region public API
    public void setHeaderListener (Listener headerListener)
    {
        this._listener = headerListener;
    }

    public ArrayList<ContainerSession> getSessionsVisible ()
    {
        // No day is selected only when there are no days; the caller then gets null, not an empty
        // list.
        if (this._selectedDayIndex < 0)
            return null;

        if (this._selectedDayIndex >= this._dates.size())
            return null;

        Date selectedDate = _dates.get(this._selectedDayIndex);
        ArrayList<ContainerSession> visibleSessions = new ArrayList<ContainerSession>();
        // Filters in input order, by section ignoring case and by membership in the selected day's
        // list. Hidden sessions and sessions without a start are in no day list, so they are never
        // returned.
        for (ContainerSession session : _sessions) {
            if (_selectedSection != null && !_selectedSection.equalsIgnoreCase(session.getSection()))
                continue;

            if (_selectedDayIndex >= 0 && _selectedDayIndex < _dates.size() && !_indexDateSessions.get(selectedDate).contains(session))
                continue;

            visibleSessions.add (session);
        }

        return visibleSessions;
    }

    // endregion

    // region click listener
    @Override
    public void onClick(View view) {
        this.buttonClicked (view);
    }
    // endregion

    // region implement PropertyChangeListener
    @Override
    public void propertyChange(PropertyChangeEvent e) {

        if (e.getSource() instanceof DialogPickerList)
        {
            DialogPickerList dialogInfo = (DialogPickerList) e.getSource();

            // selection only
            if (dialogInfo.getState() == DialogPickerList.StatePicked)
            {
                // The picked item's value is the section name, or null for the all-sections entry.
                _selectedSection = (String) dialogInfo.getSelectedItem().getValue();
                // Layout runs first because it may move the selection to a visible day;
                // updateState then repaints and refreshes the button title.
                updateLayout();
                updateState();

                // send change event
                if (_listener != null)
                    _listener.sessionHeaderVisibleSessionsChanged (this);
            }

            // check or close
            if (dialogInfo.getState() == DialogPickerList.StatePicked || dialogInfo.getState() == DialogPickerList.StateCancelled)
            {
                // only close dialog
                if (dialogInfo.getCommandClose () != null && dialogInfo.getCommandClose ().canExecute (null))
                    dialogInfo.getCommandClose ().execute(null);
            }

        }

    }
    // endregion
}
