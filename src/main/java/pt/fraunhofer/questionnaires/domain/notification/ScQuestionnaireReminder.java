/*
 * Agenda reminder that, when it fires, opens the questionnaire notification screen for the
 * questionnaire path it carries. It extends ScReminder with that one string, which it adds after
 * the base fields in the parceled form, equality, hash code and text form.
 */
package pt.fraunhofer.questionnaires.domain.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pt.fraunhofer.agenda.domain.service.pojo.ScReminder;
import pt.fraunhofer.agenda.domain.service.pojo.ScReminderTime;
import pt.fraunhofer.questionnaires.QuestionnaireController;
import pt.fraunhofer.questionnaires.ui.reminder.NotificationQuestionnaireActivity;

public class ScQuestionnaireReminder extends ScReminder {

    private static final String LOG_TAG = "ScQuestionnaireReminder";
    /**
     * Questionnaire path taken from the constructor's path argument and forwarded to the
     * notification activity.
     */
    private String mQuestionnaire;

    public ScQuestionnaireReminder(long id, long instanceId, long startTime,
            String path, List<ScReminderTime> items) {
        super(id, instanceId, startTime, items);
        mQuestionnaire = path;
    }

    @Override
    public void startNotification(Context c) {
        // The screen opens only when the host reports the questionnaire app active and the path
        // does not contain "ALIVE"; otherwise the reminder does nothing.
        if (
                QuestionnaireController.getInstance().getFacade().isQuestionnaireEnabled() &&
                !mQuestionnaire.contains("ALIVE")
            ) {
            Intent intent = NotificationQuestionnaireActivity.createIntent(c, getId(), getStartTime(),
                    mQuestionnaire);
            // The activity is started from the context passed to this call.
            c.startActivity(intent);
        }
    }

    public static final Parcelable.Creator<ScQuestionnaireReminder> CREATOR
            = new Parcelable.Creator<ScQuestionnaireReminder>() {
        public ScQuestionnaireReminder createFromParcel(Parcel in) {
            return new ScQuestionnaireReminder(in);
        }

        public ScQuestionnaireReminder[] newArray(int size) {
            return new ScQuestionnaireReminder[size];
        }
    };

    /**
     * Reads the base fields first and the path last, the same order writeToParcel writes them;
     * changing one order without the other misreads the parcel.
     */
    private ScQuestionnaireReminder(Parcel in) {
        super(in);
        mQuestionnaire = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mQuestionnaire);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        ScQuestionnaireReminder that = (ScQuestionnaireReminder) o;

        // Null-safe comparison of the paths: two null paths are equal, while a null and a non-null
        // path are not.
        return !(mQuestionnaire != null ?
                !mQuestionnaire.equals(that.mQuestionnaire) :
                that.mQuestionnaire != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the path into the base hash with the usual 31 multiplier, using 0 for a null path,
        // so equal objects keep equal hashes.
        result = 31 * result + (mQuestionnaire != null ? mQuestionnaire.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return super.toString() + "ScQuestionnaireReminder{" +
                "mQuestionnaire='" + mQuestionnaire + '\'' +
                '}';
    }
}
