/* Stand-in for the LDPrinter printer driver of a terminal whose SDK is not here: prints to a text file (SimPrinter.OUT). */
package com.taldalin.hybrid.pos.printer;

public class LDPrinter extends SimPrinter {
}
