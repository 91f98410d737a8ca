// Stand-in for pjsua2's AuthCredInfo (digest credentials of an account).
package org.pjsip.pjsua2;

public class AuthCredInfo {
    /**
     * Unlike pjsua2, the stub exposes no getters or setters.
     */
    private final String mScheme;
    private final String mRealm;
    private final String mUsername;
    private final int mDataType;
    final String mData;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        mScheme = scheme;
        mRealm = realm;
        mUsername = username;
        mDataType = dataType;
        mData = data;
    }
}
