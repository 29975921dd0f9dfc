/*
 * Keeps one process-wide record of the entry state of the card number, the expiration date and the
 * security code as int codes 0 to 3, all starting at STATUS_EMPTY. The single instance is created
 * lazily with double-checked locking on a volatile field. Callers set each field, then ask whether
 * all three allow getting a prime or whether any one is in error.
 */
package tech.velreto.tpdirect.model;

public class TPDStatus {
    public static final int STATUS_OK = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_TYPING = 3;

    private static volatile TPDStatus instance;

    private int cardNumberStatus = STATUS_EMPTY;
    private int expirationDateStatus = STATUS_EMPTY;
    private int ccvStatus = STATUS_EMPTY;

    public static TPDStatus getInstance() {
        if (instance == null) {
            synchronized (TPDStatus.class) {
                if (instance == null) {
                    instance = new TPDStatus();
                }
            }
        }
        return instance;
    }

    /**
     * All three fields must be STATUS_OK. For example, card OK, date OK and code TYPING gives
     * false.
     */
    public boolean isCanGetPrime() {
        if (cardNumberStatus == STATUS_OK && expirationDateStatus == STATUS_OK && ccvStatus == STATUS_OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One ERROR field is enough. The example above has no field at ERROR and gives false here too,
     * so a field still being typed counts as neither ready nor failed.
     */
    public boolean isHasAnyError() {
        if (cardNumberStatus == STATUS_ERROR || expirationDateStatus == STATUS_ERROR || ccvStatus == STATUS_ERROR) {
            return true;
        } else {
            return false;
        }
    }

    public int getCardNumberStatus() {
        return cardNumberStatus;
    }

    public int getExpirationDateStatus() {
        return expirationDateStatus;
    }

    public int getCcvStatus() {
        return ccvStatus;
    }

    /**
     * The setters accept any int without checking. A value outside 0 to 3 counts as neither OK nor
     * ERROR in the two checks above.
     */
    public void setCardNumberStatus(int cardNumberStatus) {
        this.cardNumberStatus = cardNumberStatus;
    }

    public void setExpirationDateStatus(int expirationDateStatus) {
        this.expirationDateStatus = expirationDateStatus;
    }

    public void setCcvStatus(int ccvStatus) {
        this.ccvStatus = ccvStatus;
    }
}
