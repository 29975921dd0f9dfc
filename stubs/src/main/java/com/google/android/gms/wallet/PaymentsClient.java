/*
 * Stand-in for the Google Pay wallet API on the phone (com.google.android.gms.wallet), which no
 * registry here serves: only the members the SDK and an app calling it use, doing the work with
 * one wallet of test cards. Tasks and ApiException are the real play-services ones.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers from the request it is given and the wallet's cards, one per network.
 */
public class PaymentsClient {
    /** The wallet's cards by network, in the order they are offered. */
    static final Map<String, String> CARDS = new LinkedHashMap<>();

    static {
        CARDS.put("VISA", "4242424242424242");
        CARDS.put("MASTERCARD", "5555555555554444");
    }

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    /** Ready when the request allows CARD with a network the wallet has a card of. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        try {
            return Tasks.forResult(cardOf(new JSONObject(request.json)) != null);
        } catch (Exception e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage())));
        }
    }

    /**
     * Payment data whose token is made for the request's gateway from its amount and the wallet's
     * card of an allowed network.
     */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        try {
            JSONObject requestJO = new JSONObject(request.json);
            JSONObject card = cardOf(requestJO);
            if (card == null) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No card for the allowed networks")));
            }
            JSONObject transaction = requestJO.getJSONObject("transactionInfo");
            JSONObject tokenParameters = requestJO.getJSONArray("allowedPaymentMethods").getJSONObject(0)
                    .getJSONObject("tokenizationSpecification").getJSONObject("parameters");
            JSONObject token = new JSONObject()
                    .put("gateway", tokenParameters.getString("gateway"))
                    .put("gatewayMerchantId", tokenParameters.getString("gatewayMerchantId"))
                    .put("totalPrice", transaction.getString("totalPrice"))
                    .put("currencyCode", transaction.getString("currencyCode"))
                    .put("environment", environment == WalletConstants.ENVIRONMENT_TEST ? "TEST" : "PRODUCTION")
                    .put("card", card);
            String number = card.getString("number");
            JSONObject paymentData = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("paymentMethodData", new JSONObject()
                            .put("type", "CARD")
                            .put("info", new JSONObject()
                                    .put("cardNetwork", card.getString("network"))
                                    .put("cardDetails", number.substring(number.length() - 4)))
                            .put("tokenizationData", new JSONObject()
                                    .put("type", "PAYMENT_GATEWAY")
                                    .put("token", token.toString())));
            return Tasks.forResult(PaymentData.fromJson(paymentData.toString()));
        } catch (Exception e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage())));
        }
    }

    /** The first wallet card of a network the CARD method allows, or null. */
    private static JSONObject cardOf(JSONObject request) throws Exception {
        JSONArray methods = request.getJSONArray("allowedPaymentMethods");
        for (int i = 0; i < methods.length(); i++) {
            JSONObject method = methods.getJSONObject(i);
            if (!"CARD".equals(method.getString("type"))) continue;
            JSONArray networks = method.getJSONObject("parameters").getJSONArray("allowedCardNetworks");
            for (Map.Entry<String, String> card : CARDS.entrySet()) {
                for (int j = 0; j < networks.length(); j++) {
                    if (card.getKey().equals(networks.getString(j))) {
                        return new JSONObject().put("network", card.getKey()).put("number", card.getValue());
                    }
                }
            }
        }
        return null;
    }
}
