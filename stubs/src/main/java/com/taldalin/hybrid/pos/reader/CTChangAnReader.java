/* Stand-in for the CTChangAnReader card reader driver of a terminal whose SDK is not here: reads the simulated card (SimCard). */
package com.taldalin.hybrid.pos.reader;

public class CTChangAnReader extends SimReader {}
