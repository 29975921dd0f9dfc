/*
 * Process-wide holder of the entry state of three card fields: card number, expiration date and
 * CCV. Each field holds one of the four STATUS_ constants and starts as STATUS_EMPTY. Callers set
 * each state as input changes, then ask whether a prime can be requested or whether any field is
 * in error.
 */
package tech.velreto.tpdirect.model;

public class TPDStatus {

    public static final int STATUS_OK = 0;

    public static final int STATUS_EMPTY = 1;

    public static final int STATUS_ERROR = 2;

    public static final int STATUS_TYPING = 3;
    //輸入中

  private int cardNumberStatus = STATUS_EMPTY;

  private int expirationDateStatus = STATUS_EMPTY;

  private int ccvStatus = STATUS_EMPTY;

  private static volatile TPDStatus instance;


  /**
   * Double-checked locking: the volatile field lets the unlocked check see a fully built instance,
   * and the lock is taken only while it is still null.
   */
  public static TPDStatus getInstance() {
    if (TPDStatus.instance == null) synchronized (TPDStatus.class) {
      if (TPDStatus.instance == null)
        TPDStatus.instance = new TPDStatus();
    }
    return TPDStatus.instance;
  }
    /**
     * True only when all three fields are STATUS_OK; an empty or still-typing CCV blocks it.
     */
    public boolean isCanGetPrime() {
        if (cardNumberStatus == STATUS_OK
                && expirationDateStatus == STATUS_OK
                && ccvStatus == STATUS_OK ) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isHasAnyError() {
        //不允許出現的狀況
        if (cardNumberStatus == STATUS_ERROR
                ||  expirationDateStatus == STATUS_ERROR
                || ccvStatus == STATUS_ERROR ) {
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
