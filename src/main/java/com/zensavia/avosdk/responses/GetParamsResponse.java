package com.zensavia.avosdk.responses;

/**
 * Class describes response of get params request
 * */
public class GetParamsResponse extends BaseDataResponse {
      //All fields in base class
}
