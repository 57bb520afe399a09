/*
 * Stores and reads questionnaires and their results through DatabaseOperations to serve
 * QuestionnaireDataSource. A questionnaire is looked up by id (type + "_" + subtype) or listed
 * with a key range over the type prefix. Results are found newest first with a descending range
 * over ids that end in a creation time. loadQuestionnaires builds the built-in questionnaires from
 * string and drawable resources and writes each with createSync. The static helpers turn drawable
 * ids into resource names and back, so stored documents hold names and the ids are resolved when
 * loaded.
 */
package pt.fraunhofer.homesmartcompanion.couch.questionnaires;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.couch.database.DatabaseOperations;
import pt.fraunhofer.homesmartcompanion.couch.database.query.QueryRange;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.questionnaires.domain.IQuestionnaire;
import pt.fraunhofer.questionnaires.domain.IQuestionnaireResult;
import pt.fraunhofer.questionnaires.domain.QuestionnaireDataSource;

public class QuestionnaireRepository implements QuestionnaireDataSource {
    private final DatabaseOperations database;

    public QuestionnaireRepository(DatabaseOperations database) {
        this.database = database;
    }

    @Override
    public List<IQuestionnaire> getQuestionnaires() {
        String startKey = DatabaseModelType.QUESTIONNAIRE.getType();
        // The range runs from the bare type up to the type followed by "_ZZZ", which bounds it to
        // keys that start with the type, such as the uppercase subtypes built here.
        String endKey = DatabaseModelType.QUESTIONNAIRE.getType() + "_ZZZ";

        QueryRange range = new QueryRange.QueryRangeBuilder()
                .startKey(startKey)
                .endKey(endKey)
                .build();

        List result = database.getViewRunner().queryDocuments(range, CouchQuestionnaire.class);
        // The view runner returns a raw list; null becomes an empty list so callers never get
        // null.
        return result == null ? Collections.<IQuestionnaire>emptyList() : result;
    }

    @Override
    public IQuestionnaire getQuestionnaire(String key) {
        // Accepts either a full id or a bare subtype: "FES" becomes the type + "_FES". Any key
        // that already contains the type string anywhere is used unchanged.
        if (!key.contains(DatabaseModelType.QUESTIONNAIRE.getType()))
            key = DatabaseModelType.QUESTIONNAIRE.getType() + "_" + key;

        return database.getDocumentReader().retrieveSync(key, CouchQuestionnaire.class);
    }

    @Override
    public void resetQuestionnaire(String key) {
        // Same key rule as getQuestionnaire. A questionnaire that is not found is ignored, so
        // resetting a missing subtype does nothing.
        if (!key.contains(DatabaseModelType.QUESTIONNAIRE.getType()))
            key = DatabaseModelType.QUESTIONNAIRE.getType() + "_" + key;

        CouchQuestionnaire questionnaire = database.getDocumentReader()
                .retrieveSync(key, CouchQuestionnaire.class);

        if (questionnaire != null)
            questionnaire.deleteSync();
    }

    @Override
    public float getScore(String subtype) {
        // With no stored result this returns the same -1 as a result that has no answers.
        CouchQuestionnaireResult result = findLatestResult(subtype);
        if (result == null)
            return -1.0f;

        return result.getLocalScore();
    }

    @Override
    public IQuestionnaireResult getResult(IQuestionnaire mQuestionnaire) {
        // A fresh, unsaved result with one -1 slot per question; it is stored only when finish,
        // quit, reject or postpone calls saveAsync.
        return new CouchQuestionnaireResult(mQuestionnaire);
    }

    @Override
    public IQuestionnaireResult getResultBySubtype(String subtype) {
        return findLatestResult(subtype);
    }

    @Override
    public IQuestionnaireResult getLastResult(String subtype) {
        // Builds a new unsaved result with a single unanswered slot and no questionnaire id.
        // Storage is not read.
        return new CouchQuestionnaireResult(subtype);
    }

