// Stand-in for pjsua2's callback parameter OnCallReplaceRequestParam (read only through toString()).
package org.pjsip.pjsua2;

public class OnCallReplaceRequestParam {
}
