package ru.ixrobex.alexangan.zvonilka.utils;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

/**
 * Parses and formats phone numbers with libphonenumber.
 */
public class PhoneFormatter {
    private static PhoneFormatter sInstance;

    private PhoneNumberUtil mPhoneNumberUtil;

    public static synchronized PhoneFormatter getPhoneFormatter() {
        if (sInstance == null) {
            sInstance = new PhoneFormatter();
        }
        return sInstance;
    }

    private PhoneFormatter() {
        mPhoneNumberUtil = PhoneNumberUtil.createInstance(ZvonilkaApplication.sApplicationContext);
    }

    /**
     * Never null. For a null or unparseable number mIsValid is false and the other fields null.
     *
     * @param defaultRegion ISO region for numbers without a '+' country code, may be null
     */
    public NumberInfo getNumberInfo(String number, String defaultRegion) {
        NumberInfo numberInfo = new NumberInfo();
        if (number == null) {
            return numberInfo;
        }
        try {
            Phonenumber.PhoneNumber phoneNumber = mPhoneNumberUtil.parse(number, defaultRegion);
            numberInfo.mIsValid = mPhoneNumberUtil.isValidNumber(phoneNumber);
            numberInfo.mCountryCode = mPhoneNumberUtil.getRegionCodeForNumber(phoneNumber);
            numberInfo.mE164Number = mPhoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            numberInfo.mFormattedPhone = mPhoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            Logger.d(PhoneFormatter.class.getSimpleName(), "cannot parse " + number);
        }
        return numberInfo;
    }

    public static class NumberInfo {
        /**
         * ISO region of the number, e.g. "RU".
         */
        public String mCountryCode;
        public boolean mIsValid;
        public String mE164Number;
        public String mFormattedPhone;
    }
}