    public CouchQuestionnaireResult findLatestResult(String subtype) {
        // The minimum and maximum long values bracket the time suffix that result constructors
        // append, so the range covers every result id for this subtype.
        String startKey = DatabaseModelType.QUESTIONNAIRE_RESULT_RRD.getType() + "_" + subtype + "_" + Long.MIN_VALUE;
        String endKey = DatabaseModelType.QUESTIONNAIRE_RESULT_RRD.getType() + "_" + subtype + "_" + Long.MAX_VALUE;

        // Descending over the key range, so the newest result comes first
        QueryRange range = new QueryRange.QueryRangeBuilder()
                .startKey(endKey)
                .endKey(startKey)
                .descending(true)
                .limit(1)
                .build();

        // Because the range is descending, its start is the upper key. limit(1) returns at most
        // the newest result, and a null or empty list gives null.
        List result = database.getViewRunner().queryDocuments(range, CouchQuestionnaireResult.class);
        return (result == null || result.size() == 0) ? null : (CouchQuestionnaireResult) result.get(0);
    }

    @Override
    public void loadQuestionnaires(Context context, List<String> questionnaireTypes) {
        // Unknown subtypes are skipped. Each known one is rebuilt from resources and written
        // synchronously, in the order given, under its fixed id.
        for (String subtype : questionnaireTypes) {
            switch (subtype) {
                case "ALIVE":
                    CouchQuestionnaire alive = aliveQuestionnaire(context);
                    alive.createSync();
                    break;

                case "RRD":
                    CouchQuestionnaire rrd = rrdQuestionnaire(context);
                    rrd.createSync();
                    break;

                case "FES":
                    CouchQuestionnaire fes = fesQuestionnaire(context);
                    fes.createSync();
                    break;

                case "SLEEPING":
                    CouchQuestionnaire sleeping = sleepingQuestionnaire(context);
                    sleeping.createSync();
                    break;

                case "EATING":
                    CouchQuestionnaire eating = eatingQuestionnaire(context);
                    eating.createSync();
                    break;

                default:
                    break;
            }

        }
    }

