/* Stand-in for the ZTNativeReader card reader driver of a terminal whose SDK is not here: reads the simulated card (SimCard). */
package com.taldalin.hybrid.pos.reader;

public class ZTNativeReader extends SimReader {
    public static int cardMod;

    /** The card slot mode the config chooses ("cardMod"). */
    public static void setCardMod(int mod) {
        cardMod = mod;
    }
}
