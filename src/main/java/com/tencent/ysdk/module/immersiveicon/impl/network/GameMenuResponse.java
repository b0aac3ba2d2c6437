/*
 * Parses the game menu reply into ImmersiveIconEntry objects kept in the public menuItems list.
 * parseResponse first reads the common fields through parseCommon, and walks data.menu_list only
 * when ret is 0. Each list entry becomes one icon with its description, jump URL and red-dot
 * state. An exception stops the walk, and the items added before it stay in the list.
 */
package com.tencent.ysdk.module.immersiveicon.impl.network;

import android.text.TextUtils;

import com.tencent.ysdk.framework.network.BaseResponse;
import com.tencent.ysdk.libware.log.Logger;
import com.tencent.ysdk.libware.util.HttpResponse;
import com.tencent.ysdk.module.immersiveicon.impl.ImmersiveIconEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameMenuResponse extends BaseResponse {
	private final String dataKey = "data";
	private final String menuListKey = "menu_list";
	private final String descKey = "desc";
	private final String jmpUrlKey = "jmp_url";
	/**
	 * Stays empty when ret is not 0, when data or menu_list is absent, or when the first entry
	 * fails to parse.
	 */
	public List menuItems = new ArrayList();

	@Override
	public void parseResponse(HttpResponse res) {
		super.parseCommon(res);
		if (0 == this.ret)
			parseMenuList(res);
		else
			Logger.warn("YSDK ICON", res.toString());
	}

	private void parseMenuList(HttpResponse res) {
		try {
			if (res.has(dataKey)) {
				HttpResponse data = new HttpResponse(res.getJSONObject(dataKey));
				if (data.has(menuListKey)) {
					// The list is read through getString and then parsed again into a JSONArray.
					JSONArray list = new JSONArray(data.getString(menuListKey));
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						if (null != item) {
							ImmersiveIconEntry icon = new ImmersiveIconEntry();
							if (item.has(descKey))
								icon.setTag(item.getString(descKey));
							if (item.has(jmpUrlKey))
								icon.setUrl(item.getString(jmpUrlKey));
							// The id and last_ts fields are read only once has_red has set the red
							// state above 0. For example, has_red 2 keeps the id and last_ts,
							// while has_red 0 or a missing has_red leaves them unset.
							if (item.has("red_point")) {
								JSONObject redPoint = item.getJSONObject("red_point");
								if (redPoint.has("has_red")) {
									int hasRedPoint = redPoint.getInt("has_red");
									icon.setRed(hasRedPoint > 0);
								}

								if (icon.isRed()) {
									if (redPoint.has("id")) {
										String id = redPoint.getString("id");
										if (!TextUtils.isEmpty(id)) {
											icon.setIconId(id);
										}
									}

									if (redPoint.has("last_ts")) {
										String lastTs = redPoint.getString("last_ts");
										if (!TextUtils.isEmpty(lastTs)) {
											icon.setLastTs(lastTs);
										}
									}
								}
							}

							// Every non-null entry is added, even when it has none of the known
							// keys.
							menuItems.add(icon);
						}
					}
				}
			} else
				Logger.warn("YSDK IMMERSIVE ICON", res.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
