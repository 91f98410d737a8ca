/*
 * Describes one call-history record that Gson fills from the JSON keys named in the annotations,
 * with a getter for each field. The object has no setters and is not changed after parsing, so it
 * is read only through the getters.
 */
package com.zensavia.avosdk.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Class which describes fields of History request response
 * */
public class HistoryCall {

    @SerializedName("Id")
    private String mId;
    @SerializedName("PartnerAccountName")
    private String mPartnerAccountName;
    @SerializedName("DialedNumber")
    private String mDialedNumber;
    /**
     * Missing numeric keys such as "BillSec" or "PriceValue" leave the field at 0, so a caller
     * cannot tell 0 from absent.
     */
    @SerializedName("BillSec")
    private int mBillSec;
    @SerializedName("PriceValue")
    private float mPriceValue;
    /**
     * The end time is read from "EndUstamp", while the start time at the next field comes from
     * "StartStamp", so the two keys differ in form.
     */
    @SerializedName("EndUstamp")
    private long mEndTimestamp;
    @SerializedName("StartStamp")
    private long mStartTimestamp;
    @SerializedName("Type")
    private String mType;
    @SerializedName("AvoUser")
    private int mAvoUser;

    public String getId() {
        return mId;
    }

    public String getPartnerAccountName() {
        return mPartnerAccountName;
    }

    public String getDialedNumber() {
        return mDialedNumber;
    }

    public int getBillSec() {
        return mBillSec;
    }

    public long getEndTimestamp() {
        return mEndTimestamp;
    }

    public long getStartTimestamp() {
        return mStartTimestamp;
    }

    public String getType() {
        return mType;
    }

    public int getAvoUser() {
        return mAvoUser;
    }

    public float getPriceValue() {
        return mPriceValue;
    }
}
