/*
 * Creates one observable per watched model type and registers each with DocumentTypeChangeListener
 * in the constructor, so they start receiving document changes once the repository exists. The
 * getters hand out those same instances through the storage interface. The boolean constructor
 * argument sets each CouchTypeObservable's isObservingLocalUpdates flag, which is true only for
 * server commands and call centers. Each CouchTypeObservable fetches its connection from
 * CouchFacade while these fields initialize, so the facade must be ready before this repository is
 * constructed.
 */
package pt.fraunhofer.homesmartcompanion.couch.change.observables;

import pt.fraunhofer.homesmartcompanion.couch.change.DocumentTypeChangeListener;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.poi.PoiModel;
import pt.fraunhofer.homesmartcompanion.couch.guide_me.safezone.SafezoneTypeObservable;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.commands.ServerCommand;
import pt.fraunhofer.homesmartcompanion.couch.manager.sync.messages.ServerMessage;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchAlertResponse;
import pt.fraunhofer.homesmartcompanion.couch.questionnaires.CouchQuestionnaireResult;
import pt.fraunhofer.homesmartcompanion.couch.settings.advanced.pojo.CallCenters;
import pt.fraunhofer.homesmartcompanion.storage.DatabaseModelType;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseModelTypeObservable;
import pt.fraunhofer.homesmartcompanion.storage.IDatabaseTypeObservablesRepository;

public class DatabaseTypeObservablesRepository implements IDatabaseTypeObservablesRepository
{
  /**
   * The false flag means this observable reports that it does not observe local updates, while
   * server commands below pass true.
   */
  private final CouchTypeObservable mServerMessageObservable = new CouchTypeObservable(DatabaseModelType.SERVER_MESSAGE, false, ServerMessage.class);
  private final CouchTypeObservable mServerCommandObservable = new CouchTypeObservable(DatabaseModelType.SERVER_COMMAND, true, ServerCommand.class);

  private final CouchTypeObservable mCallCentersObservable = new CouchTypeObservable(DatabaseModelType.CALL_CENTER, true, CallCenters.class);

  private final CouchTypeObservable mPoiObservable = new CouchTypeObservable(DatabaseModelType.POINT_OF_INTEREST, false, PoiModel.class);
  /**
   * Built with no arguments here, unlike the others, so its model type and flags are set inside
   * SafezoneTypeObservable.
   */
  private final SafezoneTypeObservable mSafezoneObservable = new SafezoneTypeObservable();

  private final CouchTypeObservable mAlertResponseObservable = new CouchTypeObservable(DatabaseModelType.ALERT_RESPONSE, false, CouchAlertResponse.class);

  private final CouchTypeObservable mQuestionnaireResultRrdObservable = new CouchTypeObservable(DatabaseModelType.QUESTIONNAIRE_RESULT_RRD, false, CouchQuestionnaireResult.class);

  /**
   * Each field is registered here. An observable left out of this list would still be returned by
   * its getter but would not be registered with DocumentTypeChangeListener.
   */
  public DatabaseTypeObservablesRepository()
  {
    DocumentTypeChangeListener.registerObserver(mServerMessageObservable);
    DocumentTypeChangeListener.registerObserver(mServerCommandObservable);
    DocumentTypeChangeListener.registerObserver(mCallCentersObservable);
    DocumentTypeChangeListener.registerObserver(mPoiObservable);
    DocumentTypeChangeListener.registerObserver(mSafezoneObservable);
    DocumentTypeChangeListener.registerObserver(mAlertResponseObservable);
    DocumentTypeChangeListener.registerObserver(mQuestionnaireResultRrdObservable);
  }

  /**
   * Each getter returns the same final instance on every call, so observers registered through one
   * caller stay in place for all later callers.
   */
  @Override
  public IDatabaseModelTypeObservable getServerMessageObservable()
  {
    return mServerMessageObservable;
  }

  @Override
  public IDatabaseModelTypeObservable getServerCommandObservable()
  {
    return mServerCommandObservable;
  }

  @Override
  public IDatabaseModelTypeObservable getCallCentersObservable()
  {
    return mCallCentersObservable;
  }

  @Override
  public IDatabaseModelTypeObservable getPoiObservable()
  {
    return mPoiObservable;
  }

  @Override
  public IDatabaseModelTypeObservable getSafezoneObservable()
  {
    return mSafezoneObservable;
  }

  @Override
  public IDatabaseModelTypeObservable getAlertResponseObservable()
  {
    return mAlertResponseObservable;
  }

  @Override
  public IDatabaseModelTypeObservable getQuestionnaireResultRrdObservable()
  {
    return mQuestionnaireResultRrdObservable;
  }
}
