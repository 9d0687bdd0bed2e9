// A small stand-in for the com.wafflecopter.multicontactpicker library (not served by the package
// registries this build reaches), written from this app's callers only: SendSMSFragment and
// SendVoiceSMSFragment.
package com.wafflecopter.multicontactpicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One contact returned by the picker: its contact id (ContactsContract CONTACT_ID, as text), its
 * display name and all of its phone numbers, in the order the contacts provider gave them.
 */
public class ContactResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String contactID;
    private final String displayName;
    private final ArrayList<PhoneNumber> phoneNumbers;

    public ContactResult(String contactID, String displayName, List<PhoneNumber> phoneNumbers) {
        this.contactID = contactID;
        this.displayName = displayName;
        this.phoneNumbers = phoneNumbers == null
                ? new ArrayList<PhoneNumber>() : new ArrayList<PhoneNumber>(phoneNumbers);
    }

    public String getContactID() {
        return contactID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    @Override
    public String toString() {
        return "ContactResult{" + contactID + ", " + displayName + ", " + phoneNumbers + "}";
    }
}
