// Stand-in for pjsua2's AudioMedia (a port of the engine's conference bridge).
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
    int mPortId = pjsua2.INVALID_ID;

    public void startTransmit(AudioMedia sink) throws Exception {
        // Only records the link; unlike pjsua2's conference bridge, no audio flows between ports.
        endpoint().link(this, sink, true);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        endpoint().link(this, sink, false);
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    static Endpoint endpoint() throws Exception {
        Endpoint endpoint = Endpoint.sCurrent;
        if (endpoint == null) {
            throw new Exception("library not created");
        }
        return endpoint;
    }
}
