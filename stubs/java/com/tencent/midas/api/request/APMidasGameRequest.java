/*
 * Stand-in for the Midas pay SDK's game-currency request (com.tencent.midas.api.request.APMidasGameRequest).
 * Written for YSDK's build and tests; not the vendor's code. A recharge: saveValue game currency
 * in zone zoneId; all its fields are those of APMidasBaseRequest.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
