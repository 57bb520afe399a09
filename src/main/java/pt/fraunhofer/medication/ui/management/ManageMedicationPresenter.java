/*
 * Drives a medication create and edit screen. It holds the draft name, start date, repetition
 * choice, photo and time-sorted schedule and dosage pairs, and pushes them to the view. It runs
 * background tasks for loading, name checks, pictures, saving and deletion, each built with this
 * presenter as its callback. The state integer moves between details, schedules, loading and saved
 * modes, and the next, cancel and back handlers branch on it together with hasChanges and whether
 * medications has been loaded. isCreating and resultCode decide what onLoaded does after a reload:
 * show saved mode, return to details, or delete.
 */
package pt.fraunhofer.medication.ui.management;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pt.fraunhofer.agenda.domain.event.EventModelMedication;
import pt.fraunhofer.agenda.domain.event.EventRecurrence;
import pt.fraunhofer.agenda.domain.event.RecurrenceModel;
import pt.fraunhofer.agenda.domain.recurrence.schedules.Schedule;
import pt.fraunhofer.agenda.domain.utils.RecurrencePresets;
import pt.fraunhofer.medication.domain.MedicationHost;
import pt.fraunhofer.medication.domain.calendar.MedicationRepository;
import pt.fraunhofer.medication.domain.image.ImageHolder;
import pt.fraunhofer.medication.domain.tasks.CheckNameTask;
import pt.fraunhofer.medication.domain.tasks.DeleteMedicationsTask;
import pt.fraunhofer.medication.domain.tasks.LoadEventTask;
import pt.fraunhofer.medication.domain.tasks.LoadMedicationTask;
import pt.fraunhofer.medication.domain.tasks.LoadPictureTask;
import pt.fraunhofer.medication.domain.tasks.SaveMedicationTask;
import pt.fraunhofer.smartcompanion.lib.executor.MainThreadPoster;
import pt.fraunhofer.smartcompanion.lib.executor.TaskSubmitter;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Presenter for the Edit medication menu screen.
 */
