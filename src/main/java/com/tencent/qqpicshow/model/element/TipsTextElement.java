/*
 * Text element for portrait scoring: the constructor reads score ranges, per-range message lists
 * and default messages from JSON. setData takes a numeric score, finds the first range that holds
 * it and puts a randomly chosen message from the list at that index into pretext. The default
 * score picks from the default messages instead. It offers no user action.
 */
package com.tencent.qqpicshow.model.element;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 专门处理肖像评测的文字输出
 * */
public class TipsTextElement extends MultilineTextElement {
	
	private String defaulttext[];
	private String scorerange[];
	private List<String[]> scoretext;
	
	/**
	 * scoretext lists pair with scorerange entries by index. An empty inner list is kept as an
	 * empty entry, so each later list keeps its index.
	 */
	public TipsTextElement(JsonObject json) {
		super(json);
		this.subtype = ELEMENT_SUBTYPE_TIPS;
		
		// Each range is a "low_high" or single-value string, parsed only when a score arrives.
		if (json.has("scorerange")) {
			JsonArray tempar = json.get("scorerange").getAsJsonArray();
			if (tempar != null && tempar.size() > 0) {
				scorerange = new String[tempar.size()];
				for (int i = 0; i < scorerange.length; i++)
					scorerange[i] = tempar.get(i).getAsString();
			}
		}
		if (json.has("scoretext")) {
			JsonArray tempar = json.get("scoretext").getAsJsonArray();
			if (tempar != null && tempar.size() > 0) {
				int num = tempar.size();
				scoretext = new ArrayList<String[]>(num);
				for (int i = 0; i < num; i++) {
					JsonArray tempar_i = tempar.get(i).getAsJsonArray();
					if (tempar_i != null) {
						int num_i = tempar_i.size();
						String tempText[] = new String[num_i];
						for (int j = 0; j < num_i; j++) {
							tempText[j] = tempar_i.get(j).getAsString();
						}
						scoretext.add(tempText);
					}
				}
			}
		}
		if (json.has("defaulttext")) {
			JsonArray tempar = json.get("defaulttext").getAsJsonArray();
			if (tempar != null && tempar.size()> 0) {
				defaulttext = new String[tempar.size()];
				for (int i = 0; i < defaulttext.length; i++)
					defaulttext[i] = tempar.get(i).getAsString();
			}
		}
	}
	/**
	 * 处理肖像评测分段提示语
	 * */
	private float[] getScoreRangeNum(String temprange){
		// "60_80" gives [60,80], "80_60" is swapped to [60,80], and "90" gives [90,90]; an
		// unparseable string leaves the unset bounds at 0, so "abc" gives [0,0].
		float range[] = new float[2];
		try{
			if (temprange.contains("_")) {
				String temp[] = temprange.split("_");
				range[0] = Float.valueOf(temp[0]);
				range[1] = Float.valueOf(temp[1]);
				if (range[0] > range[1]) {
					float tmp = range[1];
					range[1] = range[0];
					range[0] = tmp;
				}
			}else{
				range[0] = range[1] = Float.valueOf(temprange);
			}
		}catch(NumberFormatException e){
			TSLog.w("getScoreRangeNum parseInt but range not format!");
			e.printStackTrace();
		}
		return range;
	}
	/**
	 * 获得随机提示语录
	 * */
	private String getRomdomText(String[] templst){
		String temp = null;
		// A null or empty list returns null, which clears pretext.
		if (templst != null && templst.length != 0) {
			Random random=new Random();
			int r = random.nextInt(templst.length);
			temp = templst[r];
		}
		
		return temp;
	}
	
	@Override
	public boolean hasAction() {
		return false;
	}
	
	@Override
	public void setData(Object obj, boolean inner) {
		// Values that are not Integer or Float leave pretext unchanged.
		if (obj instanceof Integer || obj instanceof Float) {
			float score = 0;
			if (obj instanceof Float) {
				score = (Float)obj;
			}else if (obj instanceof Integer) {
				score = (Integer)obj;
			}
			
			// Ranges are checked in order with both ends inclusive, so "0_59","60_100" put a score
			// of 60 in the second; with no match, pretext becomes null.
			if (score != DetectionView.defaultScore) {
				for (int i = 0; scorerange != null && i < scorerange.length; i++) {
					float[] a = getScoreRangeNum(scorerange[i]);
					if (score >= a[0] && score <= a[1]) {
						pretext = getRomdomText(scoretext.get(i));
						return;
					}
				}
				pretext = null;
			}else{
				pretext = getRomdomText(defaulttext);
				return;
			}
		}
	}
}
