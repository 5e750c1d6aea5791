/* Stand-in for the LDChangAnReader card reader driver of a terminal whose SDK is not here: reads the simulated card (SimCard). */
package com.taldalin.hybrid.pos.reader;

public class LDChangAnReader extends SimReader {}
