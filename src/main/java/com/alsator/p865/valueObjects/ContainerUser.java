package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;
import com.alsator.p865.globals.Questions;
import com.content.ContentResource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user: ids, photo, metadata values by metadata id, profile questions with the answers by
 * question identifier, and game results. The photo, metadata, questions, answers and confirmation
 * notify listeners under the names declared below.
 */
public class ContainerUser extends ContainerFolder {
    // region constants

    public static final String PropertyPhoto = "Photo";
    public static final String PropertyMetadatas = "metadatas";
    public static final String PropertyQuestions = "Questions";
    public static final String PropertyAnswers = "answers";
    public static final String PropertyIsConfirmed = "isConfirmed";

    // endregion

    // region fields

    private int _userId;
    private int _roleId;
    private ContentResource _photo;
    private boolean _isConfirmed;
    private ArrayList<Metadata> _metadatas = new ArrayList<>();
    private HashMap<Integer, String> _metadataValues = new HashMap<>();
    /**
     * Null until set: LoginHandler builds the questions only for a user that has none.
     */
    private ArrayList<QuestionBase> _questions;
    private HashMap<String, String> _answers = new HashMap<>();
    private ArrayList<GameResult> _gameResults;
    private Integer _gamePoints;
    private Integer _gameRanking;
    private Integer _gameNumberOfUsers;
    private ICommand _commandEdit;
    private ICommand _commandChat;

    // endregion

    // region constructors

    public ContainerUser() {
    }

    // endregion

    // region properties

    public int getUserId() {
        return _userId;
    }
    public void setUserId(int value) {
        _userId = value;
    }

    public int getRoleId() {
        return _roleId;
    }
    public void setRoleId(int value) {
        _roleId = value;
    }

    public ContentResource getPhoto() {
        return _photo;
    }
    /**
     * Notifies PropertyPhoto when the resource differs by reference.
     */
    public void setPhoto(ContentResource value) {
        if (value != _photo) {
            _photo = value;
            this.notify(ContainerUser.PropertyPhoto);
        }
    }

    public boolean getIsConfirmed() {
        return _isConfirmed;
    }
    /**
     * Notifies PropertyIsConfirmed only on a change.
     */
    public void setIsConfirmed(boolean value) {
        if (value != _isConfirmed) {
            _isConfirmed = value;
            this.notify(ContainerUser.PropertyIsConfirmed);
        }
    }

    /**
     * The metadata the project defines (id and name). The values are kept apart, by id.
     */
    public ArrayList<Metadata> getMetadatas() {
        return _metadatas;
    }
    public void setMetadatas(ArrayList<Metadata> value) {
        if (value != _metadatas) {
            _metadatas = value;
            this.notify(ContainerUser.PropertyMetadatas);
        }
    }

    /**
     * The value stored for the metadata id, or null.
     */
    public String getValueForMetadata(Integer id) {
        return _metadataValues.get(id);
    }
    /**
     * Stores the value for the metadata id; null removes it. Notifies PropertyMetadatas only when
     * the value changes.
     */
    public void setValueForMetadata(String value, Integer id) {
        if (putValue(_metadataValues, id, value) == true) {
            this.notify(ContainerUser.PropertyMetadatas);
        }
    }

    public ArrayList<QuestionBase> getQuestions() {
        return _questions;
    }
    /**
     * Always notifies PropertyQuestions, so setting a copy of the list tells the views that the
     * questions' visibility changed.
     */
    public void setQuestions(ArrayList<QuestionBase> value) {
        _questions = value;
        this.notify(ContainerUser.PropertyQuestions);
    }

    /**
     * The answer stored for the question, or null. Several picked answers are joined with "###".
     */
    public String getAnswerForQuestion(String questionIdentifier) {
        return _answers.get(questionIdentifier);
    }
    /**
     * Stores the answer for the question; null removes it. Notifies PropertyAnswers only when the
     * answer changes.
     */
    public void setAnswerForQuestion(String answer, String questionIdentifier) {
        if (putValue(_answers, questionIdentifier, answer) == true) {
            this.notify(ContainerUser.PropertyAnswers);
        }
    }