    //region Questionnaire generators
    private CouchQuestionnaire fesQuestionnaire(Context context) {
        // Ten questions, each pairing a string with a drawable. The drawable's resource name is
        // stored with the question.
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(context.getString(R.string.cleaning_house),
                R.drawable.fallrisk_ques_light_housekeping, context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.getting_dressed),
                R.drawable.fallrisk_ques_getting_dressed,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.meals), R.drawable.fallrisk_ques_meals,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.bath), R.drawable.fallrisk_ques_bath_shower,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.shop), R.drawable.fallrisk_ques_shopping,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.in_out_chair), R.drawable.fallrisk_ques_chair,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.in_out_bed), R.drawable.fallrisk_ques_bed,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.reaching), R.drawable.fallrisk_ques_reaching,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.phone_ringing),
                R.drawable.fallrisk_ques_phone_ringing,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.around_house),
                R.drawable.fallrisk_ques_arond_house,
                context.getResources()));

        // Options run from most to least concerned.
        String[] answers = new String[]{
                context.getString(R.string.very_concerned),
                context.getString(R.string.fairly_concerned),
                context.getString(R.string.somewhat_concerned),
                context.getString(R.string.not_concerned)
        };

        // The booleans follow the constructor's order: visible, show score, alert caregivers. FES
        // is visible, shows its score and does not alert caregivers.
        return new CouchQuestionnaire(
                "FES",
                context.getString(R.string.fallrisk_title),
                R.drawable.ic_fes_questionnaire,
                true,
                true,
                false,
                context.getString(R.string.fallrisk_intro),
                questions,
                answers,
                context.getResources()
        );
    }

    private CouchQuestionnaire sleepingQuestionnaire(Context context) {
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(context.getString(R.string.sleeping_q1), R.drawable.sleeping_ques_a,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.sleeping_q2), R.drawable.sleeping_ques_b,
                context.getResources()));

        // Options run from "not at all" up to "very much", the reverse of eatingAnswers.
        String[] answers = new String[]{
                context.getString(R.string.not_at_all),
                context.getString(R.string.not_really),
                context.getString(R.string.to_some_extent),
                context.getString(R.string.very_much)
        };

        // Visible, no score shown, no caregiver alert.
        return new CouchQuestionnaire(
                "SLEEPING",
                context.getString(R.string.sleeping_title),
                R.drawable.ic_sleeping_questionnaire,
                true,
                false,
                false,
                context.getString(R.string.sleeping_intro),
                questions,
                answers,
                context.getResources()
        );
    }

    private CouchQuestionnaire eatingQuestionnaire(Context context) {
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(context.getString(R.string.eating_q1), R.drawable.eating_ques_a,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.eating_q2), R.drawable.eating_ques_b,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.eating_q3), R.drawable.eating_ques_c,
                context.getResources()));

        // Option order is the reverse of the sleeping questionnaire's.
        String[] answers = eatingAnswers(context);

        return new CouchQuestionnaire(
                "EATING",
                context.getString(R.string.eating_title),
                R.drawable.ic_eating_questionnaire,
                true,
                false,
                false,
                context.getString(R.string.eating_intro),
                questions,
                answers,
                context.getResources()
        );

    }

    private String[] eatingAnswers(Context context) {
        return new String[]{
                context.getString(R.string.very_much),
                context.getString(R.string.to_some_extent),
                context.getString(R.string.not_really),
                context.getString(R.string.not_at_all)
        };
    }

    /**
     * The first option is "unknown" and the rest run from most to least limited.
     */
    private String[] rrdAnswers(Context context) {
        return new String[]{
                context.getString(R.string.unknown),
                context.getString(R.string.yes_limited_lot),
                context.getString(R.string.yes_limited_little),
                context.getString(R.string.no_not_limited)
        };
    }

    /**
     * No questions and no options, so getNumQuestions is 0. Results for it get an empty answers
     * array, and computeScore leaves their score at -1.
     */
    private CouchQuestionnaire aliveQuestionnaire(Context context) {
        return new CouchQuestionnaire(
                "ALIVE",
                context.getString(R.string.alive_title),
                R.drawable.ic_alive_questionnaire,
                true,
                false,
                false,
                context.getString(R.string.alive_intro),
                new ArrayList<CouchQuestion>(),
                new String[0],
                context.getResources()

        );
    }

    private CouchQuestionnaire rrdQuestionnaire(Context context) {
        List<CouchQuestion> questions = new ArrayList<>();
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q1), R.drawable.rrd_ques_01,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q2), R.drawable.rrd_ques_02,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q3), R.drawable.rrd_ques_03,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q4), R.drawable.rrd_ques_04,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q5), R.drawable.rrd_ques_05,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q6), R.drawable.rrd_ques_06,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q7), R.drawable.rrd_ques_07,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q8), R.drawable.rrd_ques_08,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q9), R.drawable.rrd_ques_09,
                context.getResources()));
        questions.add(new CouchQuestion(context.getString(R.string.rrd_q10), R.drawable.rrd_ques_10,
                context.getResources()));

        String[] answers = rrdAnswers(context);

        // Visible and shows its score. Its id ends in "_RRD", so results created from it contain
        // "RRD" in questionnaireId and computeScore leaves their score alone.
        return new CouchQuestionnaire(
                "RRD",
                context.getString(R.string.rrd_title),
                R.drawable.ic_activity_questionnaire,
                true,
                true,
                false,
                context.getString(R.string.rrd_intro),
                questions,
                answers,
                context.getResources()
        );
    }

    //endregion

    public static String getResourceName(int resourceId, Resources resources) {
        // Android returns "package:type/entry"; the part after the colon is kept, for example
        // "pkg:drawable/rrd_ques_01" becomes "drawable/rrd_ques_01". An unknown id throws
        // Resources.NotFoundException.
        String name = resources.getResourceName(resourceId);
        return name.split(":")[1];
    }

    /**
     * Prefixes the app's package to rebuild the full "package:type/entry" name. getIdentifier
     * returns 0 when no such resource exists, and that 0 is stored as the icon id.
     */
    public static int getDrawableId(String resourceName, Context context) {
        String packageName = context.getPackageName();
        String packageAndResourceName = packageName + ":" + resourceName;
        return context.getResources().getIdentifier(packageAndResourceName, "drawable", packageName);
    }
}
