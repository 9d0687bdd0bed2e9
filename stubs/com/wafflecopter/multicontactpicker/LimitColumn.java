// A small stand-in for the com.wafflecopter.multicontactpicker library (not served by the package
// registries this build reaches), written from this app's callers only: SendSMSFragment and
// SendVoiceSMSFragment.
package com.wafflecopter.multicontactpicker;

/**
 * Which contact column the picker is limited to. The app only asks for contacts that have a
 * phone number.
 */
public enum LimitColumn {
    /** Only contacts with at least one phone number are listed. */
    PHONE
}
