/*
 * Stores questionnaires and their results as documents through a CouchDatabaseConnection,
 * implementing the ov interface. Questionnaire ids carry the QUESTIONNAIRE type as a prefix: load
 * and remove add it when the caller passes a bare name, and loadAll finds the questionnaires by
 * querying an id range that starts with that prefix. The last result for an id is found by a
 * descending id-range query over the RRD result type, the id and a numeric suffix, limited to one
 * document. createMandatoryQuestionnaires builds fixed questionnaires from string and drawable
 * resources and writes each with createSync, and the two static helpers turn drawable ids into
 * names and back.
 */
package pt.fraunhofer.homesmartcompanion.couch.questionnaires;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o.ov;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.connection.CouchDatabaseConnection;
import pt.fraunhofer.homesmartcompanion.couch.connection.query.CouchQuery;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;

public class CouchQuestionnaireRepository implements ov {

    /**
     * Shared by every read, query and write in this class and held for the repository's lifetime.
     */
    private final CouchDatabaseConnection mDatabaseConnection;

    public CouchQuestionnaireRepository(CouchDatabaseConnection databaseConnection) {
        mDatabaseConnection = databaseConnection;
    }

    @Override
    public List<IQuestionnaire> loadAll() {

        // The range runs from the bare type up to the type plus "_ZZZ", so with a type T an id
        // such as "T_RRD" is included because "_RRD" sorts before "_ZZZ", while an id whose text
        // after the prefix sorts above "_ZZZ" falls outside.
        final String type = DatabaseModelType.QUESTIONNAIRE.getType();
        final String startKey = type;
        final String endKey = startKey + "_ZZZ";
        final CouchQuery query =
                new CouchQuery.Builder().idRangeStart(startKey).idRangeEnd(endKey)
                        .build();
        // forDocs maps each document found in the id range to a CouchQuestionnaire.
        final List<CouchQuestionnaire> result =
                mDatabaseConnection.query().forDocs(query, CouchQuestionnaire.class);

        // A null query result becomes an empty list; otherwise the elements are copied into a new
        // list typed as IQuestionnaire, since a List<CouchQuestionnaire> cannot be returned as a
        // List<IQuestionnaire> directly.
        return result == null ? Collections.<IQuestionnaire>emptyList() :
                new ArrayList<IQuestionnaire>(result);
    }

    @Override
    public IQuestionnaire load(String id) {
        // The prefix test uses contains, so an id that holds the type text anywhere is passed
        // through unchanged; a null id throws NullPointerException here.
        final boolean containsKey = id.contains(DatabaseModelType.QUESTIONNAIRE.getType());
        // With type T, a bare id "RRD" becomes "T_RRD", while "T_RRD" stays as it is.
        final String questionnaireId =
                containsKey ? id : (DatabaseModelType.QUESTIONNAIRE.getType() + "_" + id);
        return mDatabaseConnection.read().sync(questionnaireId, CouchQuestionnaire.class);
    }

    @Override
    public void remove(String id) {
        // Uses the same id normalisation as load, so both methods accept either a bare or a
        // prefixed id.
        final boolean containsKey = id.contains(DatabaseModelType.QUESTIONNAIRE.getType());
        final String questionnaireId =
                containsKey ? id : (DatabaseModelType.QUESTIONNAIRE.getType() + "_" + id);

        CouchQuestionnaire questionnaire =
                mDatabaseConnection.read().sync(questionnaireId, CouchQuestionnaire.class);
        // A missing document makes the call do nothing instead of failing.
        if (questionnaire != null) {
            // Deletion is done by the loaded document itself, so the read above is needed to
            // obtain the instance to delete.
            questionnaire.deleteSync();
        }
    }

    @Override
    public float getLastScore(String id) {
        final CouchQuestionnaireResult lastQuestionnaireResult = getLastQuestionnaireResult(id);
        // -1 is returned when no result document is found; otherwise the stored local score of the
        // latest result is returned.
        return lastQuestionnaireResult == null ? -1F :
                lastQuestionnaireResult.getLocalScore();
    }

    @Override
    public void createMandatoryQuestionnaires(Context context, List<String> questionnaires) {
        // Names are matched exactly and case-sensitively, names without a case are skipped with no
        // error, and a name listed twice is built and written twice. A null list, or a null entry
        // reaching the String switch, throws NullPointerException.
        for (String questionnaire : questionnaires) {

            switch (questionnaire) {
                case "RRD": {
                    // Each builder call is followed by createSync, so every matched name has its
                    // document written before the loop moves on to the next name.
                    createRrdQuestionnaire(context).createSync();
                    break;
                }
                case "ALIVE": {
                    createIAmAliveQuestionnaire(context).createSync();
                    break;
                }
                case "SLEEPING": {
                    createSleepingQuestionnaire(context).createSync();
                    break;
                }
                case "FES": {
                    createFesQuestionnaire(context).createSync();
                    break;
                }
                case "EATING": {
                    createEatingQuestionnaire(context).createSync();
                    break;
                }

            }

        }

    }