    /**
     * Stores the value under the key, null removing it; true when the stored value changed.
     */
    private static <K> boolean putValue(HashMap<K, String> values, K key, String value) {
        String valueOld = values.get(key);
        if (value == null ? valueOld == null : value.equals(valueOld)) {
            return false;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    /**
     * Null when no results are known.
     */
    public ArrayList<GameResult> getGameResults() {
        return _gameResults;
    }
    public void setGameResults(ArrayList<GameResult> value) {
        _gameResults = value;
    }

    public Integer getGamePoints() {
        return _gamePoints;
    }
    public void setGamePoints(Integer value) {
        _gamePoints = value;
    }

    public Integer getGameRanking() {
        return _gameRanking;
    }
    public void setGameRanking(Integer value) {
        _gameRanking = value;
    }

    public Integer getGameNumberOfUsers() {
        return _gameNumberOfUsers;
    }
    public void setGameNumberOfUsers(Integer value) {
        _gameNumberOfUsers = value;
    }

    public ICommand getCommandEdit() {
        return _commandEdit;
    }
    public void setCommandEdit(ICommand value) {
        _commandEdit = value;
    }

    public ICommand getCommandChat() {
        return _commandChat;
    }
    public void setCommandChat(ICommand value) {
        _commandChat = value;
    }

    // endregion

    // region public classes

    /**
     * A metadata field the project defines for its users.
     */
    public class Metadata {
        private Integer _id;
        private String _name;

        public Metadata() {
        }

        public Integer getId() {
            return _id;
        }
        public void setId(Integer value) {
            _id = value;
        }

        public String getName() {
            return _name;
        }
        public void setName(String value) {
            _name = value;
        }
    }

    /**
     * A profile question. The condition names earlier questions and the answers that make this one
     * visible.
     */
    public class QuestionBase {
        private String _identifier;
        private String _text;
        private String _condition;
        private boolean _isVisible = true;

        public QuestionBase() {
        }

        public String getIdentifier() {
            return _identifier;
        }
        public void setIdentifier(String value) {
            _identifier = value;
        }

        public String getText() {
            return _text;
        }
        public void setText(String value) {
            _text = value;
        }

        public String getCondition() {
            return _condition;
        }
        public void setCondition(String value) {
            _condition = value;
        }

        public boolean getIsVisible() {
            return _isVisible;
        }
        public void setIsVisible(boolean value) {
            _isVisible = value;
        }
    }

    /**
     * A question answered by picking one or several of its answers.
     */
    public class QuestionSelect extends QuestionBase {
        private Questions.selectTypes _type;
        private ArrayList<QuestionAnswer> _answers;

        public QuestionSelect() {
        }

        public Questions.selectTypes getType() {
            return _type;
        }
        public void setType(Questions.selectTypes value) {
            _type = value;
        }

        public ArrayList<QuestionAnswer> getAnswers() {
            return _answers;
        }
        public void setAnswers(ArrayList<QuestionAnswer> value) {
            _answers = value;
        }
    }

    /**
     * A question answered with a date, or a date and time.
     */
    public class QuestionDateTime extends QuestionBase {
        private Questions.dateTimeTypes _type;

        public QuestionDateTime() {
        }

        public Questions.dateTimeTypes getType() {
            return _type;
        }
        public void setType(Questions.dateTimeTypes value) {
            _type = value;
        }
    }

    /**
     * A question answered with typed text on one or several lines.
     */
    public class QuestionInput extends QuestionBase {
        private Questions.inputTypes _type;
        private Questions.keyboardTypes _keyboardType;

        public QuestionInput() {
        }

        public Questions.inputTypes getType() {
            return _type;
        }
        public void setType(Questions.inputTypes value) {
            _type = value;
        }

        public Questions.keyboardTypes getKeyboardType() {
            return _keyboardType;
        }
        public void setKeyboardType(Questions.keyboardTypes value) {
            _keyboardType = value;
        }
    }

    /**
     * A text shown among the questions, with no answer.
     */
    public class QuestionText extends QuestionBase {
        public QuestionText() {
        }
    }

    /**
     * One answer a select question offers.
     */
    public class QuestionAnswer {
        private String _identifier;
        private String _text;

        public QuestionAnswer() {
        }

        public String getIdentifier() {
            return _identifier;
        }
        public void setIdentifier(String value) {
            _identifier = value;
        }

        public String getText() {
            return _text;
        }
        public void setText(String value) {
            _text = value;
        }
    }

    // endregion
}
