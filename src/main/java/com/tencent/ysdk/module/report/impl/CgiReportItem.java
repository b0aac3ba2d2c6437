/*
 * Copies each Bundle entry into a string map through getString, so a null Bundle leaves the map
 * empty and non-String values become null.
 */
package com.tencent.ysdk.module.report.impl;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * 每条上报数据结构
 * 
 */
public class CgiReportItem implements Serializable {
	public final HashMap params = new HashMap();

	public CgiReportItem(Bundle params) {
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				this.params.put(key, params.getString(key));
			}
		}
	}

}
