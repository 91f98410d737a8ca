/* Stand-in for the native pjsua2 library: gives System.loadLibrary("pjsua2") something to load; the engine is Java (stubs/org/pjsip/pjsua2). */
int pjsua2_stand_in = 1;
