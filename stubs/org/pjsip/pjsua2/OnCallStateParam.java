// Stand-in for pjsua2's callback parameter OnCallStateParam (read only through toString()).
package org.pjsip.pjsua2;

public class OnCallStateParam {
}
