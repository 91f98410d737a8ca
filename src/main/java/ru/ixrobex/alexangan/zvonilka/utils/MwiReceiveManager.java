package ru.ixrobex.alexangan.zvonilka.utils;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;

/**
 * Gets a fresh voicemail count (SIP MWI) while the profile screen shows it. The SIP account is
 * registered for that if it is not, and unregistered again once the count has come, unless a call
 * is active.
 */
public class MwiReceiveManager {

    private static MwiReceiveManager sInstance;

    private boolean mRegisteredForMwi;

    public static MwiReceiveManager getInstance() {
        if (sInstance == null) {
            sInstance = new MwiReceiveManager();
        }
        return sInstance;
    }

    private MwiReceiveManager() { }

    public void profileScreenAppeared() {
        CallsService service = CallsService.getInstance();
        if (service == null || !service.isConnected()) {
            mRegisteredForMwi = true;
            CallsService.start(ZvonilkaApplication.sApplicationContext, CallsService.INIT_SIP_LIB_AND_REGISTER);
        }
    }

    public void receivedVoicemail() {
        if (mRegisteredForMwi) {
            mRegisteredForMwi = false;
            CallsService service = CallsService.getInstance();
            if (service == null || !service.isActiveCall()) {
                CallsService.start(ZvonilkaApplication.sApplicationContext, CallsService.UNREGISTER);
            }
        }
    }
}
