/*
 * Collects the affiliate codes from a merchant reference JSON object into a list, created only
 * through valueOf. A null object, or one without an affiliate_codes array, still yields an empty
 * list, so getAffiliateCodes never returns null.
 */
package tech.velreto.tpdirect.callback.dto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The merchant reference info parsed from JSON.
 */

public class TPDMerchantReferenceInfoDto {

    private List<String> affiliateCodes;

    public static TPDMerchantReferenceInfoDto valueOf(JSONObject merchantReferenceInfo) throws JSONException {
        List<String> affiliateCodes = new ArrayList<>();

        if (merchantReferenceInfo != null) {
            JSONArray array = merchantReferenceInfo.optJSONArray("affiliate_codes");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element goes through getString, which may throw JSONException and abort
                    // the whole parse.
                    affiliateCodes.add(array.getString(i));
                }
            }
        }

        return new TPDMerchantReferenceInfoDto(affiliateCodes);
    }

    private TPDMerchantReferenceInfoDto(List<String> affiliateCodes) {
        this.affiliateCodes = affiliateCodes;
    }

    /**
     * Returns the stored ArrayList itself, so edits made by the caller change this object's list.
     */
    public List<String> getAffiliateCodes() {
        return affiliateCodes;
    }

    @Override
    public String toString() {
        return "TPDMerchantReferenceInfo{" +
                "affiliateCodes=" + affiliateCodes +
                '}';
    }
}
