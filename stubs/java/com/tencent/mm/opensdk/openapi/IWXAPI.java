/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.IWXAPI). Written for YSDK's
 * build and tests; not the vendor's code. Made by WXAPIFactory.createWXAPI.
 *
 * sendReq starts the WeChat app (package com.tencent.mm) with action
 * "com.tencent.mm.opensdk.action.SEND_REQ" (NEW_TASK) and these extras, so a test can play WeChat:
 *   "wx_appid"            the registered app id (else the one given to createWXAPI)
 *   "wx_caller_package"   the game's package
 *   "wx_transaction"      BaseReq.transaction
 *   "wx_command_type"     int: 1 SendAuth.Req, 2 SendMessageToWX.Req
 *   SendAuth.Req:         "wx_scope", "wx_state"
 *   SendMessageToWX.Req:  "wx_scene" (int), "wx_title", "wx_description", "wx_thumb_data" (byte[]),
 *                         "wx_media_type" ("image" or "webpage"), then "wx_image_data" (byte[], PNG)
 *                         or "wx_webpage_url"
 * The answer does not come back through this stand-in: WeChat answers the game's own
 * <package>.wxapi.WXEntryActivity, which hands it to the game as launcher-intent extras.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Keeps the app id requests are sent under; false for an empty id. */
    boolean registerApp(String appId);

    /** True when the package com.tencent.mm is installed. */
    boolean isWXAppInstalled();

    /** Starts the WeChat app with the request; false when WeChat is missing or cannot be started. */
    boolean sendReq(BaseReq req);
}
