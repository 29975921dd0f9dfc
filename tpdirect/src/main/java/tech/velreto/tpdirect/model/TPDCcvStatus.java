/*
 * Keeps one process-wide security-code entry state, starting at EMPTY. The single instance is
 * created lazily by double-checked locking on a volatile field, and it answers whether the current
 * state allows getting a prime or counts as an error.
 */
package tech.velreto.tpdirect.model;

public class TPDCcvStatus {
    public enum Status {
        OK, EMPTY, ERROR, TYPING
    }

    private static volatile TPDCcvStatus instance;

    private Status ccvStatus = Status.EMPTY;

    public static TPDCcvStatus getInstance() {
        if (instance == null) {
            synchronized (TPDCcvStatus.class) {
                if (instance == null) {
                    instance = new TPDCcvStatus();
                }
            }
        }
        return instance;
    }

    /**
     * Only OK allows it; EMPTY, ERROR and TYPING do not.
     */
    public boolean isCanGetPrime() {
        if (ccvStatus == Status.OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only ERROR counts, so EMPTY and TYPING are neither ready nor in error.
     */
    public boolean isHasAnyError() {
        if (ccvStatus == Status.ERROR) {
            return true;
        } else {
            return false;
        }
    }

    public Status getCcvStatus() {
        return ccvStatus;
    }

    public void setCcvStatus(Status ccvStatus) {
        this.ccvStatus = ccvStatus;
    }
}
