/*
 * Holds the live details of one call in memory: the dialled and shown numbers, contact data,
 * timestamps, a call id and a uuid, plus two enums for how the call was answered and what phase it
 * is in. The constructor fixes the identity fields, and everything else is filled in later through
 * setters. It implements Serializable, and every field is a primitive, a String or an enum, so
 * default Java serialization covers the whole object; adding a field of a non-serializable type
 * would make serialization fail.
 */
package ru.ixrobex.alexangan.zvonilka.model;

import java.io.Serializable;

public class Call implements Serializable {

    private int mCallId;
    private String mNumber;
    private String mDisplayNumber;
    private long mContactId;
    private String mDisplayName;
    private String mDisplayPhoto;
    private String mUuid;
    private long mStartTime;
    private long mStartSpeakTime;
    private long mEndTime;
    private int mType;
    private boolean mHangupOnInvite;
    private State mState;

    /**
     * Starts as NOT_ANSERED, so a fresh call reports an answer state before any setter runs;
     * mState, by contrast, stays null until setState is called.
     */
    private AnswerState mAnswerState = AnswerState.NOT_ANSERED;
    private String mSipDIsplayName;
    private String mInitialNumber;
    private String mRecordingPath;

    private boolean mIsActive;

    public Call(int callId, String number, String displayNumber, String uuid, long contactId) {
        this.mCallId = callId;
        this.mNumber = number;
        // Both mNumber and mInitialNumber take the same argument here, but setNumber later changes
        // only mNumber, so mInitialNumber keeps the number the call was created with unless
        // setInitialNumber is called.
        this.mInitialNumber = number;
        this.mDisplayNumber = displayNumber;
        this.mContactId = contactId;
        this.mUuid = uuid;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        this.mNumber = number;
    }

    public String getDisplayNumber() {
        return mDisplayNumber;
    }

    public void setDisplayNumber(String number) {
        this.mDisplayNumber = number;
    }

    public long getContactId() {
        return mContactId;
    }

    public void setContactId(long contactId) {
        this.mContactId = contactId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getDisplayPhoto() {
        return mDisplayPhoto;
    }

    public void setDisplayPhoto(String displayPhoto) {
        this.mDisplayPhoto = displayPhoto;
    }

    public AnswerState getAnswerState() {
        return mAnswerState;
    }

    public void setAnswerState(AnswerState answerState) {
        this.mAnswerState = answerState;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getCallId() {
        return mCallId;
    }

    public void setCallId(int callId) {
        this.mCallId = callId;
    }

    public long getStartSpeakTime() {
        return mStartSpeakTime;
    }

    public void setStartSpeakTime(long startSpeakTime) {
        this.mStartSpeakTime = startSpeakTime;
    }

    public String getSipDIsplayName() {
        return mSipDIsplayName;
    }

    public void setSipDIsplayName(String sipDIsplayName) {
        this.mSipDIsplayName = sipDIsplayName;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    public boolean isHangupOnInvite() {
        return mHangupOnInvite;
    }

    public void setHangupOnInvite(boolean hangupOnInvite) {
        this.mHangupOnInvite = hangupOnInvite;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        this.mState = state;
    }

    /**
     * Returns the number given to the constructor even after setNumber has replaced mNumber,
     * unless setInitialNumber has overwritten it.
     */
    public String getInitialNumber() {
        return mInitialNumber;
    }

    public void setInitialNumber(String initialNumber) {
        this.mInitialNumber = initialNumber;
    }

    public String getRecordingPath() {
        return mRecordingPath;
    }

    public void setRecordingPath(String recordingPath) {
        this.mRecordingPath = recordingPath;
    }

    public enum AnswerState {
        ANSWERED,
        NOT_ANSERED,
        ANSWERED_SOMEWHERE_ELSE,
        DECLINED
    }

    /**
     * Phases a call passes through; this class stores whichever value was last set and does not
     * check the order of transitions.
     */
    public enum State {
        SHOWING_PUSH,
        CALLING,
        SPEAKING,
        ENDED
    }
}
