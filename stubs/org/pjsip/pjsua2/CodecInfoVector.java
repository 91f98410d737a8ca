// Stand-in for pjsua2's SWIG vector CodecInfoVector (a list of CodecInfo).
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CodecInfoVector extends ArrayList<CodecInfo> {
}
