/*
 * Pairs a raw API response with the typed data parsed from it.
 */
package com.selnotro.atwork.manager.model;

import com.selnotro.atwork.api.sdk.net.ApiResponse;

public class ApiResult<T> {

    public ApiResponse response;



    public T data;


}
