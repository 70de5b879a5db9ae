package app.onlineconfig;

class SyncResult {
    public boolean validResponse;
    public boolean resultSame;

    public SyncResult(boolean validResponse, boolean resultSame) {
        this.validResponse = validResponse;
        this.resultSame = resultSame;
    }
}
