// Stand-in for pjsua2's SWIG module class pjsua2 (its constants).
package org.pjsip.pjsua2;

public class pjsua2 {
    public static final int INVALID_ID = -1;
}
