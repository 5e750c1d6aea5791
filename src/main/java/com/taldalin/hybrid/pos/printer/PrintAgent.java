package com.taldalin.hybrid.pos.printer;

/**
 * Hands print jobs to the printer driver that initPos set. With no driver set, a job gets an error
 * answer.
 */
public class PrintAgent {
    private AfPrinter printer;

    public void setPrinter(AfPrinter printer) {
        this.printer = printer;
    }

    public String print(String params) throws Exception {
        if (printer == null) {
            return "{\"code\":500,\"msg\":\"未配置打印机\"}";
        }
        return printer.print(params);
    }
}