    @Override
    public IQuestionnaireResult newQuestionnaireResult(IQuestionnaire questionnaire) {
        // Both overloads only construct a result object; nothing is written to the database here.
        return new CouchQuestionnaireResult(questionnaire);
    }

    @Override
    public IQuestionnaireResult newQuestionnaireResult(String id) {
        return new CouchQuestionnaireResult(id);
    }

    @Override
    public CouchQuestionnaireResult getLastQuestionnaireResult(String id) {
        // Result ids share the prefix "<RRD result type>_<id>_" followed by a number, and this
        // prefix bounds both ends of the range.
        final String type =
                DatabaseModelType.QUESTIONNAIRE_RESULT_RRD.getType() + "_" + id + "_";

        // With descending set, the query starts at the MAX_VALUE key and walks down towards the
        // MIN_VALUE key, and limit 1 keeps only the first match, the id that sorts highest in the
        // range. Ordering is textual: for equal-length suffixes such as "1700000000000" and
        // "1690000000000" it matches numeric order, so the first is returned.
        final String startKey = type + Long.MAX_VALUE;
        final String endKey = type + Long.MIN_VALUE;

        final CouchQuery query =
                new CouchQuery.Builder().idRangeStart(startKey).idRangeEnd(endKey)
                        .descending(true).limit(1).build();

        final List<CouchQuestionnaireResult> queryResult = mDatabaseConnection.query()
                .forDocs(query, CouchQuestionnaireResult.class);
        // A null and an empty query result both map to null, which getLastScore turns into -1.
        if (queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }

    }

    /*-----------------------------------------------------------------------*
     *  This section contains hardcoded questionnaires.                      *
     *-----------------------------------------------------------------------*/