public class ManageMedicationPresenter implements
    DeleteMedicationsTask.DeleteCallback,
    LoadMedicationTask.MedicationCallback,
    LoadEventTask.EventCallback,
    CheckNameTask.NameCallback,
    LoadPictureTask.PictureCallback,
    SaveMedicationTask.SaveCallback,
    ManageMedicationContract.Presenter {

  private static final String TAG = "b";

  /**
   * The order fixes the meaning of recurrenceIndex. Index 0 is NONE, which saveMedication turns
   * into an empty rrule and isScheduledInPast treats as a one-off. The last entry is MONTHLY,
   * which applyDayOfMonth updates.
   */
  private static final RecurrenceModel[] RECURRENCE_MODELS = new RecurrenceModel[]{
          RecurrencePresets.NONE, RecurrencePresets.SECOND_OPTION,
          RecurrencePresets.THIRD_OPTION, RecurrencePresets.FOURTH_OPTION,
          RecurrencePresets.FIFTH_OPTION, RecurrencePresets.MONTHLY};

  private final Calendar calendar;
  /**
   * Position of the chosen repetition in both recurrenceModels and recurrenceLabels. It is kept in
   * step with recurrence by findRecurrenceIndex or selectRepetition.
   */
  private int recurrenceIndex;
  private String medicationName = "";
  private List<String> recurrenceLabels;
  private List<EventModelMedication> medications;
  private EventModelMedication medication;
  private boolean isNew = true;
  /**
   * Name typed but not yet confirmed free by CheckNameTask. LoadEventTask also opens this name
   * when the user chooses the existing medication.
   */
  private String pendingName;
  /**
   * Path or URI handed to LoadPictureTask and later to SaveMedicationTask. isNew is true for a
   * path from setPhotoPath and false for a URI from setPhotoUri, and the save receives its
   * negation.
   */
  private String pendingPhoto;
  private String medicationPhoto = "";
  /**
   * Stays true until onSaved. While it is false, delete and next reload from the repository before
   * acting.
   */
  private boolean isCreating = true;
  private boolean hasChanges = false;
  private List<Pair<Schedule, String>> scheduleDosages;
  private Schedule pendingSchedule;
  private ImageHolder photo;
  private RecurrenceModel[] recurrenceModels;
  private RecurrenceModel recurrence;
  /**
   * Read by onLoaded after an edit-path reload. 38 comes from onNextClicked and leads back to
   * details. Any other value, such as 506 from onDeleteConfirmed, leads to deletion.
   */
  private int resultCode;

  // 0 details, 1 schedules, 2 loading, 3 saved medication
  private int state;
  private SaveMedicationTask saveTask;
  private LoadPictureTask pictureTask;
  private LoadMedicationTask fetchTask;
  private DeleteMedicationsTask deleteTask;
  private CheckNameTask nameCheckTask;
  private LoadEventTask eventTask;

  private final MedicationRepository repository;
  private final ManageMedicationContract.View view;
  private final MedicationHost host;
  private final MainThreadPoster poster;
  private final TaskSubmitter submitter;


  /**
   * Initialize stuff after entering the screen
   */
  public ManageMedicationPresenter(TaskSubmitter submitter, MainThreadPoster poster,
      ManageMedicationContract.View view, MedicationRepository repository,
      MedicationHost host, long startDate) {
    AppLog.logDebugWithTag(TAG, "ManageMedicationPresenter: with Date");

    this.submitter = submitter;
    this.poster = poster;
    this.repository = repository;
    this.view = view;
    this.host = host;
    // The start date. Its day of month feeds the monthly option, and its full time is what gets
    // saved.
    this.calendar = Calendar.getInstance();
    calendar.setTimeInMillis(startDate);

    // prepareRecurrenceModels must run before refreshView, which reads a label at recurrenceIndex.
    // Index 0 (NONE) is the starting choice.
    prepareRecurrenceModels();
    recurrence = recurrenceModels[0];
    // An ImageHolder wrapping null stands for the photo until LoadPictureTask reports a picture.
    photo = new ImageHolder(null);
    refreshView();
    this.view.showNameInput(medicationName);

    state = 0;
    this.view.showDetailsMode();
  }


  /**
   * Initialize stuff after entering the screen with an existing medication
   */
  public ManageMedicationPresenter(TaskSubmitter submitter, MainThreadPoster poster,
      ManageMedicationContract.View view, MedicationRepository repository,
      MedicationHost host, EventModelMedication event) {
    AppLog.logDebugWithTag(TAG, "ManageMedicationPresenter: with Medication");

    this.submitter = submitter;
    this.poster = poster;
    this.repository = repository;
    this.view = view;
    this.host = host;
    this.medication = event;
    medicationName = event.getMedicationName();
    calendar = Calendar.getInstance();
    calendar.setTimeInMillis(event.mStart);
    this.view.showDate(calendar.getTime());

    prepareRecurrenceModels();
    // recurrence starts from a fresh model and is filled from the rrule only when the event
    // repeats. findRecurrenceIndex then matches it against the presets with equals, falling back
    // to 0 when none match.
    recurrence = new RecurrenceModel(0);
    if (event.hasRepetition()) {
      EventRecurrence eventRecurrence = new EventRecurrence();
      eventRecurrence.parse(event.mRrule);
      RecurrenceModel.fromEventRecurrence(eventRecurrence, recurrence);
    }

    recurrenceIndex = findRecurrenceIndex();

    fetchTask = new LoadMedicationTask(submitter, poster, this, repository,
        host.isPhotoSupported(), event.getMedicationName());
    // Loading mode lasts until onLoaded. isCreating is still true here, so that callback ends in
    // saved mode.
    state = 2;
    this.view.showLoading();
    AppLog.logDebugWithTag(TAG, "ManageMedicationPresenter: Going to fetch stuff");
    fetchTask.execute();
  }


  /**
   * Each of the six task fields is checked for null and for running before markCancelled, so a
   * task never created or already finished is left alone.
   */
  @Override public void onPause() {
    if (fetchTask != null && fetchTask.isRunning()) {
      fetchTask.markCancelled();
    }
    if (saveTask != null && saveTask.isRunning()) {
      saveTask.markCancelled();
    }
    if (pictureTask != null && pictureTask.isRunning()) {
      pictureTask.markCancelled();
    }
    if (deleteTask != null && deleteTask.isRunning()) {
      deleteTask.markCancelled();
    }
    if (nameCheckTask != null && nameCheckTask.isRunning()) {
      nameCheckTask.markCancelled();
    }
    if (eventTask != null && eventTask.isRunning()) {
      eventTask.markCancelled();
    }
  }


  private void prepareRecurrenceModels() {
    AppLog.logDebugWithTag(TAG, "prepareRecurrenceModels: ");
    // recurrenceModels gets its own array filled from the presets, then the monthly entry takes
    // the day from calendar. Finally the view builds labels for the current start time.
    recurrenceModels = new RecurrenceModel[RECURRENCE_MODELS.length];
    System.arraycopy(RECURRENCE_MODELS, 0, recurrenceModels, 0, RECURRENCE_MODELS.length);
    applyDayOfMonth();
    // refreshView and every showRepetition call index this list with recurrenceIndex, so it must be
    // built before either runs.
    recurrenceLabels = view.getRepetitionLabels(calendar.getTimeInMillis(), recurrenceModels);
  }


  private void refreshView() {
    // The index is recomputed from recurrence before any label is read, so the shown repetition
    // matches the model.
    recurrenceIndex = findRecurrenceIndex();
    view.showName(medicationName);
    view.showDate(calendar.getTime());
    view.showRepetition(recurrenceLabels.get(recurrenceIndex));
    view.showPhoto(photo);
  }


  private void applyDayOfMonth() {
    // For example, a start date on the 15th makes the monthly option carry day 15.
    recurrenceModels[recurrenceModels.length - 1].dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
  }


  @Override public void onNameClicked() {
    // pendingName stays set from a rename until CheckNameTask reports it as free, so reopening
    // the input shows the text last typed.
    if (pendingName == null) {
      view.showNameInput(medicationName);
    } else {
      view.showNameInput(pendingName);
    }
  }


  @Override public void setName(String name) {
    // If both the input and the current name are empty, the screen closes. An empty input on a
    // named medication, or the same name again, does nothing. A new non-empty name only takes
    // effect in onNameFree.
    if (name.isEmpty() && medicationName.isEmpty()) {
      view.finish();
    } else if (!name.isEmpty() && !medicationName.equals(name)) {
      hasChanges = true;
      pendingName = name;
      nameCheckTask = new CheckNameTask(submitter, poster, this, repository, name);
      nameCheckTask.execute();
    }
  }


  @Override public void onStartDayClicked() {
    view.showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
  }


  @Override public void setDate(int year, int monthOfYear, int dayOfMonth) {
    // Only a real change of date marks hasChanges and rebuilds models and labels. recurrenceIndex
    // is kept, so the same option position is shown with labels for the new date.
    if (calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.MONTH) != monthOfYear
        || calendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
      hasChanges = true;
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, monthOfYear);
      calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
      view.showDate(calendar.getTime());

      prepareRecurrenceModels();

      view.showRepetition(recurrenceLabels.get(recurrenceIndex));
    }
  }


  @Override public void onRepetitionClicked() {
    // The view must return an ArrayList from getRepetitionLabels, or this cast throws.
    view.showRepetitionPicker((ArrayList<String>) recurrenceLabels, recurrenceIndex);
  }


  /**
   * While creating, this runs DeleteMedicationsTask over the loaded medications. Otherwise it
   * reloads the current name with a result code other than 38, so onLoaded goes on to
   * deleteMedications.
   */
  @Override public void onDeleteConfirmed() {
    if (isCreating) {
      deleteMedications();
    } else {
      // Any code other than 38 makes onLoaded call deleteMedications once the reload has refreshed
      // medications.
      resultCode = 506;
      fetchTask = new LoadMedicationTask(submitter, poster, this, repository,
          host.isPhotoSupported(), medicationName);
      fetchTask.execute();
    }
  }


  /**
   * Yes saves the draft. No restores name, date and repetition from medication (the last opened or
   * saved event), reloads its schedules and photo, and clears hasChanges.
   */
  @Override public void onSaveChangesAnswer(boolean answer) {
    AppLog.logDebugWithTag(TAG, "onConfirmChanges() called with: " + "answer = [" + answer + "]");
    if (answer) {
      saveMedication();
    } else {
      medicationName = medication.getMedicationName();
      calendar.setTimeInMillis(medication.getEventTime());
      // This runs after the date is restored, so the monthly day and the labels follow the
      // restored date.
      prepareRecurrenceModels();
      recurrence = new RecurrenceModel(0);
      if (medication.hasRepetition()) {
        EventRecurrence eventRecurrence = new EventRecurrence();
        eventRecurrence.parse(medication.mRrule);
        RecurrenceModel.fromEventRecurrence(eventRecurrence, recurrence);
      }
      recurrenceIndex = findRecurrenceIndex();
      fetchTask = new LoadMedicationTask(submitter, poster, this, repository,
          host.isPhotoSupported(), medicationName);
      fetchTask.execute();
      hasChanges = false;
    }
  }


  @Override public void onDiscardConfirmed() {
    view.finish();
  }


  /**
   * Opens the existing medication whose name clashed. The event callback then finishes the screen,
   * handing that event back.
   */
  @Override public void onOpenExistingConfirmed() {
    eventTask = new LoadEventTask(submitter, poster, this, repository, pendingName);
    eventTask.execute();
  }


  @Override public void onOpenExistingDeclined() {
    // Reopens the input with the clashing text so it can be edited.
    view.showNameInput(pendingName);
  }


  @Override public void selectRepetition(int index) {
    if (recurrenceIndex != index) {
      hasChanges = true;
    }
    recurrenceIndex = index;
    // recurrence takes the model stored at that index, so a later findRecurrenceIndex finds it
    // again by equals.
    recurrence = recurrenceModels[recurrenceIndex];
    view.showRepetition(recurrenceLabels.get(recurrenceIndex));
  }


  @Override public void onPhotoClicked() {
    view.showPhotoPicker();
  }


  @Override public void setPhotoPath(String photoPath) {
    if (pictureTask != null && pictureTask.isRunning()) {
      pictureTask.markCancelled();
    }
    // Both photo setters follow one pattern, differing only in isNew. The result comes back
    // through onLoaded(String, ImageHolder), which sets medicationPhoto and the shown picture.
    hasChanges = true;
    isNew = true;
    pendingPhoto = photoPath;
    pictureTask = new LoadPictureTask(submitter, poster, repository, host.isPhotoSupported(),
        this, pendingPhoto, isNew);
    pictureTask.execute();
  }


  @Override public void setPhotoUri(String imageUri) {
    if (pictureTask != null && pictureTask.isRunning()) {
      pictureTask.markCancelled();
    }
    hasChanges = true;
    isNew = false;
    pendingPhoto = imageUri;
    pictureTask = new LoadPictureTask(submitter, poster, repository, host.isPhotoSupported(),
        this, pendingPhoto, isNew);
    pictureTask.execute();
  }


  @Override public void onNextClicked() {
    // From saved mode, creating returns straight to details, while editing first reloads with code
    // 38. Details goes to schedules. Schedules and loading both fall to the save.
    if (state == 3) {
      if (isCreating) {
        state = 0;
        view.showDetailsMode();
        refreshView();
      } else {
        resultCode = 38;
        fetchTask = new LoadMedicationTask(submitter, poster, this, repository,
            host.isPhotoSupported(), medicationName);
        fetchTask.execute();
      }
    } else if (state == 0) {
      state = 1;
      // The list is created empty only when nothing has loaded it. onLoaded replaces it with the
      // loaded schedules.
      if (scheduleDosages == null) {
        scheduleDosages = new ArrayList<>();
        view.showSchedulesMode();
        return;
      }
      view.showSchedulesMode();
    } else {
      saveMedication();
    }
  }


  private void saveMedication() {
    // Checks run in order: no schedules, then a one-off in the past. A save already running is not
    // started twice.
    if (scheduleDosages.isEmpty()) {
      view.showNoSchedulesDialog();
    } else if (isScheduledInPast()) {
      view.showPastDateDialog();
    } else {
      if (saveTask != null && saveTask.isRunning()) {
        return;
      }
      String rrule = "";
      // Index 0 is NONE, so a non-repeating event is saved with an empty rrule.
      if (recurrenceIndex > 0) {
        EventRecurrence eventRecurrence = new EventRecurrence();
        RecurrenceModel.toEventRecurrence(recurrence, eventRecurrence);
        rrule = eventRecurrence.toString();
      }

      // medication is replaced by the draft before the task runs. onSaveChangesAnswer later
      // restores from this object.
      medication = new EventModelMedication();
      medication.setMedicationName(medicationName);
      medication.mRrule = rrule;
      medication.setMedicationTime(calendar.getTimeInMillis());
      medication.setMedicationPhoto(medicationPhoto);
      // medications is null when nothing was loaded. It is passed along with the draft fields and
      // the inverted isNew flag.
      saveTask = new SaveMedicationTask(submitter, poster, this, repository, host, medications,
          medicationName, medicationPhoto, rrule, scheduleDosages, calendar, pendingPhoto,
          !isNew);
      saveTask.execute();
    }
  }


  private void deleteMedications() {
    deleteTask =
        new DeleteMedicationsTask(submitter, poster, this, repository, host, medications);
    deleteTask.execute();
  }


  private boolean isScheduledInPast() {
    // Only a non-repeating event is checked, and only against its first schedule. setDosage
    // keeps the list sorted, so that is the earliest time. For example, with today's date, a first
    // schedule at 08:00 and the time now 09:00, this returns true.
    if (recurrenceIndex == 0) {
      Calendar check = (Calendar) calendar.clone();
      check.set(Calendar.HOUR_OF_DAY, scheduleDosages.get(0).first.getHour());
      check.set(Calendar.MINUTE, scheduleDosages.get(0).first.getMinute());
      return check.before(Calendar.getInstance());
    }
    return false;
  }


  @Override public void onCancelClicked() {
    // In saved mode, cancel means delete. With unsaved changes it shows the discard dialog if
    // nothing was loaded, else the save-changes dialog. Without changes it returns to saved mode
    // when loaded, else it closes.
    if (state == 3) { //delete
      view.showDeleteDialog();
    } else if (hasChanges) {
      if (medications == null) {
        view.showDiscardDialog();
      } else {
        view.showSaveChangesDialog();
      }
    } else {
      if (medications != null) {
        enterSavedState();
      } else {
        view.finish();
      }
    }
  }


  private void enterSavedState() {
    view.showSavedMode();
    state = 3;
  }


  @Override public void onBackPressed() {
    // Unlike cancel, back closes from saved mode, and from schedules or loading mode it returns to
    // details without any dialog.
    if (state == 3) {
      view.finish();
    } else if (state == 0) {
      if (hasChanges) {
        if (medications == null) {
          view.showDiscardDialog();
        } else {
          view.showSaveChangesDialog();
        }
      } else if (medications != null) {
        enterSavedState();
      } else {
        view.finish();
      }
    } else {
      enterDetailsState();
    }
  }


  private void enterDetailsState() {
    view.showDetailsMode();
    state = 0;
  }


  @Override public void onAddScheduleClicked() {
    view.showTimePicker();
  }


  @Override public void setTimeOfDay(int hour, int minute) {
    // The chosen time is held until setDosage pairs it with a dosage.
    pendingSchedule = new Schedule(hour, minute);
    view.showDosageInput();
  }


  @Override public void setDosage(String text) {
    // The list is kept in order by inserting before the first entry whose compareToSchedule gives
    // 1, or at the end if none does. An equal time shows a dialog and adds nothing. With 08:00 and
    // 20:00 stored and 20:00 comparing as 1 against a pending 12:00, the loop stops at index 1 and
    // 12:00 goes between them.
    int index = 0;
    for (; index < scheduleDosages.size(); index++) {
      int res = scheduleDosages.get(index).first.compareToSchedule(pendingSchedule);
      if (res == 0) {
        view.showRepeatedScheduleDialog();
        return;
      } else if (res == 1) {
        break;
      }
    }

    scheduleDosages.add(index, new Pair<>(pendingSchedule, text));
    view.addSchedule(pendingSchedule, text, index);
    hasChanges = true;
  }


  @Override public void removeSchedule(Pair<Schedule, String> schedule) {
    // Matching uses the time only and ignores the dosage. The view row is removed before the list
    // entry, so index c is valid for both. At most one entry goes, since setDosage never stores
    // equal times.
    for (int c = 0; c < scheduleDosages.size(); c++) {
      if (scheduleDosages.get(c).first.equals(schedule.first)) {
        view.removeSchedule(c);
        scheduleDosages.remove(c);
        hasChanges = true;
        break;
      }
    }
  }


  private int findRecurrenceIndex() {
    int index = 0;
    for (RecurrenceModel repetition : recurrenceModels) {
      if (repetition.equals(recurrence)) {
        return index;
      }
      index++;
    }

    // A recurrence matching no preset maps to 0, the no-repetition option.
    return 0;
  }


  @Override public void onLoaded(List<EventModelMedication> medicationGroup, ImageHolder imageData) {
    // An empty result while editing shows the no-sync dialog. The flag tells whether the reload came
    // from the next button (code 38).
    if (medicationGroup.size() == 0 && !isCreating) {
      view.showNoSyncDialog(resultCode == 38);
    }
    medications = medicationGroup;
    photo = imageData;
    // Without photo support, the photo name comes from the first loaded event.
    if (!host.isPhotoSupported() && !medicationGroup.isEmpty()) {
      medicationPhoto = medicationGroup.get(0).getMedicationPhoto();
    }
    // Schedules are rebuilt in the order of medicationGroup, from each event's time and dosage.
    // The local calendar shadows the field, which keeps the start date.
    scheduleDosages = new ArrayList<>();
    for (EventModelMedication item : medications) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(item.getEventTime());
      scheduleDosages
          .add(new Pair<>(new Schedule(calendar), item.getMedicationDosage()));
    }
    view.showMedication(scheduleDosages, imageData, medicationName,
        recurrenceLabels.get(recurrenceIndex), calendar.getTimeInMillis());
    if (isCreating) {
      enterSavedState();
    } else {
      // After an edit-path reload the presenter returns to create mode, so a later onDeleteConfirmed or
      // onNextClicked takes the creating branch again.
      isCreating = true;
      if (resultCode == 38) {
        state = 0;
        view.showDetailsMode();
        refreshView();
      } else {
        deleteMedications();
      }
    }
  }


  @Override public void onSaved() {
    AppLog.logDebugWithTag(TAG, "onSaveScheduled() called with: ");
    state = 3;
    view.showSavedMode();
    // isCreating becomes false, so later next and delete actions reload from the repository first.
    isCreating = false;
    hasChanges = false;
  }


  @Override public void onLoaded(String photoPath, ImageHolder picture) {
    // Result of LoadPictureTask. The path is kept for saving, and the picture is shown.
    medicationPhoto = photoPath;
    photo = picture;
    view.showPhoto(photo);
  }


  @Override public void onDeleted() {
    view.finish();
  }


  @Override public void onNameFree() {
    medicationName = pendingName;
    view.showName(medicationName);
    // Clearing pendingName makes onNameClicked show the accepted name from now on.
    pendingName = null;
  }


  @Override public void onNameExists() {
    // The dialog answers with onOpenExistingConfirmed or onOpenExistingDeclined, and both still
    // rely on pendingName being set.
    view.showNameExistsDialog();
  }


  @Override public void onLoaded(EventModelMedication eventModel) {
    view.finishWithMedication(eventModel);
  }


  @Override public void onFailed() {
    // A failure reported through this callback closes the screen without saving the draft.
    AppLog.logDebugWithTag(TAG, "onError() called with: ");
    view.finish();
  }
}
