// Stand-in for pjsua2's callback parameter OnCallMediaStateParam (read only through toString()).
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