    private CouchQuestionnaire createFesQuestionnaire(Context mContext) {
        // Ten fall-related questions, each pairing a localized text with its drawable; list order
        // is kept when passed to the questionnaire.
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion01),
                R.drawable.fallrisk_ques_light_housekeping, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion02),
                R.drawable.fallrisk_ques_getting_dressed, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion03),
                R.drawable.fallrisk_ques_meals, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion04),
                R.drawable.fallrisk_ques_bath_shower, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion05),
                R.drawable.fallrisk_ques_shopping, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion06),
                R.drawable.fallrisk_ques_chair, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion07),
                R.drawable.fallrisk_ques_bed, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion08),
                R.drawable.fallrisk_ques_reaching, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion09),
                R.drawable.fallrisk_ques_phone_ringing, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireFesQuestion10),
                R.drawable.fallrisk_ques_arond_house, mContext.getResources()));

        // FES uses its own four answer labels instead of the default set.
        String[] answers = new String[4];
        answers[0] = mContext.getString(R.string.questionnaireFesAnswer01);
        answers[1] = mContext.getString(R.string.questionnaireFesAnswer02);
        answers[2] = mContext.getString(R.string.questionnaireFesAnswer03);
        answers[3] = mContext.getString(R.string.questionnaireFesAnswer04);

        // FES and RRD pass the flags true, true, false; the other hardcoded questionnaires pass
        // true, false, false.
        return new CouchQuestionnaire(
                "FES",
                mContext.getString(R.string.questionnaireTitleFes),
                R.drawable.ic_fes_questionnaire,
                true,
                true,
                false,
                mContext.getString(R.string.questionnaireTextFes),
                questions,
                answers,
                mContext.getResources());
    }


    /**
     * Two questions with four sleeping-specific answers, built the same way as the FES
     * questionnaire.
     */
    private CouchQuestionnaire createSleepingQuestionnaire(Context mContext) {
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireSleepingQuestion01),
                R.drawable.sleeping_ques_a, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireSleepingQuestion02),
                R.drawable.sleeping_ques_b, mContext.getResources()));

        String[] answers = new String[4];
        answers[0] = mContext.getString(R.string.questionnaireSleepingAnswer01);
        answers[1] = mContext.getString(R.string.questionnaireSleepingAnswer02);
        answers[2] = mContext.getString(R.string.questionnaireSleepingAnswer03);
        answers[3] = mContext.getString(R.string.questionnaireSleepingAnswer04);

        return new CouchQuestionnaire(
                "SLEEPING",
                mContext.getString(R.string.questionnaireTitleSleeping),
                R.drawable.ic_sleeping_questionnaire,
                true,
                false,
                false,
                mContext.getString(R.string.questionnaireTextSleeping),
                questions,
                answers,
                mContext.getResources());
    }

    private CouchQuestionnaire createEatingQuestionnaire(Context mContext) {
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireEatingQuestion01),
                R.drawable.eating_ques_a, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireEatingQuestion02),
                R.drawable.eating_ques_b, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireEatingQuestion03),
                R.drawable.eating_ques_c, mContext.getResources()));

        // Eating shares the default four answers with the activity questionnaire.
        String[] answers = createDefaultAnswers(mContext);

        return new CouchQuestionnaire(
                "EATING",
                mContext.getString(R.string.questionnaireTitleEating),
                R.drawable.ic_eating_questionnaire,
                true,
                false,
                false,
                mContext.getString(R.string.questionnaireTextEating),
                questions,
                answers,
                mContext.getResources());
    }

    @SuppressWarnings("unused")
    private CouchQuestionnaire createActivityQuestionnaire(Context mContext) {
        // Three activity questions with the default answer set, built like the eating
        // questionnaire.
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireActivityQuestion01),
                R.drawable.activity_ques_a, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireActivityQuestion02),
                R.drawable.activity_ques_b, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireActivityQuestion03),
                R.drawable.activity_ques_c, mContext.getResources()));

        String[] answers = createDefaultAnswers(mContext);

        return new CouchQuestionnaire(
                "ACTIVITY",
                mContext.getString(R.string.questionnaireTitleActivity),
                R.drawable.ic_activity_questionnaire,
                true,
                false,
                false,
                mContext.getString(R.string.questionnaireTextActivity),
                questions,
                answers,
                mContext.getResources());
    }

    /**
     * Builds a new four-element array on each call, so a caller can keep or change it without
     * touching another questionnaire's answers.
     */
    private String[] createDefaultAnswers(Context mContext) {
        String[] answers = new String[4];
        answers[0] = mContext.getString(R.string.questionnaireDefaultAnswer01);
        answers[1] = mContext.getString(R.string.questionnaireDefaultAnswer02);
        answers[2] = mContext.getString(R.string.questionnaireDefaultAnswer03);
        answers[3] = mContext.getString(R.string.questionnaireDefaultAnswer04);
        return answers;
    }

    /**
     * Same shape as createDefaultAnswers, but with the RRD-specific labels.
     */
    private String[] createRrdAnswers(Context mContext) {
        String[] answers = new String[4];
        answers[0] = mContext.getString(R.string.questionnaireRrdAnswer01);
        answers[1] = mContext.getString(R.string.questionnaireRrdAnswer02);
        answers[2] = mContext.getString(R.string.questionnaireRrdAnswer03);
        answers[3] = mContext.getString(R.string.questionnaireRrdAnswer04);
        return answers;
    }

    private CouchQuestionnaire createIAmAliveQuestionnaire(Context mContext) {
        // ALIVE carries zero questions and zero answers, and empty containers are passed rather
        // than null.
        String[] emptyAnswers = new String[0];
        List<CouchQuestion> emptyQuestions = new ArrayList<CouchQuestion>();

        return new CouchQuestionnaire(
                "ALIVE",
                mContext.getString(R.string.questionnaireTitleAlive),
                R.drawable.ic_alive_questionnaire,
                true,
                false,
                false,
                mContext.getString(R.string.questionnaireTextAlive),
                emptyQuestions,
                emptyAnswers,
                mContext.getResources());
    }

    /**
     * Ten RRD questions with drawables rrd_ques_01 to rrd_ques_10, in that order.
     */
    private CouchQuestionnaire createRrdQuestionnaire(Context mContext) {
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion01),
                R.drawable.rrd_ques_01, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion02),
                R.drawable.rrd_ques_02, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion03),
                R.drawable.rrd_ques_03, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion04),
                R.drawable.rrd_ques_04, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion05),
                R.drawable.rrd_ques_05, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion06),
                R.drawable.rrd_ques_06, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion07),
                R.drawable.rrd_ques_07, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion08),
                R.drawable.rrd_ques_08, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion09),
                R.drawable.rrd_ques_09, mContext.getResources()));
        questions.add(new CouchQuestion(
                mContext.getString(R.string.questionnaireRrdQuestion10),
                R.drawable.rrd_ques_10, mContext.getResources()));

        String[] answers = createRrdAnswers(mContext);

        // Uses the activity questionnaire icon and the same true, true, false flags as FES.
        return new CouchQuestionnaire(
                "RRD",
                mContext.getString(R.string.questionnaireTitleRrd),
                R.drawable.ic_activity_questionnaire,
                true,
                true,
                false,
                mContext.getString(R.string.questionnaireTextRrd),
                questions,
                answers,
                mContext.getResources());
    }


    /**
     * Resources.getResourceName yields "package:type/entry", so taking the part after the colon
     * leaves "type/entry"; for example "pkg:drawable/rrd_ques_01" becomes "drawable/rrd_ques_01".
     */
    public static String convertDrawableToString(int drawableResource, Resources resources) {
        return resources.getResourceName(drawableResource).split(":")[1];
    }

    /**
     * Reverses convertDrawableToString: prefixing the app package gives a fully qualified name
     * such as "pkg:drawable/rrd_ques_01", which getIdentifier resolves back to the resource id.
     */
    public static int convertStringToDrawable(String drawableString, Context mContext) {
        String packageName = mContext.getPackageName();
        int identifier =
                mContext.getResources()
                        .getIdentifier(packageName + ":" + drawableString, "drawable",
                                packageName);
        // getIdentifier returns 0 when no matching resource exists, so 0 means the name could not
        // be resolved.
        return identifier;
    }
}
