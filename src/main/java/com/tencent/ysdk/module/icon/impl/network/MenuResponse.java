/*
 * Parses the menu reply. After the common fields, a zero ret leads into the data object, whose
 * static part is a JSON string with the show switch, menu tag, message URL, picture URL and the
 * item list. Each list entry becomes a MenuItem and is kept only if it has uniq id, title, jump
 * URL and picture URL and its show flag is set. The public fields keep their defaults wherever a
 * step is skipped or throws.
 */
package com.tencent.ysdk.module.icon.impl.network;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.libware.util.StringUtils;
import com.tencent.ysdk.module.icon.impl.floatmenu.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuResponse extends BaseResponse {

    public MenuResponse() {
    }

    /**
     * 动静态2个接口返回的信息，这边都尝试解析
     */
    public String menuMsgUrl = "";
    public String yybPicUrl = "";

    /**
     * Like menuMsgUrl and yybPicUrl, this is set only when the icon may be shown and menu_list
     * exists; otherwise it stays empty.
     */
    public String menuTag = "";

    //一个数据项目包含（跳转链接、摸鱼图片、title等参数）
    public List menuList = new ArrayList();

    //默认不显示icon
    public boolean iconCanBeShowed = false;

    @Override
    public void parseResponse(HttpResponse response) {
        super.parseCommon(response);
        // A non-zero ret leaves every field at its default, e.g. an empty menuList and
        // iconCanBeShowed false.
        if (0 == ret) {
            parseData(response);
        } else {
            Logger.warn("YSDK ICON", response.toString());
        }
    }

    private void parseData(HttpResponse response) {
        HttpResponse data = null;
        try {
            // An exception from getJSONObject or getString is printed and stops parsing, so any
            // part after it is not read.
            if (response.has("data")) {
                data = new HttpResponse(response.getJSONObject("data"));

                // static is read as a string and parsed again as JSON in parseStaticInfo, not
                // taken as a nested object.
                if (data.has("static")) {
                    //静态文件部分
                    String staticInfo = data.getString("static");
                    parseStaticInfo(staticInfo);
                }

                if (data.has("dynamic")) {
                    //动态部分
                    String dynamicInfo = data.getString("dynamic");
                    parseDynamicInfo(dynamicInfo);
                }
            } else {
                Logger.warn("YSDK ICON", response.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param content 动态部分
     **/
    private void parseDynamicInfo(String content) {
    }

    /**
     * @param content 静态部分，
     *                是否显示icon="icon_can_be_showed":
     *                菜单参数等 "menu_list":"[{},{},...]"
     *                menu_msg_url: url
     **/
    private void parseStaticInfo(String content) {
        try {
            HttpResponse staticInfo = new HttpResponse(content);
            // A missing key keeps the default false, which skips everything below.
            if (staticInfo.has("icon_can_be_showed")) {
                int show = staticInfo.getInt("icon_can_be_showed");
                this.iconCanBeShowed = show > 0;
            }
            if (this.iconCanBeShowed) {
                if (staticInfo.has("menu_list")) {
                    // menu_tag, menu_msg_url and yyb_pic_url are read only when menu_list is
                    // present as well.
                    if (staticInfo.has("menu_tag")) {
                        this.menuTag = staticInfo.getString("menu_tag");
                    }
                    if (staticInfo.has("menu_msg_url")) {
                        this.menuMsgUrl = staticInfo.getString("menu_msg_url");
                    }
                    if (staticInfo.has("yyb_pic_url")) {
                        this.yybPicUrl = staticInfo.getString("yyb_pic_url");
                    }

                    // menu_list is itself a JSON string holding an array, so it is parsed a second
                    // time here.
                    JSONArray menu_list = new JSONArray(staticInfo.getString("menu_list"));
                    for (int i = 0; i < menu_list.length(); i++) {
                        // An entry that is not an object throws, which ends the loop but keeps the
                        // items already added.
                        JSONObject obj = menu_list.getJSONObject(i);
                        if (null != obj) {
                            MenuItem newItem = new MenuItem(obj);
                            // Example: an entry with all four strings but show_me 0, or with no
                            // red_point at all, fails isShow and is only logged.
                            if (!StringUtils.isEmpty(newItem.getUniqId()) && !StringUtils.isEmpty(newItem.getTitle()) &&
                                    !StringUtils.isEmpty(newItem.getJumpUrl()) && !StringUtils.isEmpty(newItem.getPicUrl())
                                    && newItem.isShow()) {
                                menuList.add(newItem);
                            } else {
                                Logger.info("item info is null or not set to not show:" + newItem.toString());
                            }
                        }
                    }
                }
            } else {
                Logger.info("iconCanBeShowed is false");
            }

        } catch (Exception e) {
            Logger.error("parseResponseStaticInfo exception");
            e.printStackTrace();
        }
    }

}
