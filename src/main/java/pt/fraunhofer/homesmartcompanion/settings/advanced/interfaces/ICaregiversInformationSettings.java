/*
 * Declares the caregivers information model: three caregiver slots named Main, Optional1 and
 * Optional2, each with a name, phone numbers, emails and a contact reference. These are reachable
 * either through per-slot accessors or through accessors keyed by CaregiversManager.CaregiverType.
 * The model also stores the call center choice that CallCenterManager reads, plus flags for using
 * a call center and cascading alarms.
 */
package pt.fraunhofer.homesmartcompanion.settings.advanced.interfaces;

import pt.fraunhofer.homesmartcompanion.CaregiversManager;
import pt.fraunhofer.homesmartcompanion.settings.interfaces.IDatabaseModel;

public interface ICaregiversInformationSettings extends IDatabaseModel {
    String getNameMain();

    void setNameMain(String nameMain);

    String getNameOptional1();

    void setNameOptional1(String nameOptional1);

    String getNameOptional2();

    void setNameOptional2(String nameOptional2);

    String getPhonesMain();

    void setPhonesMain(String phonesMain);

    String getPhonesOptional1();

    void setPhonesOptional1(String phonesOptional1);

    String getPhonesOptional2();

    void setPhonesOptional2(String phonesOptional2);

    String getEmailsMain();

    void setEmailsMain(String emailsMain);

    String getEmailsOptional1();

    void setEmailsOptional1(String emailsOptional1);

    String getEmailsOptional2();

    void setEmailsOptional2(String emailsOptional2);

    /**
     * Returns a boxed Boolean, unlike the primitive flags declared beside it.
     */
    Boolean hasCallCenterConfigured();

    /**
     * Holds the id that CallCenterManager.getSelectedCallCenter looks up; the id is consulted only
     * when isUseCallCenter is true, and an empty value yields no call center.
     */
    String getCallCenter();

    void setCallCenter(String callCenter);

    boolean isUseCallCenter();

    void setUseCallCenter(boolean useCallCenter);

    boolean isUseCascadingAlarms();

    void setUseCascadingAlarms(boolean useCascadingAlarms);

    boolean hasSelectedCallCenter();

    String getContactRefMain();

    void setContactRefMain(String contactRefMain);

    String getContactRefOptional1();

    void setContactRefOptional1(String contactRefOptional1);

    String getContactRefOptional2();

    void setContactRefOptional2(String contactRefOptional2);

    /**
     * The accessors from here on take a CaregiverType argument in place of the slot suffix used in
     * the names above.
     */
    public String getContactRef(CaregiversManager.CaregiverType type);

    public void setContactReference(String contactReference, CaregiversManager.CaregiverType type);

    public String getPhoneNumbers(CaregiversManager.CaregiverType type);

    public void setPhoneNumbers(String phoneNumbers, CaregiversManager.CaregiverType type);

    public String getEmailAddresses(CaregiversManager.CaregiverType type);

    public void setEmailAddresses(String emailAddresses, CaregiversManager.CaregiverType type);

    public String getName(CaregiversManager.CaregiverType type);

    public void setName(String name, CaregiversManager.CaregiverType type);

    void resetInMemory();
}
