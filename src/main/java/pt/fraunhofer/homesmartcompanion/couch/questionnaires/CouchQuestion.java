/*
 * Holds one questionnaire question: its text and the name of its image resource. Jackson maps both
 * to JSON, and the Parcel constructor and writeToParcel pass them between Android components in
 * the same order, title then drawable. The image is kept as a resource name, and loadImage turns
 * that name back into an id stored in iconId. getType returns that id, so it is -1 until loadImage
 * or the resource constructor has run.
 */
package pt.fraunhofer.homesmartcompanion.couch.questionnaires;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.questionnaires.domain.IQuestion;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CouchQuestion implements IQuestion {

    @JsonProperty("title")
    private String title;

    @JsonProperty("drawable")
    private String drawable;

    /**
     * Neither persisted nor parcelled; -1 means the drawable name has not been resolved yet.
     */
    @JsonIgnore
    private int iconId = -1;

    public CouchQuestion() {

    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. iconId is not carried, so it
     * stays -1 until loadImage is called.
     */
    public CouchQuestion(Parcel in)
    {
        title = in.readString();
        drawable = in.readString();
    }

    public CouchQuestion(String title, int icon, Resources resources) {
        this.title = title;
        iconId = icon;

        // Stores the "type/entry" form of the resource name, for example "drawable/rrd_ques_01",
        // so getDrawableId can resolve it again later.
        drawable = QuestionnaireRepository.getResourceName(icon, resources);
    }

    @JsonIgnore
    @Override
    public String getText() {
        return title;
    }

    @Override
    public void loadImage(Context context) {
        // A null or empty name falls back to the question-mark drawable instead of looking up a
        // resource.
        if (TextUtils.isEmpty(drawable))
            iconId = R.drawable.ic_questionmark;
        else
            iconId = QuestionnaireRepository.getDrawableId(drawable, context);
    }

    @JsonIgnore
    @Override
    public int getType() {
        // Returns the resolved image id, not a question category.
        return iconId;
    }

    @JsonIgnore
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(drawable);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public IQuestion createFromParcel(Parcel in) {
            return new CouchQuestion(in);
        }

        @Override
        public IQuestion[] newArray(int size) {
            return new CouchQuestion[size];
        }
    };
}
