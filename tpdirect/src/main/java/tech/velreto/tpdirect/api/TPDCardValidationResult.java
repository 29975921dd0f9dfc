/*
 * Holds the outcome of TPDCard.validate: the detected card type and one flag each for card number,
 * expiry date and CCV. The constructor starts the type at Unknown and every flag at false, so any
 * check that validate skips for null input reads as invalid. The setters are protected, so callers
 * outside the package and its subclasses can only read the result.
 */
package tech.velreto.tpdirect.api;

public class TPDCardValidationResult {
    private TPDCard.CardType cardType;
    private boolean cardNumberValid;
    private boolean expiryDateValid;
    private boolean CCVValid;

    public TPDCardValidationResult() {
        this.cardType = TPDCard.CardType.Unknown;
        this.cardNumberValid = false;
        this.expiryDateValid = false;
        this.CCVValid = false;
    }

    public TPDCard.CardType getCardType() {
        return cardType;
    }

    public boolean isCardNumberValid() {
        return cardNumberValid;
    }

    public boolean isExpiryDateValid() {
        return expiryDateValid;
    }

    public boolean isCCVValid() {
        return CCVValid;
    }

    protected void setCardType(TPDCard.CardType cardType) {
        this.cardType = cardType;
    }

    protected void setCardNumberValid(boolean cardNumberValid) {
        this.cardNumberValid = cardNumberValid;
    }

    protected void setExpiryDateValid(boolean expiryDateValid) {
        this.expiryDateValid = expiryDateValid;
    }

    protected void setCCVValid(boolean CCVValid) {
        this.CCVValid = CCVValid;
    }
}
