/*
 * Immutable result code and message; isSuccess compares the code with TPDResponseStatus.SUCCESS,
 * and valueOf copies both fields from a status.
 */
package tech.velreto.tpdirect.dto;

import tech.velreto.tpdirect.constant.TPDResponseStatus;

/**
 * A result code and its message; code 0 is success.
 */
public class TPDResultDto {
    private final int resultCode;
    private final String message;

    public TPDResultDto(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public static TPDResultDto valueOf(TPDResponseStatus status) {
        return new TPDResultDto(status.getStatus(), status.getMsg());
    }

    public boolean isSuccess() {
        return resultCode == TPDResponseStatus.SUCCESS.getStatus();
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
