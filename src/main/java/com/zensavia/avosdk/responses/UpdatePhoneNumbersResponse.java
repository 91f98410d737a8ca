/*
 * Holds a contact count and an array of registered numbers, filled either by Gson from the
 * "ContactsCount" and "RegisteredContacts" keys or through the constructor.
 */
package com.zensavia.avosdk.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Class describes response of update phone numbers request
 * */
public class UpdatePhoneNumbersResponse {

    @SerializedName("ContactsCount")
    private int mContactsCount;
    /**
     * The "RegisteredContacts" key fills mRegisteredNumbers.
     */
    @SerializedName("RegisteredContacts")
    private String[] mRegisteredNumbers;

    public UpdatePhoneNumbersResponse(int contactsCount, String[] registeredNumbers) {
        mContactsCount = contactsCount;
        mRegisteredNumbers = registeredNumbers;
    }

    public int getContactsCount() {
        return mContactsCount;
    }

    public String[] getRegisteredNumbers() {
        return mRegisteredNumbers;
    }
}
