// Stand-in for pjsua2's SWIG vector ToneDescVector (a list of ToneDesc).
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class ToneDescVector extends ArrayList<ToneDesc> {
}
