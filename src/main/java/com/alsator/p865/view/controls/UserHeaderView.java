/*
 * Lays out a user header: a photo under an overlay image on the left, and to its right a column of
 * up to three single-line labels for the user's title and two metadata values, with the view's own
 * height grown to fit them. loadView builds the child views, updateState positions the labels and
 * sets the frame, and showPhoto loads the image. show attaches click and property-change listeners
 * and hide detaches them. While shown, a change to the user's photo property re-runs showPhoto and
 * any other change re-runs updateState. Taps go to a listener only if it implements
 * IUserHeaderViewListener.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

public class UserHeaderView extends CustomView implements PropertyChangeListener, View.OnClickListener {
	// *** Members -------------------------------------------------------------------------------
	
	private ContainerUser _user;
    /**
     * Photo set from outside; when non-null it takes priority over the user's own photo path in
     * showPhoto.
     */
    private File _photo;
    private CustomImageView _imageViewPhoto;
    private ImageView _imageViewOverlay;
    private TextView _labelName;
    private TextView _labelTextJob;
    private TextView _labelTextOffice;
    /**
     * Only rightMargin is read, to narrow the label column; null counts as zero.
     */
    private ViewGroup.MarginLayoutParams _insets;
    
    // *** Constructor ---------------------------------------------------------------------------
    
    public UserHeaderView(ContainerUser user, Context viewContext) {
        super(viewContext, user);
    }
    
    // *** Initialization ------------------------------------------------------------------------
    
    @Override
    protected void initialize(Object parameter) {
    	super.initialize(parameter);
        
        // The parameter passed to the constructor is the user, so anything other than a
        // ContainerUser fails this cast.
        _user = (ContainerUser)parameter;
    }
    
    // *** Methods -------------------------------------------------------------------------------
    
    private void updateState() {
    	
    	// Without bounds the view has no width yet, so there is nothing to lay the labels out in.
    	if(getBounds() == null) {
    		return;
    	}
    	
    	// The overlay's layout params define the left column even though the overlay itself is
    	// GONE. The label column starts at its right edge and spans the rest of the width, minus
    	// the right inset and a default margin: width 400, overlay right 120, inset 0 and margin
    	// 20 give 400 - 120 - 0 - 20 = 260.
    	Rect bounds = Rect.fromLayoutParams(_imageViewOverlay.getLayoutParams());
    	bounds.origin.x = bounds.right();
    	bounds.size.width = getBounds().width() - bounds.left() - (_insets != null ? _insets.rightMargin : 0) - Styles.marginDefault();
    	
    	// labelName
    	_labelName.setText(_user.getTitle());
        // The name is measured against the column width, and the next label starts at its bottom.
        bounds.size.height = customViewMeasureViewWithMaxWidth(_labelName, bounds.width()).height;
    	_labelName.setLayoutParams(bounds.toLayoutParams());
    	bounds.origin.y = Rect.fromLayoutParams(_labelName.getLayoutParams()).bottom();
    	
    	// labelTextJob (metadata key 8)
    	String job = _user.getValueForMetadata(8);
    	_labelTextJob.setText(job);
    	_labelTextJob.setVisibility(job != null && job.length() > 0 ? View.VISIBLE : View.GONE);
    	if(_labelTextJob.getVisibility() == View.VISIBLE) {
    		// Reuses the one-line height measured in createLabelWithFont. A null or empty value
    		// hides the label, and the label then takes no vertical space.
    		bounds.size.height = _labelTextJob.getLayoutParams().height;
    		_labelTextJob.setLayoutParams(bounds.toLayoutParams());
    		bounds.origin.y = bounds.bottom();
    	}
    	
    	// labelTextOffice (metadata key 6)
    	String office = _user.getValueForMetadata(6);
    	_labelTextOffice.setText(office);
    	_labelTextOffice.setVisibility(office != null && office.length() > 0 ? View.VISIBLE : View.GONE);
    	if(_labelTextOffice.getVisibility() == View.VISIBLE) {
    		bounds.size.height = _labelTextOffice.getLayoutParams().height;
    		_labelTextOffice.setLayoutParams(bounds.toLayoutParams());
    		bounds.origin.y = bounds.bottom();
    	}
    	
    	// The union with the overlay rectangle makes the height cover whichever is taller, the
    	// photo column or the label stack.
    	bounds = Rect.fromLayoutParams(_imageViewOverlay.getLayoutParams()).union(bounds);
    	
    	// frame
    	Rect frame = getFrame();
        frame.size.height = bounds.bottom();
        frame.size.height += Styles.marginDefault();
        
    	// Calls the superclass directly because this class's setFrame runs updateState, which
    	// would otherwise recurse without end.
    	super.setFrame(frame);
    }
    
    private void buttonClicked(View sender) {
    	// Only clicks on the header itself are forwarded.
    	if(sender == this && _listener != null && _listener instanceof IUserHeaderViewListener) {
    		((IUserHeaderViewListener)_listener).userHeaderViewSelected(this);
    	}
    }
    
    private void showPhoto() {
    	
    	// Skipped while hidden; show calls this again once the view is visible.
    	if(!getIsVisible()) {
    		return;
    	}
    	
    	// Cleared first so an old image never stays on screen when the source changes or falls
    	// back.
    	_imageViewPhoto.setImageDrawable(null);
    	
    	File file = _photo;
    	if(file == null && _user.getPhoto() != null && _user.getPhoto().getValue() != null) {
    		file = new File(_user.getPhoto().getValue());
    	}
    	
    	// A path that does not exist on disk falls back to the default icon. Otherwise the bitmap
    	// is decoded down toward the photo view's size.
    	if(file != null && file.exists()) {
    		Rect bounds = Rect.fromLayoutParams(_imageViewPhoto.getLayoutParams());
    		Bitmap bitmap = Styles.getBitmapFromFile(file, bounds.size);
    		_imageViewPhoto.setImageBitmap(bitmap);
    	}
    	else {
    		_imageViewPhoto.setImageResource(R.drawable.icon_user_default);
    	}
    }
    
    // --- CustomView override methods ---------------------------------------------
    
    @Override
    public void show() {
    	super.show();
    	
    	// Labels are laid out before the photo loads; the photo view's size comes from loadView,
    	// not from updateState.
    	updateState();
    	showPhoto();
    	
    	setOnClickListener(this);
    	// Registered here and removed in hide, so user changes are followed only while the view is
    	// shown.
    	_user.addPropertyChangeListener(this);
    }
    
    @Override
    public void hide() {
    	super.hide();
    	
    	// Drops the photo bitmap from the image view while hidden.
    	_imageViewPhoto.setImageResource(android.R.color.transparent);
    	
    	setOnClickListener(null);
    	_user.removePropertyChangeListener(this);
    }
    
    @Override
    protected void loadView() {
        super.loadView();

        setBackgroundColor(Styles.colorBackgroundWindow());
        
        // The overlay bitmap's pixel size sets the size of both the overlay and the photo.
        BitmapDrawable overlay = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.icon_layer_blue);
        
        _imageViewOverlay = new ImageView(getContext());
        addView(_imageViewOverlay);
        {
        	Rect bounds = new Rect(0, Styles.marginDefault() / 2, overlay.getBitmap().getWidth(), overlay.getBitmap().getHeight());
        	_imageViewOverlay.setLayoutParams(bounds.toLayoutParams());
        	_imageViewOverlay.setImageDrawable(overlay);
        	_imageViewOverlay.setVisibility(View.GONE);
        }
        
        _imageViewPhoto = new CustomImageView(getContext());
        // The overlay was just added as the last child, so index getChildCount() - 1 places the
        // photo before it, and the photo is drawn underneath.
        addView(_imageViewPhoto, getChildCount() - 1);	 // insert under overlay..
        {
        	Rect bounds = new Rect(0, Styles.marginDefault() / 2, overlay.getBitmap().getWidth(), overlay.getBitmap().getHeight());
        	// The photo sits inside the overlay area, shrunk by the default margin.
        	bounds = bounds.inset(new Size(Styles.marginDefault(), Styles.marginDefault()));
        	_imageViewPhoto.setLayoutParams(bounds.toLayoutParams());
        	_imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        
    	_labelName = createLabelWithFont(Styles.fontName1());
    	_labelTextJob = createLabelWithFont(Styles.fontName3());
    	_labelTextJob.setTextColor(Styles.color2());
    	_labelTextOffice = createLabelWithFont(Styles.fontName3());
    }
    
    @SuppressWarnings("deprecation")
	private TextView createLabelWithFont(Typeface font) {
    	TextView label = new TextView(getContext());
    	addView(label);
    	
		label.setSingleLine();
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setTextColor(Styles.colorTextDefault());
		label.setTypeface(font);
    	label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
		// Sample text measured with an effectively unlimited width gives the single-line height
		// for this font and size. That height is kept in the layout params for updateState, and
		// the text is then cleared.
		label.setText("MEASURE");
		{
			Rect bounds = new Rect();
			bounds.size = customViewMeasureViewWithMaxWidth(label, 999999);
			label.setLayoutParams(bounds.toLayoutParams());
		}
		label.setText(null);
    	
    	return label;
    }
    
    // --- PropertyChangeListener implementations ----------------------------------
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // react to property changes
        if(event.getSource() == this._user) {
        	
        	// A photo change only reloads the image; any other property change lays out the labels
        	// and height again.
        	if(event.getPropertyName().equals("Photo")) {
        		showPhoto();
        	}
        	else {
        		updateState();
        	}
        }
    }
    
    // --- OnClickListener implementations -----------------------------------------
    
	@Override
	public void onClick(View v) {
		buttonClicked(v);
	}
    
    // *** Accessors -----------------------------------------------------------------------------
    
    public ContainerUser getUser() {
        return _user;
    }
    
    public void setPhoto(File value) {
    	// Compares references, so passing the same File object again skips the reload.
    	if(value != _photo) {
    		_photo = value;
    		
    		showPhoto();
    	}
    }
    
    @Override
    public void setFrame(Rect value) {
        super.setFrame(value);
    	
    	// Lays out again because the label column width depends on the frame width.
    	updateState();
    }
    
    public void setInsets(ViewGroup.MarginLayoutParams value) {
    	_insets = value;
    	
    	updateState();
    }
    
    // *** IUserHeaderViewListener ---------------------------------------------------------------
    
    public interface IUserHeaderViewListener extends CustomView.ICustomViewListener {
    	/**
    	 * Called with this header when it is tapped while shown.
    	 */
    	void userHeaderViewSelected(UserHeaderView view);
    }
}
