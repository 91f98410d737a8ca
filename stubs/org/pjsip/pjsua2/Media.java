// Stand-in for pjsua2's Media (base of the media types; only AudioMedia exists here).
package org.pjsip.pjsua2;

public class Media {
}
