// Stand-in for pjsua2's SWIG vector StringVector (a list of String).
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}
