/*
 * Represents a questionnaire document in the Couch database. Jackson maps its JSON fields, and the
 * Parcel constructor and writeToParcel carry the same data between Android components. The
 * repository builds instances with the resource constructor. That constructor derives the id from
 * the questionnaire type and the subtype, so rebuilding a subtype always yields the same id. The
 * icon is stored as a resource name and turned into an id by loadIcon; iconId itself is neither
 * persisted nor parcelled. Callers get a read-only view of the questions and a copy of the
 * possible answers, so they cannot change this object's state through them.
 */
package pt.fraunhofer.homesmartcompanion.couch.questionnaires;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.questionnaires.domain.IQuestion;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchQuestionnaire extends ScCouchDocument implements IQuestionnaire {
    private static final String TAG = CouchQuestionnaire.class.getSimpleName();

    @JsonProperty("subtype")
    private String subtype;

    @JsonProperty("title")
    private String title;

    @JsonProperty("visible")
    private boolean isVisible;

    @JsonProperty("alert_caregivers")
    private boolean shouldAlertCaregivers;

    @JsonProperty("show_score")
    private boolean showScore;

    @JsonProperty("description")
    private String description;

    @JsonProperty("questions")
    private List<CouchQuestion> questions;

    @JsonProperty("possible_answers")
    private String[] possibleAnswers;

    /**
     * -1 until loadIcon runs or the resource constructor supplies the id.
     */
    @JsonIgnore
    private int iconId = -1;

    @JsonProperty("drawable_icon")
    private String icon;

    public CouchQuestionnaire() {
        super();
    }

    /**
     * Reads fields in the same order writeToParcel writes them: id and revision first, then the
     * scalar fields, the questions, the answers and the icon name. Changing either side without
     * the other corrupts every later field.
     */
    public CouchQuestionnaire(Parcel in) {
        // The parcel does not carry the document type, so it is set again here from
        // DatabaseModelType.
        super(DatabaseModelType.QUESTIONNAIRE.getType());

        setId(in.readString());
        setRevision(in.readString());

        this.subtype = in.readString();
        this.title = in.readString();
        this.isVisible = in.readByte() != 0;
        this.shouldAlertCaregivers = in.readByte() != 0;
        this.showScore = in.readByte() != 0;
        this.description = in.readString();

        this.questions = new ArrayList<>();
        in.readTypedList(this.questions, CouchQuestion.CREATOR);

        // The length written before the array is read first to size it, because readStringArray
        // fills an array of exactly matching length.
        this.possibleAnswers = new String[in.readInt()];
        in.readStringArray(this.possibleAnswers);

        this.icon = in.readString();
    }

    public CouchQuestionnaire(String subtype, String title, int icon, boolean isVisible, boolean showScore, boolean
            shouldAlertCaregivers,
                              String description, List<CouchQuestion> questions, String[] possibleAnswers, Resources
                                      resources) {
        super(DatabaseModelType.QUESTIONNAIRE.getType());

        // Id is type + "_" + subtype, for example the type followed by "_FES". The repository's
        // getQuestionnaire and resetQuestionnaire build the same key from a bare subtype.
        setId(DatabaseModelType.QUESTIONNAIRE.getType() + "_" + subtype);

        this.subtype = subtype;
        this.title = title;
        this.isVisible = isVisible;
        this.shouldAlertCaregivers = shouldAlertCaregivers;
        this.showScore = showScore;
        this.description = description;
        this.questions = questions;
        // Copied so later changes to the caller's array do not reach this document; a null array
        // throws here.
        this.possibleAnswers = Arrays.copyOf(possibleAnswers, possibleAnswers.length);
        this.iconId = icon;

        // The persisted icon is the resource name, not the numeric id passed in.
        this.icon = QuestionnaireRepository.getResourceName(icon, resources);
    }

    @Override
    public void loadIcon(Context context) {
        // A missing icon name logs a warning and uses the default questionnaire icon. Any non-null
        // name, including an empty one, goes to getDrawableId.
        if (icon == null) {
            AppLog.logWarnWithTag(TAG, "loadIcon: icon was null, returning default icon");
            iconId = R.drawable.ic_questionnaire;
            return;
        }

        iconId = QuestionnaireRepository.getDrawableId(icon, context);
    }

    @JsonIgnore
    @Override
    public int getNumQuestions() {
        // Requires questions to be non-null, which holds for both constructors shown but not for a
        // JSON document without "questions".
        return questions.size();
    }

    @JsonIgnore
    @Override
    public List<? extends IQuestion> getQuestions() {
        // Unmodifiable view backed by the field, so it reflects the list but cannot change it.
        return Collections.unmodifiableList(this.questions);
    }

    @JsonIgnore
    @Override
    public String getTitle() {
        return title;
    }

    @JsonIgnore
    public boolean isVisible() {
        return isVisible;
    }

    @JsonIgnore
    public boolean shouldAlertCaregivers() {
        return shouldAlertCaregivers;
    }

    @JsonIgnore
    @Override
    public boolean showScore() {
        return showScore;
    }

    @JsonIgnore
    @Override
    public String getDescription() {
        return description;
    }

    @JsonIgnore
    @Override
    public String[] getPossibleAnswers() {
        // Returns a copy so callers cannot alter the stored answers.
        return Arrays.copyOf(this.possibleAnswers, this.possibleAnswers.length);
    }

    @JsonIgnore
    @Override
    public String getSubtype() {
        return subtype;
    }

    @JsonIgnore
    @Override
    public int getIcon() {
        return iconId;
    }

    @Override
    public String toString() {
        return title;
    }

    //region Parcelable

    @JsonIgnore
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor's reads.
        dest.writeString(getId());
        dest.writeString(getRevision());

        dest.writeString(this.subtype);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.isVisible ? 1 : 0));
        dest.writeByte((byte) (this.shouldAlertCaregivers ? 1 : 0));
        dest.writeByte((byte) (this.showScore ? 1 : 0));
        dest.writeString(this.description);

        dest.writeTypedList(this.questions);
        // The length goes first so the reader can allocate the array before readStringArray.
        dest.writeInt(this.possibleAnswers.length);
        dest.writeStringArray(this.possibleAnswers);

        dest.writeString(this.icon);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public IQuestionnaire createFromParcel(Parcel in) {
            return new CouchQuestionnaire(in);
        }

        @Override
        public IQuestionnaire[] newArray(int size) {
            return new CouchQuestionnaire[size];
        }
    };

    //endregion
}
