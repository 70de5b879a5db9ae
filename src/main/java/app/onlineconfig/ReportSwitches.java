package app.onlineconfig;

class ReportSwitches {
    public boolean reportEnabled;
    public boolean syncEnabled;

    public ReportSwitches(boolean reportEnabled, boolean syncEnabled) {
        this.reportEnabled = reportEnabled;
        this.syncEnabled = syncEnabled;
    }
}
