/*
 * Base of the period records in this package: it holds year, month, category, a share flag and the
 * AdlSummary, and relies on each subclass's getTime for the period length. When a summary is
 * attached or merged, the period length is passed to the summary's addNotUsingEnergy. createAsync,
 * saveAsync and getADLsJSON strip the empty activity states and restore them afterwards, so the
 * written form omits them while the in-memory summary stays usable.
 */
package pt.fraunhofer.mover.couch;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Future;

import pt.fraunhofer.homesmartcompanion.couch.pojo.ScCouchDocument;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.util.DeviceInfo;
import pt.fraunhofer.mover.algorithms.energy.calculators.CategoryCalculator;
import pt.fraunhofer.mover.data.model.AdlStates;
import pt.fraunhofer.mover.data.model.records.MoverRecord;
import pt.fraunhofer.mover.system.Mover;
import pt.fraunhofer.mover.utils.errors.exceptions.MoverNotCreatedException;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Record extends ScCouchDocument implements MoverRecord {

    @JsonProperty("Category")
    protected CategoryCalculator.Category category;

    /**
     * Read from the privacy settings each time a record is constructed, by any constructor.
     */
    @JsonProperty("Share Activity")
    protected boolean shareActivity = SettingsManager.getInstance().getRepository().getPrivacySettings().isShareActivity();

    @JsonProperty("MoverADLStats")
    protected AdlSummary adls;

    @JsonProperty("Month")
    protected int month;

    @JsonProperty("Year")
    protected int year;

    private String subtype;

    protected Record() {

        adls = new AdlSummary();

    }

    public Record(int month, int year) throws MoverNotCreatedException {

        this.month = month;
        this.year = year;
        setAdls(Mover.getInstance().getStorage().createAdls());
    }

    protected Record(String subtype, int year, int month, AdlStates adlStates) throws MoverNotCreatedException {
        this.subtype = subtype;

        setAndroidId(DeviceInfo.getAndroidId());
        setType(DatabaseModelType.MOVER_RECORD.getType());
        // Year and month are set before setAdls because setAdls calls getTime, which MonthlyRecord
        // computes from them.
        setYear(year);
        setMonth(month);

        if (adlStates == null) {
            setAdls(Mover.getInstance().getStorage().createAdls());
        } else {
            setAdls(adlStates);
        }
    }

    // Empty states are left out of the JSON and restored afterwards.
    @JsonIgnore(true)
    @Override
    public String getADLsJSON() {
        adls.clearStates();
        // Gson ignores the Jackson annotations, so keys here are the Java field names, and by
        // default it leaves out the nulled states. If toJson throws, resetStates is skipped and
        // the cleared states stay null.
        String json = new GsonBuilder().create().toJson(adls);
        adls.resetStates();
        return json;
    }

    @JsonIgnore(true)
    @Override
    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String getSubtype() {
        return subtype;
    }

    @JsonIgnore(true)
    @Override
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    @JsonIgnore(true)
    @Override
    public CategoryCalculator.Category getCategory() {
        return category;
    }

    @Override
    public void setCategory(CategoryCalculator.Category category) {
        this.category = category;
    }

    @JsonIgnore(true)
    @Override
    public AdlStates getAdls() {
        return adls;
    }


    @JsonIgnore(true)
    public void setAdls(AdlStates adls) {
        // The cast throws ClassCastException for any AdlStates that is not an AdlSummary.
        this.adls = (AdlSummary) adls;
        this.adls.addNotUsingEnergy(getTime());
    }

    public void addAdls(AdlStates adls) {
        // copyFrom merges into the existing summary, and addNotUsingEnergy is called again with
        // the period length on every merge.
        this.adls.copyFrom(adls);
        this.adls.addNotUsingEnergy(getTime());
    }

    @JsonIgnore(true)
    public boolean isShareActivity() {
        return shareActivity;
    }

    @JsonIgnore(true)
    public void setShareActivity(boolean shareActivity) {
        this.shareActivity = shareActivity;
    }


    @JsonIgnore(true)
    public abstract long getTime();

    @Override
    @JsonIgnore(true)
    public void createAsync() {
        adls.clearStates();
        // States are cleared only for the duration of the base call and restored after it, so the
        // add methods keep working on this record.
        super.createAsync();
        adls.resetStates();
    }

    @Override
    @JsonIgnore(true)
    public Future saveAsync() {
        adls.clearStates();
        Future future =  super.saveAsync();
        adls.resetStates();
        return future;
    }

}
