package storage;

/** The outcome of one StorageUtils copy or move. */
public class TransferResult {
    private final boolean success;

    public TransferResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
