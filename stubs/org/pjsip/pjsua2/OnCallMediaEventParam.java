// Stand-in for pjsua2's callback parameter OnCallMediaEventParam (read only through toString()).
package org.pjsip.pjsua2;

public class OnCallMediaEventParam {
}
