/*
 * Builds and drives a scrollable profile editing screen over a ContainerProfile: photo buttons,
 * text fields for a fixed list of metadata ids, a privacy agreement checkbox, dynamically built
 * question blocks, and save and logout buttons. loadView creates the views top to bottom, each one
 * placed just below the last child of _viewContent, so creation order sets the layout. load then
 * calls updateQuestions to build and stack the visible question blocks before updateState copies
 * container values into them. User edits flow back through buttonClicked, afterTextChanged and
 * onCheckedChanged into container setters, and property change events from the container trigger
 * either a state refresh or a full question relayout.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsator.p865.R;
import com.alsator.p865.globals.Questions.inputTypes;
import com.alsator.p865.globals.Questions.selectTypes;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ContainerUser.Metadata;
import com.alsator.p865.valueObjects.ContainerUser.QuestionAnswer;
import com.alsator.p865.valueObjects.ContainerUser.QuestionBase;
import com.alsator.p865.valueObjects.ContainerUser.QuestionDateTime;
import com.alsator.p865.valueObjects.ContainerUser.QuestionInput;
import com.alsator.p865.valueObjects.ContainerUser.QuestionSelect;
import com.alsator.p865.valueObjects.ContainerUser.QuestionText;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomCheckbox;
import com.alsator.p865.view.controls.CustomTextField;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.controls.CustomView.Point;
import com.alsator.p865.view.controls.CustomView.Rect;
import com.alsator.p865.view.controls.CustomView.Size;
import com.alsator.p865.view.controls.UserHeaderView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/////////////////////////////////////////////////////////////////////////////////////////////////
//	Class
/////////////////////////////////////////////////////////////////////////////////////////////////

public class ContainerProfileTemplate extends ContainerBaseResourcesTemplate implements OnCheckedChangeListener
{
	/**
	 * The view model this screen reads from and writes to, cast from the initialize argument.
	 */
	private ContainerProfile								_profileContainer;
	private UserHeaderView									_viewUserHeader; 
	private CustomView										_viewSeparator; 
	private CustomButton									_buttonPhotoCapture; 
	private CustomButton									_buttonPhotoGallery; 
	private CustomButton									_buttonPhotoRemove; 
	private CustomButton									_buttonLogout; 
	/**
	 * Each field's tag holds its metadata id as an Integer, which updateState and afterTextChanged
	 * cast back to look up the value.
	 */
	private ArrayList<CustomTextField>						_metadataTextFields;
	private CheckBox										_checkboxPrivacyAgreement;
	private CustomButton									_buttonSave;
	/**
	 * One entry per container question, in container order; question views inside an entry are
	 * built lazily by updateQuestions.
	 */
	private ArrayList<QuestionAnswerRelation>				_questionAnswerRelations;

	public ContainerProfileTemplate(ContainerBase container, Context context) 
	{
		super(container, context);
	}
	
	protected void initialize(Object viewArgument)
	{
		super.initialize(viewArgument);
		
		// The lists start empty here and are filled by loadView.
		_profileContainer = (ContainerProfile)viewArgument;
		_metadataTextFields = new ArrayList<CustomTextField>();
		_questionAnswerRelations = new ArrayList<QuestionAnswerRelation>();
	}
	
	protected void updateState()
	{
		super.updateState();
		
		// Pushes container state into the views; it is safe to call repeatedly because each view
		// is only rewritten from current container values.
		_viewUserHeader.setPhoto(_profileContainer.getPhotoImage());
		
		_buttonPhotoCapture.setEnabled(_profileContainer.getIsLoading() == false);
		_buttonPhotoCapture.setIsBusy(_profileContainer.getIsLoading());
		_buttonPhotoGallery.setEnabled(_profileContainer.getIsLoading() == false);
		_buttonPhotoGallery.setIsBusy(_profileContainer.getIsLoading());
		_buttonPhotoRemove.setEnabled(_profileContainer.getIsLoading() == false && _profileContainer.getCommandPhotoRemove().canExecute(null));
		_buttonPhotoRemove.setIsBusy(_profileContainer.getIsLoading());

		for (CustomTextField textField : _metadataTextFields)
		{
			// Empty strings are turned into null on both sides so that an empty field and a
			// missing value count as equal and do not trigger a rewrite.
			String textFieldText = textField.getText().toString();
			int metadataId = (Integer)textField.getTag();
			String valueForMetadata = _profileContainer.getValueForMetadata(metadataId);
			
			if (textFieldText != null && textFieldText.equals(""))
				textFieldText = null;
			if (valueForMetadata != null && valueForMetadata.equals(""))
				valueForMetadata = null;
			
			if (TextUtils.equals(textFieldText, valueForMetadata) == false)
			{
				// The text watcher is detached while the text is set, so afterTextChanged does not
				// write the same value straight back to the container.
				textField.removeTextChangedListener(this);
				textField.setText(valueForMetadata);
				textField.addTextChangedListener(this);
			}
			
			textField.setEnabled(_profileContainer.getIsLoading() == false);
		}

		for (QuestionAnswerRelation relation : _questionAnswerRelations)
			if (relation.getViewsAnswers() != null && relation.getViewsAnswers().size() != 0)
			{
				// Entries without answer views (not built yet, or date/time questions) are skipped
				// by the check above.
				String answer = _profileContainer.getAnswerForQuestion(relation.getQuestion().getIdentifier());
				
				if (relation.getQuestion() instanceof QuestionSelect)
				{
					List<String> answersSelect = null;
					
					if (answer != null)
						answersSelect = Arrays.asList(answer.split("###"));
					else
						answersSelect = new ArrayList<String>();
					
					for (int i = 0; i < relation.getViewsAnswers().size(); i++)
					{
						CustomCheckbox checkbox = (CustomCheckbox)relation.getViewsAnswers().get(i);
						QuestionAnswer questionAnswer = ((QuestionSelect)relation.getQuestion()).getAnswers().get(i);
						
						// Checkbox i maps to answer i because addQuestion creates exactly one
						// checkbox per answer in the same order. The stored answer is a
						// "###"-joined identifier list, so "a###c" selects the checkboxes whose
						// answers have identifiers "a" and "c".
						checkbox.setSelected(answersSelect != null && answersSelect.contains(questionAnswer.getIdentifier()));
					}
				}
				else if (relation.getQuestion() instanceof QuestionDateTime)
				{
					// Date and time questions have no answer views to update
				}
				else if (relation.getQuestion() instanceof QuestionInput)
				{
					QuestionInput quesitonInput = (QuestionInput)relation.getQuestion();
					
					// Only Single and Multi input types are refreshed here, and each has exactly
					// one text field at index 0.
					if (quesitonInput.getType() == inputTypes.Single || quesitonInput.getType() == inputTypes.Multi)
						customViewSetTextToTextField((CustomTextField)relation.getViewsAnswers().get(0), answer);
				}
			}

		// The listener is removed during setChecked so the programmatic change does not reach
		// onCheckedChanged and write the value back to the container.
		_checkboxPrivacyAgreement.setOnCheckedChangeListener(null);
		_checkboxPrivacyAgreement.setChecked(_profileContainer.getIsConfirmed());
		_checkboxPrivacyAgreement.setOnCheckedChangeListener(this);

		_buttonSave.setEnabled(_profileContainer.getCommandSave().canExecute(null));
		_buttonSave.setIsBusy(_profileContainer.getIsLoading());
		
		// The logout button exists only when the container has a logout command, as decided in
		// loadView.
		if (_buttonLogout != null)
		{
			_buttonLogout.setEnabled(_profileContainer.getCommandLogout().canExecute(null));
			_buttonLogout.setIsBusy(_profileContainer.getIsLoading());
		}
	}

	/**
	 * Checks the fixed buttons first; any other click is matched against the answer checkboxes of
	 * select questions.
	 */
	protected void buttonClicked(View view)
	{
		super.buttonClicked(view);
		
		if (view == _buttonPhotoCapture)
		{
			// Capture a new photo
			baseResourcesTemplateSelectResourceWithAction(1);
		}
		else if (view == _buttonPhotoGallery)
		{
			// Pick a photo from the gallery
			baseResourcesTemplateSelectResourceWithAction(2);
		}
		else if (view == _buttonPhotoRemove)
		{
			_profileContainer.getCommandPhotoRemove().execute(null);
		}
		else if (view == _buttonSave)
		{
			_profileContainer.getCommandSave().execute(null);
		}
		else if (view == _buttonLogout)
		{
			_profileContainer.getCommandLogout().execute(null);
		}
		else
		{
			// Multiselect questions

			for (QuestionAnswerRelation relation : _questionAnswerRelations)
				if (relation.getViewsAnswers() != null && relation.getViewsAnswers().contains(view))
					if (relation.getQuestion() instanceof QuestionSelect)
					{
						QuestionSelect question = (QuestionSelect)relation.getQuestion();
						CustomCheckbox checkbox = (CustomCheckbox)view;
						
						// The clicked checkbox toggles first, so for a Single select clicking an
						// already selected answer clears it and leaves no selection.
						checkbox.setSelected(checkbox.isSelected() == false);
						
						List<String> selectedAnswers = new ArrayList<String>();
						
						for (int i = 0; i < relation.getViewsAnswers().size(); i++)
						{
							// For Single selects every other checkbox is cleared, and selected
							// identifiers are then collected in answer order.
							CustomCheckbox currentCheckbox = (CustomCheckbox)relation.getViewsAnswers().get(i);
							
							if (question.getType() == selectTypes.Single)
								if (currentCheckbox != checkbox)
									currentCheckbox.setSelected(false);
							
							if (currentCheckbox.isSelected())
								selectedAnswers.add(question.getAnswers().get(i).getIdentifier());
						}
						
						// No selection stores null rather than an empty string; two selections
						// with identifiers "x" and "y" store "x###y".
						String answer = null;
						
						if (selectedAnswers.size() != 0)
							answer = TextUtils.join("###", selectedAnswers);
						
						_profileContainer.setAnswerForQuestion(answer, question.getIdentifier());
						
						// A checkbox belongs to one relation only, so the search stops at the
						// first match.
						return;
					}
		}
	}
	
	/**
	 * Stacks the separator, each visible question block, the save button and the optional logout
	 * button downward, starting at the separator's current top, then grows _viewContent to fit.
	 * Question blocks are created on first visibility, and hidden ones are set to GONE and take no
	 * space.
	 */
	private void updateQuestions()
	{
		int positionY = _viewSeparator.getFrame().top();
		
		// The separator is hidden when there are no questions, and positioning then continues from
		// its top.
		if (_viewSeparator != null)
		{
			_viewSeparator.setVisibility(_questionAnswerRelations.size() != 0 ? View.VISIBLE : View.GONE);
			
			if (_viewSeparator.getVisibility() != View.GONE)
			{
				_viewSeparator.setFrame(_viewSeparator.getBounds().offset(_viewSeparator.getFrame().left(), positionY));
				positionY = _viewSeparator.getFrame().bottom();
			}
		}
		
		// Example: separator bottom 300 and margin 10 put the first question at 310; a block 80
		// high then puts the next at 400.
		positionY += Styles.marginDefault();
		
		for (QuestionAnswerRelation relation : _questionAnswerRelations)
		{
			if (relation.getViewQuestion() != null)
				relation.getViewQuestion().setVisibility(relation.getQuestion().getIsVisible() ? View.VISIBLE : View.GONE);
			
			if (relation.getQuestion().getIsVisible() == false)
				continue;
			
			// addQuestion builds the block and its answer views at this point, only for questions
			// that are visible.
			if (relation.getViewQuestion() == null)			
				addQuestion(relation);
			
			relation.getViewQuestion().setFrame(relation.getViewQuestion().getBounds().offset(relation.getViewQuestion().getFrame().left(), positionY));
			positionY = relation.getViewQuestion().getFrame().bottom() + Styles.marginDefault();
		}
		
		_buttonSave.setFrame(_buttonSave.getBounds().offset(_buttonSave.getFrame().left(), positionY));
		positionY = _buttonSave.getFrame().bottom();
		
		if (_buttonLogout != null)
		{
			positionY += Styles.marginDefault();
			_buttonLogout.setFrame(_buttonLogout.getBounds().offset(_buttonLogout.getFrame().left(), positionY));
			positionY = _buttonLogout.getFrame().bottom();			
		}
			
		// Content height is the bottom of the last placed button plus one margin, which gives the
		// scroll extent.
		Rect rectangleView = _viewContent.getFrame();
		
		rectangleView.size.height = positionY;
		rectangleView.size.height += Styles.marginDefault();
		
		_viewContent.setFrame(rectangleView);
	}

	/**
	 * Questions are laid out before updateState, because updateState only fills answer views that
	 * updateQuestions has already created.
	 */
	public void load()
	{
		super.load();
		
		_viewUserHeader.show();
		
		// The screen listens to the save command while loaded; unload removes this listener.
		_profileContainer.getCommandSave().setListener(this);
		
		updateQuestions();
		
		updateState();
	}

	public void unload()
	{
		super.unload();
		
		_viewUserHeader.hide();

		_profileContainer.getCommandSave().setListener(null);
	}
	
	protected void loadView()
	{		
		// Creates the views in display order. Each creator places its view below the current last
		// child of _viewContent, so reordering these steps changes the layout. Metadata fields
		// follow the order of the fixed id array, not the container's order; ids the container
		// lacks are skipped, and each matching metadata entry gets its own field.
		super.loadView();
		
		// User header
		
		_viewUserHeader = new UserHeaderView(_profileContainer, getContext());
		// The header starts with zero height at the top of the content.
		_viewContent.addView(_viewUserHeader);
		_viewUserHeader.setFrame(new Rect(0, 0, _viewContent.getBounds().width(), 0));

		// Photo section
		
		_buttonPhotoCapture = baseViewCreateButtonWithText(R.string.ProfilePhotoCapture);		
		_buttonPhotoGallery = baseViewCreateButtonWithText(R.string.ProfilePhotoGallery);
		_buttonPhotoRemove = baseViewCreateButtonWithText(R.string.ProfilePhotoRemove);

		// Standard metadatas
		
		for (int metadataId : new Integer[]{1, 2, 8, 6, 23, 3, 24, 25})
			for (ContainerUser.Metadata metadata : _profileContainer.getMetadatas())
				if (metadata.getId().intValue() == metadataId)
					createTextFieldWithMetadata(metadata);

		// Privacy label and checkbox
		
		createLabelWithText(R.string.ProfilePrivacyAgreement);
		// Only this second label needs adjusting, to make room for the checkbox on its right.
		TextView labelPrivacyAgreement = createLabelWithText(R.string.ProfilePrivacyAgreementIAgree);
		
		_checkboxPrivacyAgreement = new CheckBox(getContext());
		_viewContent.addView(_checkboxPrivacyAgreement);
		_checkboxPrivacyAgreement.setOnCheckedChangeListener(this);
		
		Size checkboxSize = customViewMeasureViewWithMaxWidth(_checkboxPrivacyAgreement, Integer.MAX_VALUE);
		Rect checkboxFrame = new Rect(0, 0, checkboxSize.width, checkboxSize.height);
		
		Rect labelPrivacyAgreementFrame = Rect.fromLayoutParams(labelPrivacyAgreement.getLayoutParams());
		labelPrivacyAgreementFrame.origin.y += Styles.marginDefault();
		// Label width is what remains after the checkbox and two margins; for example, 320 content
		// width, a 32 wide checkbox, margin 10 and label x 10 give 320 - 32 - 20 - 10 = 258.
		labelPrivacyAgreementFrame.size.width = _viewContent.getBounds().size.width - checkboxFrame.size.width - Styles.marginDefault() * 2 - labelPrivacyAgreementFrame.origin.x;
		labelPrivacyAgreementFrame.size.height = customViewMeasureViewWithMaxWidth(labelPrivacyAgreement, labelPrivacyAgreementFrame.size.width).height;
		labelPrivacyAgreement.setLayoutParams(labelPrivacyAgreementFrame.toLayoutParams());
		
		// The checkbox sits one margin to the right of the label and is centred vertically on it;
		// a label at top 200 with height 60 and a 40 high checkbox puts the checkbox top at 210.
		checkboxFrame = checkboxFrame.offset(labelPrivacyAgreementFrame.right() + Styles.marginDefault(), labelPrivacyAgreementFrame.top() + ((labelPrivacyAgreementFrame.size.height - checkboxFrame.size.height) / 2));
		_checkboxPrivacyAgreement.setLayoutParams(checkboxFrame.toLayoutParams());
		
		// The taller of label and checkbox decides where the separator goes.
		int positionY = Math.max(labelPrivacyAgreementFrame.bottom(), checkboxFrame.bottom());
		
		// Questions separator
		
		_viewSeparator = new CustomView(getContext());
		// updateQuestions later reads the separator's top as the start of the question area.
		_viewContent.addView(_viewSeparator);
		_viewSeparator.setFrame(new Rect(Styles.marginDefault(), positionY + Styles.marginDefault(), _viewContent.getBounds().size.width - Styles.marginDefault() * 2, Styles.marginSeparator()));
		_viewSeparator.setBackgroundColor(Styles.colorSeparator());

		// Questions preparation
		
		for (QuestionBase question : _profileContainer.getQuestions())
		{
			// Only the question is stored here; its views are created when updateQuestions first
			// finds it visible.
			QuestionAnswerRelation relation = new QuestionAnswerRelation();
			_questionAnswerRelations.add(relation);
			
			relation.setQuestion(question);
		}
		
		// Save button

		_buttonSave = baseViewCreateButtonWithText(R.string.ProfileSave);

		// Logout button
		
		if (_profileContainer.getCommandLogout() != null)
			_buttonLogout = baseViewCreateButtonWithText(R.string.ProfileLogout);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	//	Layout creation
	///////////////////////////////////////////////////////////////////////////////////////////////

	private TextView createLabelWithText(int stringId)
	{
		return createLabelWithText(getContext().getString(stringId));
	}
	
	/**
	 * Places a new label one margin below the current last child of _viewContent and sizes it to
	 * its text within the label's default width. This requires _viewContent to have at least one
	 * child already.
	 */
	private TextView createLabelWithText(String text)	
	{
		View previousView = _viewContent.getChildAt(_viewContent.getChildCount() - 1);
		int positionY = Rect.fromLayoutParams(previousView.getLayoutParams()).bottom() + Styles.marginDefault();
		
		TextView label = baseTemplateCreateLabelHTML(_viewContent, text);
		Rect labelFrame = Rect.fromLayoutParams(label.getLayoutParams()).offset(0, positionY);
		labelFrame.size = customViewMeasureViewWithMaxWidth(label, labelFrame.width());
		label.setLayoutParams(labelFrame.toLayoutParams());
		
		return label;
	}
	
	private CustomTextField createTextFieldWithMetadata(Metadata metadata)
	{
		TextView label = createLabelWithText(metadata.getName());

		// The field is placed half a margin below its label; for example, label top 100, height 20
		// and margin 10 give a field top margin of 125.
		CustomTextField textField = super.baseTemplateCreateTextField();		
		_viewContent.addView(textField);
		
		FrameLayout.LayoutParams labelLayoutParams = (FrameLayout.LayoutParams)label.getLayoutParams(); 
		FrameLayout.LayoutParams textFieldLayoutParams = (FrameLayout.LayoutParams)textField.getLayoutParams();		
		textFieldLayoutParams.topMargin = labelLayoutParams.topMargin + labelLayoutParams.height + (Styles.marginDefault() / 2);
		textField.setLayoutParams(textFieldLayoutParams);
		
		textField.setTag(metadata.getId());
		textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		_metadataTextFields.add(textField);
		
		return textField;
	}

	/**
	 * Builds one question block: a container view with the question label at its top and answer
	 * views below it, then sets the container height to the last answer's bottom. The label is
	 * positioned against _viewContent first and then moved into the container with its y reset to
	 * 0.
	 */
	private void addQuestion(QuestionAnswerRelation relation)
	{
		CustomView questionContainerView = new CustomView(getContext());
		_viewContent.addView(questionContainerView);
		relation.setViewQuestion(questionContainerView);
		questionContainerView.setFrame(new Rect(0, 0, _viewContent.getBounds().width(), 0));
		
		ArrayList<View> viwesAnswers = new ArrayList<View>();
		relation.setViewsAnswers(viwesAnswers);

		TextView label = createLabelWithText(relation.getQuestion().getText());
		((ViewGroup)label.getParent()).removeView(label);
		// The label is re-parented so it moves with the question container when updateQuestions
		// shifts it.
		questionContainerView.addView(label);
		Rect labelFrame = Rect.fromLayoutParams(label.getLayoutParams());
		labelFrame.origin.y = 0;
		label.setLayoutParams(labelFrame.toLayoutParams());
		int positionY = labelFrame.bottom() + Styles.marginDefault() / 2; 

		if (relation.getQuestion() instanceof QuestionSelect)
		{
			QuestionSelect question = (QuestionSelect)relation.getQuestion();
			
			for (int i = 0; i < question.getAnswers().size(); i++)
			{
				QuestionAnswer answer = question.getAnswers().get(i);
				
				// Consecutive checkboxes are separated by two separator margins, one added after
				// each checkbox and one here before the next.
				if (i > 0)
					positionY += Styles.marginSeparator();
				
				CustomCheckbox checkbox = new CustomCheckbox(getContext());
				questionContainerView.addView(checkbox);
				viwesAnswers.add(checkbox);
				
				checkbox.setText(answer.getText());
				checkbox.setOnClickListener(this);
				// Each checkbox starts with zero height and is sized by sizeToFit, so its bottom
				// reflects its wrapped text.
				checkbox.setFrame(new Rect(Styles.marginDefault(), positionY, getBounds().width() - Styles.marginDefault() * 2, 0));
				checkbox.sizeToFit();
				
				positionY = checkbox.getFrame().bottom() + Styles.marginSeparator();
			}
		}
		else if (relation.getQuestion() instanceof QuestionDateTime)
		{
			// Date and time questions get no answer views
		}
		else if (relation.getQuestion() instanceof QuestionInput)
		{
			QuestionInput question = (QuestionInput)relation.getQuestion();
			
			// Single input uses one line; every other input type falls through to the multi-line
			// branch below.
			if (question.getType() == inputTypes.Single)
			{
				CustomTextField textField = baseTemplateCreateTextField();
				questionContainerView.addView(textField);
				viwesAnswers.add(textField);
				
				Rect textFieldFrame = Rect.fromLayoutParams(textField.getLayoutParams()).offset(0, positionY);
				textField.setLayoutParams(textFieldFrame.toLayoutParams());
				
				textField.setInputType(getKeyboardType(question));
				
				positionY = textFieldFrame.bottom();
			}
			else
			{
				CustomTextField textField = baseTemplateCreateTextField();
				questionContainerView.addView(textField);
				viwesAnswers.add(textField);
				
				textField.setSingleLine(false);
				textField.setGravity(Gravity.TOP);
				
				Rect textFieldFrame = Rect.fromLayoutParams(textField.getLayoutParams()).offset(0, positionY);
				// Multi-line fields are twice the default height, with text aligned to the top.
				textFieldFrame.size.height = Styles.heightDefault1() * 2;
				textField.setLayoutParams(textFieldFrame.toLayoutParams());
				
				textField.setInputType(getKeyboardType(question) | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				
				positionY = textFieldFrame.bottom();
			}
		}
		else if (relation.getQuestion() instanceof QuestionText)
		{
			// Plain text questions have no answer views, and the block ends at the label's bottom
			// without the half margin.
			positionY = labelFrame.bottom();
		}
		
		Rect questionFrame = questionContainerView.getFrame();
		questionFrame.size.height = positionY;
		questionContainerView.setFrame(questionFrame);
	}
	
	/**
	 * Maps the question's keyboard type onto an Android InputType; any other value falls back to
	 * plain text.
	 */
	private int getKeyboardType(QuestionInput question)
	{
		switch (question.getKeyboardType())
		{
			case Numbers:
				return InputType.TYPE_CLASS_NUMBER;
				
			case Phone:
				return InputType.TYPE_CLASS_PHONE;
				
			case Mail:
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				
			default:
				return InputType.TYPE_CLASS_TEXT;
		}
	}

	/**
	 * Links one question with its block view and answer views. Both views stay null until
	 * addQuestion runs, and updateState, buttonClicked and afterTextChanged rely on that null to
	 * skip unbuilt questions.
	 */
	private class QuestionAnswerRelation
	{
		private QuestionBase							_question;
		private CustomView								_viewQuestion;
		private ArrayList<View>							_viewsAnswers;

		public QuestionBase getQuestion()
		{
			return _question;
		}
		
		public void setQuestion(QuestionBase question)
		{
			_question = question;
		}
		
		public CustomView getViewQuestion()
		{
			return _viewQuestion;
		}
		
		public void setViewQuestion(CustomView viewQuestion)
		{
			_viewQuestion = viewQuestion;
		}
		
		public ArrayList<View> getViewsAnswers()
		{
			return _viewsAnswers;
		}
		
		public void setViewsAnswers(ArrayList<View> viewsAnswers)
		{
			_viewsAnswers = viewsAnswers;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//	Super overrides
	///////////////////////////////////////////////////////////////////////////////////////////////

	protected void baseResourcesTemplateDidSelectResource(File fileResource) 
	{
		// Clears the photo, then sets the newly chosen file.
		_profileContainer.setPhotoImage(null);
		_profileContainer.setPhotoImage(fileResource);
	}

	/**
	 * The bar tab is loaded only when a logout command is present.
	 */
	protected boolean baseTemplateLoadsBarTab()
	{
		return (_profileContainer.getCommandLogout() != null);
	}

	protected void baseTemplateSetNavigationTitle() 
	{
		super.baseTemplateSetNavigationTitle();

		_barNavigationLabelTitle.setText(R.string.ProfileNavigationTitle);
	}
	
	/**
	 * Offsets each new button below the current last child before adding it, so it must compute
	 * the offset before addView; a last child with top 400 and height 40 and a margin of 10 give a
	 * button offset of 450.
	 */
	protected CustomButton baseViewCreateButtonWithText(String text)
	{
		CustomButton button = super.baseViewCreateButtonWithText(text);
		
		FrameLayout.LayoutParams lastViewLayoutParams = (FrameLayout.LayoutParams)_viewContent.getChildAt(_viewContent.getChildCount() - 1).getLayoutParams();  
		button.setFrame(button.getFrame().offset(new Point(0, lastViewLayoutParams.topMargin + lastViewLayoutParams.height +  Styles.marginDefault())));
		
		_viewContent.addView(button);
		
		return button;
	}

	public void afterTextChanged(Editable s)
	{
		// _textFieldCurrent is the field currently being edited, kept by the base class; nothing
		// is stored when no field is current.
		super.afterTextChanged(s);
		
		if (_textFieldCurrent == null)
			return;
		
		// Metadata fields store their text under the id in their tag; any other field is matched
		// to the question whose answer views contain it, and the raw text, including an empty
		// string, is stored.
		if (_metadataTextFields.contains(_textFieldCurrent))
		{
			_profileContainer.setValueForMetadata(s.toString(), (Integer)_textFieldCurrent.getTag());
		}
		else
		{
			for (QuestionAnswerRelation relation : _questionAnswerRelations)
				if (relation.getViewsAnswers() != null && relation.getViewsAnswers().contains(_textFieldCurrent))
					_profileContainer.setAnswerForQuestion(_textFieldCurrent.getText().toString(), relation.getQuestion().getIdentifier());
		}
	}
	
	/**
	 * Only the privacy checkbox uses this listener; answer checkboxes use click handling in
	 * buttonClicked.
	 */
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) 
	{
		if (checkbox == _checkboxPrivacyAgreement)
			_profileContainer.setIsConfirmed(isChecked);
	}
	
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);
		
		if (event.getSource() == _profileContainer)
		{
			// Only events from this screen's container are handled; a "Questions" change rebuilds
			// the layout, while the other listed properties refresh view state.
			if (event.getPropertyName().equals("metadatas") || event.getPropertyName().equals("answers"))
				updateState();
			else if (event.getPropertyName().equals("Questions"))
				updateQuestions();
			else if (event.getPropertyName().equals("PhotoImage"))
				updateState();
			else if (event.getPropertyName().equals("isConfirmed"))
				updateState();
		}
	}
	
	public boolean baseViewHandlesKeyboard() 
	{
		return true;
	}
}
