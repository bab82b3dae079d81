package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AppliedStatus;

/**
 * Final outcome of applying the saved configuration; errorMessage is set when it did not apply.
 */
public class AppliedResponse {
    public AppliedStatus status;
    public String errorMessage;
}
