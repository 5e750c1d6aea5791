/* Stand-in for the CTPrinter printer driver of a terminal whose SDK is not here: prints to a text file (SimPrinter.OUT). */
package com.taldalin.hybrid.pos.printer;

public class CTPrinter extends SimPrinter {
}
