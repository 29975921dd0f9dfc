package tech.velreto.tpdirect.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The list keeps insertion order, and indexes passed to remove and update refer to that order.
 */
public class TPDCart {
    private List<TPDPaymentItem> paymentItems = new ArrayList<>();

    /**
     * Constructor.
     */
    public TPDCart() {
    }

    /**
     * Add a payment item to cart.
     *
     * @param tpdPaymentItem is the item to add.
     */
    public void addPaymentItem(TPDPaymentItem tpdPaymentItem) {
        this.paymentItems.add(tpdPaymentItem);
    }


    /**
     * Get payment items detail.
     *
     * @return Payment items.
     */
    public List<TPDPaymentItem> getPaymentItems() {
        // Returns the live list, not a copy, so changes made through it change the cart and its
        // total.
        return this.paymentItems;
    }


    /**
     * Remove a payment item from cart by index.
     *
     * @param index is a item's index of cart.
     */
    public void removePaymentItem(int index) {
        // Negative indexes are ignored as well.
        if (this.paymentItems.size() - 1 >= index && index >= 0) {
            this.paymentItems.remove(index);
        } else {
            //Cart is Empty or index over cart's size.
        }
    }


    /**
     * Update a payment item by index, Put a new TPDPaymentItem into cart's index place.
     *
     * @param index              is a item's index of cart.
     * @param tpdPaymentItem     is a new item.
     */
    public void updatePaymentItem(int index, TPDPaymentItem tpdPaymentItem) {
        if (this.paymentItems.size() - 1 >= index && index >= 0) {
            // Removing and then inserting at the same index keeps every other item in its place.
            this.paymentItems.remove(index);
            this.paymentItems.add(index, tpdPaymentItem);
        } else {
            //Cart is Empty or index over cart's size.
        }
    }


    /**
     * Get cart's total amount.
     *
     * @return Cart's total amount(DecimalScale is 2).
     */
    public String calculateCartTotal() {
        BigDecimal currentTotal = BigDecimal.ZERO;
        for (TPDPaymentItem item : this.getPaymentItems()) {
            BigDecimal addTotal = new BigDecimal(item.getAmount());
            currentTotal = currentTotal.add(addTotal);
        }
        // Sums at full precision and rounds once at the end. For example, 1.005 + 2 = 3.005
        // becomes "3.00" under half-even. An empty cart gives "0.00".
        return currentTotal.setScale(2, RoundingMode.HALF_EVEN).toString();
    }
}
