/*
 * Builds and sends the SMS for a change in the user's fall risk, as an Alert of type FALL_RISK
 * carrying the given error type. sendSms reads the current fall-risk record from the MoverManager
 * alert listener and turns its from and to states into text through getSmsTextRes. It then fills
 * the fall_risk_sms template with the user's name and both texts, and may append a cascading-alarm
 * line. sendEmail does nothing.
 */
package pt.fraunhofer.homesmartcompanion.alert.interfaces;

import android.content.Context;
import android.text.TextUtils;

import java.text.MessageFormat;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.homesmartcompanion.alert.Alert;
import pt.fraunhofer.homesmartcompanion.couch.pojo.alerts.CouchFallRiskAlert;
import pt.fraunhofer.homesmartcompanion.settings.SettingsManager;
import pt.fraunhofer.license_manager.auth.GoogleAuthHelper;
import pt.fraunhofer.mover.MoverManager;
import pt.fraunhofer.smartcompanion.lib.util.AppLog;

/**
 * Alert sent when the user's fall risk changes.
 */
public class FallRiskAlert extends Alert
{

    public FallRiskAlert( int errorType )
    {
        super( "FALL_RISK", errorType );
    }

    @Override
    protected void sendSms( Context context, String destination )
    {
        // A null or empty destination sends nothing and logs nothing.
        if(TextUtils.isEmpty(destination))
            return;

        AppLog.logDebugWithTag(FallRiskAlert.class.getSimpleName(), "Sending to phone " + destination);
        // Both states of this one record go into the message, so the SMS describes a move from one
        // risk level to another.
        CouchFallRiskAlert couchFallRiskAlert = MoverManager.getInstance().getAlertListener().getFallRiskAlert();
        String msg =
                context.getString( R.string.fall_risk_sms,
                        SettingsManager.getInstance().getRepository().getPersonalInformationSettings().getName(),
                        context.getString(
                                getSmsTextRes( couchFallRiskAlert.getFromState() ) ),
                                          context.getString(
                                                  getSmsTextRes( couchFallRiskAlert.getToState() ) ) );

        // With cascading alarms on, a second line is appended holding a messages link built from
        // the signed-in account name.
        if( isUsingCascadingAlarms() )
        {
            msg += "\n" + context.getString(
                    R.string.alert_text_cascading_alarm,
                    MessageFormat.format( MESSAGES_URL_TEMPLATE,
                                          GoogleAuthHelper
                                                  .getAccountName( context ) ) );
        }
        sendMessage( destination, msg );
    }

    /**
     * Left empty, so no email is sent for this alert.
     */
    @Override
    protected void sendEmail( Context context, String destination )
    {

    }

    // State 0 is low risk, 1 is medium risk, anything else is high risk
    private int getSmsTextRes( int state )
    {

        int stateRes;
        // Negative states also fall to default, so any state other than 0 or 1 reads as high risk;
        // for example, -1 and 7 both give the high message.
        switch( state )
        {
            case 0:
                stateRes = R.string.fall_risk_low_score_msg;
                break;

            case 1:
                stateRes = R.string.fall_risk_medium_score_msg;
                break;

            default:
                stateRes = R.string.fall_risk_high_score_msg;
                break;


        }
        return stateRes;
    }

}
