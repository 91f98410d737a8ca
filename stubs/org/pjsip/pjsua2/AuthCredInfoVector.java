// Stand-in for pjsua2's SWIG vector AuthCredInfoVector (a list of AuthCredInfo).
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
