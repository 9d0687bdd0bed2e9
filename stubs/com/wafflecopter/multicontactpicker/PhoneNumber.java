// A small stand-in for the com.wafflecopter.multicontactpicker library (not served by the package
// registries this build reaches), written from this app's callers only: SendSMSFragment and
// SendVoiceSMSFragment.
package com.wafflecopter.multicontactpicker;

import java.io.Serializable;

/** One phone number of a picked contact. */
public class PhoneNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String number;

    public PhoneNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return number;
    }
}
