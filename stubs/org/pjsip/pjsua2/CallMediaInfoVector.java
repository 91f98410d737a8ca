// Stand-in for pjsua2's SWIG vector CallMediaInfoVector (a list of CallMediaInfo).
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
