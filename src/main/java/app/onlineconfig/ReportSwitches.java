/*
 * Carries two flags, validResponse and resultSame, together as one mutable value.
 */
package app.onlineconfig;

class ReportSwitches {
    public boolean validResponse;
    public boolean resultSame;

    public ReportSwitches(boolean validResponse, boolean resultSame) {
        this.validResponse = validResponse;
        this.resultSame = resultSame;
    }
}
