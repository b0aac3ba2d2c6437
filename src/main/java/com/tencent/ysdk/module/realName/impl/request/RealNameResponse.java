/*
 * Parses a real-name submission reply and normalizes its flag. After the common parse, a ret of 1
 * remaps the server flag to the codes passed on to callers and appends the new flag to msg. Any
 * other ret clears flag to 0, which RealNameModule treats as success.
 */
package com.tencent.ysdk.module.realName.impl.request;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;

public class RealNameResponse extends BaseResponse { 

    @Override
    public void parseResponse(HttpResponse httpResponse) {
        super.parseCommon(httpResponse);
        if(1 == this.ret){
            Logger.warn("YSDK_RealName", httpResponse.toString());

            // Example: server flag 101 becomes 3, while unlisted values such as 8 become 100105,
            // the same as 1 to 4 and 7.
            switch (this.flag){
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                    this.flag = 100105;
                    break;
                case 5:
                    this.flag = 1;
                    break;
                case 6:
                    this.flag = 2;
                    break;
                case 32:
                case 104:
                    this.flag = 103001;
                    break;
                case 100:
                    this.flag = 6;
                    break;
                case 101:
                    this.flag = 3;
                    break;
                case 102:
                    this.flag = 4;
                    break;
                case 103:
                    this.flag = 5;
                    break;
                default:{
                    this.flag = 100105;
                }
            }
           
            // Example: msg "error" with mapped flag 3 becomes "error3".
            this.msg = this.msg.toString() + this.flag;
            
        }
        else{
            // Any ret other than 1 resets flag to 0, whatever the server sent.
            this.flag = 0;
        }
        
    }

}
