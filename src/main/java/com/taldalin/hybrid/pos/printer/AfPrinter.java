package com.taldalin.hybrid.pos.printer;

/**
 * A printer driver, named by the config's "printer" key. It prints one job given as JSON text and
 * answers with a JSON object text holding "code" (200 or 500) and "msg".
 */
public interface AfPrinter {
    String print(String params) throws Exception;
}
