/*
 * Holds three flags that say whether a phone number, a shipping address and an email are required.
 * Each flag starts false, because the constructor sets nothing, and is read and written only
 * through its getter and setter, with no checks or side effects.
 */
package tech.velreto.tpdirect.api;

public class TPDConsumer {

    private boolean phoneNumberRequired;
    private boolean shippingAddressRequired;
    private boolean emailRequired;

    public TPDConsumer(){

    }

    public boolean isPhoneNumberRequired() {
        return phoneNumberRequired;
    }

    public void setPhoneNumberRequired(boolean phoneNumberRequired) {
        this.phoneNumberRequired = phoneNumberRequired;
    }

    public boolean isShippingAddressRequired() {
        return shippingAddressRequired;
    }

    public void setShippingAddressRequired(boolean shippingAddressRequired) {
        this.shippingAddressRequired = shippingAddressRequired;
    }

    public boolean isEmailRequired() {
        return emailRequired;
    }

    public void setEmailRequired(boolean emailRequired) {
        this.emailRequired = emailRequired;
    }
}
