/*
 * Shows one game badge as a square image with a two-line caption beneath it, at a fixed 140dp
 * width. The game comes from the constructor parameter through initialize, and the badge level
 * starts at none. loadView builds the image and label and sizes the whole frame from them.
 * setBadge stores a level and calls updateState, which builds a drawable name and caption from the
 * game and level. That needs loadView to have created both child views first. scaleWithFactor
 * records a scale and applies it at once, and show applies the recorded scale again.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.globals.Games;
import com.alsator.p865.view.styles.Styles;

public class GameBadgeView extends CustomView {

    // region properties
    private ImageView _viewImage;
    public ImageView getViewImage () { return _viewImage; }

    private TextView _labelText;
    public TextView getLabelText () { return _labelText; }

    /**
     * Last scale passed to scaleWithFactor, kept so show can apply it again; starts at 1, which
     * means no scaling.
     */
    private float _scale;

    private Games.games _game;
    /**
     * Starts as BadgeNone in initialize and changes only through setBadge.
     */
    private Games.badges _badge;
    // endregion

    // region constructors
    public GameBadgeView(Context context)
    {
        super(context);
        this._scale = 1;
    }

    public GameBadgeView(Context context, Object parameter)
    {
        super(context, parameter);
        this._scale = 1;
    }

    // endregion

    // region initialize
    protected void initialize(Object parameter) {
        super.initialize(parameter);

        // The constructor parameter must be a Games.games value, or this cast throws a
        // ClassCastException.
        this._game = (Games.games) parameter;
        this._badge = Games.badges.BadgeNone;

    }
    // endregion

    private void updateState ()
    {
        String labelText = null;
        String imageBaseName = null;
        String fullGameName = null;

        // =========================
        // detect base info
        switch(_game)
        {
            case GameWhitePaperReader:
                fullGameName = this.getContext().getString(R.string.GamesNameWhitePaperReader);
                imageBaseName = "badge_bookworm";
                break;
            case GameAttentInPolls:
                fullGameName = this.getContext().getString(R.string.GamesNameAttendInPolls);
                imageBaseName = "badge_pollattender";
                break;
            case GameDiscoverBeacons:
                fullGameName = this.getContext().getString(R.string.GamesNameDiscoverBeacons);
                imageBaseName = "badge_beacondiscoverer";
                break;
            case GameShareContent:
                fullGameName = this.getContext().getString(R.string.GamesNameShareContent);
                imageBaseName = "badge_socialsharer";
                break;
            case GameCodebreaker:
                fullGameName = this.getContext().getString(R.string.GamesNameCodebreaker);
                imageBaseName = "badge_qrcode";
                break;
        }

        // =========================
        // match badge with text / badge type
        switch(_badge) {
            // With no badge, labelText stays null, so the caption is cleared and only the "_0"
            // image shows.
            case BadgeNone:
                imageBaseName += "_0";
                break;

            case BadgeBronze:
                labelText  = fullGameName + String.format ("\n%s", this.getContext().getString(R.string.GamesBadgeBronze));
                imageBaseName += "_1";
                break;

            case BadgeSilver:
                labelText  = fullGameName + String.format ("\n%s", this.getContext().getString(R.string.GamesBadgeSilver));
                imageBaseName += "_2";
                break;

            case BadgeGold:
                labelText  = fullGameName + String.format ("\n%s", this.getContext().getString(R.string.GamesBadgeGold));
                imageBaseName += "_3";
                break;

            // Any other level shows only the game name and adds no suffix to the image name.
            default:
                labelText  = fullGameName;
                break;
        }
        
        // =========================
        // get resource and apply
        int badgeResource = getResources().getIdentifier(imageBaseName, "drawable", getContext().getPackageName());
        this._viewImage.setImageResource(badgeResource);
        this._labelText.setText(labelText);
    }


    public void scaleWithFactor (float scale)
    {
        this._scale = scale;
        // Scales both axes from 1 to the factor, with the pivot at the view's top-left corner, so
        // the badge shrinks or grows toward that corner.
        ScaleAnimation animation= new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        // fillAfter keeps the scaled size after the animation ends, and the zero duration makes
        // the change immediate.
        animation.setFillAfter(true);
        // Set time of Transition in millisecond
        animation.setDuration(0);
        this.startAnimation (animation);
    }

    public void show ()
    {
        super.show ();
        // Applies the stored scale again each time the view is shown.
        this.scaleWithFactor(_scale);
    }


    // region UI override
    @Override
    protected void loadView () {
        super.loadView();

        // Height starts at 0 and is set further down from the bottom of the label.
        Rect frame = new Rect(0, 0, Styles.ConvertDPToPX(140), 0); // height will be calculated later
        this.setClickable (false);

        // init image
        Rect imageFrame = new Rect(0, 0, frame.width(), frame.width());
        _viewImage = new ImageView(this.getContext());
        this.addView(_viewImage);
        _viewImage.setLayoutParams(imageFrame.toLayoutParams());

        // init label
        _labelText = new TextView(this.getContext());
        this.addView(_labelText);
        _labelText.setLines(2);
        _labelText.setTextColor(Color.WHITE);
        _labelText.setTypeface(Styles.fontName1());
        _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault ());
        _labelText.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

        // calculate label height and position
        _labelText.setText ("Measure\nMeasure");
        int labelHeight = this.customViewMeasureViewWithMaxWidth(_labelText, frame.width()).height;
        _labelText.setText(null);

        // Places the label one default margin below the image, using the full width and the
        // measured height.
        Rect labelFrame = new Rect(0, imageFrame.bottom() + Styles.marginDefault(), frame.width(), labelHeight);
        _labelText.setLayoutParams(labelFrame.toLayoutParams());

        // calculate frame
        frame.size.height = labelFrame.bottom();
        this.setFrame(frame);
    }
    // endregion

    // region public API

    public void setBadge (Games.badges badgeStatus)
    {
        this._badge = badgeStatus;
        // Redraws straight away, so this may only be called after loadView has created the image
        // and label.
        this.updateState();
    }

    // endregion
}
