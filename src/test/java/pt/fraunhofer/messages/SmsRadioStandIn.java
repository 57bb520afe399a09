package pt.fraunhofer.messages;

import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the phone's SMS service (the radio's "isms" binder), which Robolectric lacks: the
 * SmsManager asks it for the SMS subscription before it splits a text into parts; it answers the
 * first subscription and leaves the rest to Robolectric's SmsManager shadow.
 */
@Implements(SmsManager.class)
public class SmsRadioStandIn extends ShadowSmsManager {

    @Implementation
    protected static ISms getISmsServiceOrThrow() {
        return new ISms.Default();
    }
}
