/*
 * Holds a card's last four digits with no setter. The constructor is private, so getInstance is
 * the only way to create one, and it stores the value as given, null included.
 */
package tech.velreto.tpdirect.callback.dto;

import org.json.JSONException;

/**
 * The card data (last four digits).
 */

public class TPDCardDto {

    private String lastFour;

    public static TPDCardDto getInstance(String lastFour) throws JSONException {
        return new TPDCardDto(lastFour);
    }

    private TPDCardDto(String lastFour) {
        this.lastFour = lastFour;
    }

    public String getLastFour() {
        return lastFour;
    }

    @Override
    public String toString() {
        return "TPDCardDto{" +
                "lastFour='" + lastFour + '\'' +
                '}';
    }
}
