/*
 * Gathers string key/value report parameters in a TreeMap, so they come back sorted by key.
 */
package com.report.mladsdk;

import com.report.mladsdk.utils.MLAdReportLog;

import java.util.Map;
import java.util.TreeMap;

public class MLAdReportData {

    private Map<String, String> mParamMap = new TreeMap<String, String>();

	public void setParam(String key, String value) {
		// Null keys are skipped, since a TreeMap rejects them.
		if (key != null) {
			mParamMap.put(key, value);
		}
	}
	public Map<String, String> getMapUserExtraData() {
		if (mParamMap == null || mParamMap.size() <= 0) {
			MLAdReportLog.e("MLAdReportData："+"addParam is null");
		}
		return mParamMap;
	}
}
