/*
 * Text element whose text is picked at random from score-dependent lists instead of typed by the
 * user. The constructor reads parallel arrays: score ranges, a text list for each range, and
 * default texts. setData receives an integer score, finds the first range containing it and picks
 * one text from the list at the same index, or picks from the defaults when the score is the
 * detection view's default value.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TipsTextElement extends MultilineTextElement {

	/**根据分数范围自动切换控制*/
	private String[] scorerange;
	/**
	 * Indexed in step with scorerange: entry i holds the candidates for range i.
	 */
	private List<String[]> scoretext;
	
	/**
	 * Used only when the score equals DetectionView.defaultScore.
	 */
	private String[] defaulttext;
	
	public TipsTextElement(JsonObject json){
		super(json);
		
		subtype = 18;
		
		if(json.has("scorerange")){
			JsonArray arr = json.get("scorerange").getAsJsonArray();
            if(arr != null && arr.size()>0){
				scorerange = new String[arr.size()];
				for(int i = 0;i < scorerange.length;i++){
					scorerange[i] = arr.get(i).getAsString();
				}
            }
		}
		if(json.has("scoretext")){
			JsonArray arr = json.get("scoretext").getAsJsonArray();
            if(arr != null && arr.size()>0){
            	int len = arr.size();
            	scoretext = new ArrayList<String[]>(len);
				for(int i = 0;i < len;i++){
					JsonArray text_arr = arr.get(i).getAsJsonArray();
					// Empty inner lists are kept as empty arrays, so every list keeps its index.
					if(text_arr != null && text_arr.size() > 0 ){
						int text_arr_len = text_arr.size();
						String[] tempText = new String[text_arr_len];
						for(int j = 0;j < text_arr_len; j++){
							tempText[j] = text_arr.get(j).getAsString();
						}
						scoretext.add(tempText);
					} else {
						scoretext.add(new String[0]);
					}
				}
            }
		}
		
		if(json.has("defaulttext")){
			JsonArray arr = json.get("defaulttext").getAsJsonArray();
            if(arr != null && arr.size()>0){
				defaulttext = new String[arr.size()];
				for(int i = 0;i < defaulttext.length;i++){
					defaulttext[i] = arr.get(i).getAsString();
				}
            }
		}
	}
	
	/**
	 * Parses "a_b" into an ordered pair, so "80_60" gives [60, 80], and a single number "75" gives
	 * [75, 75]. A NumberFormatException is logged, and the values parsed before the failure are
	 * kept while the rest stay 0.
	 */
	private int[] getScoreRangeNum(String srcRange){
		
		int[] retI = new int[2];
		try {
			if (srcRange.contains("_")) {
				String[] sp = srcRange.split("_");
				retI[0] = Integer.parseInt(sp[0]);
				retI[1] = Integer.parseInt(sp[1]);
				
				if(retI[0] > retI[1]){
					int temp = retI[1];
					retI[1] = retI[0];
					retI[0] = temp;
				}
			} else {
				retI[0] = retI[1] = Integer.parseInt(srcRange);
			}
		} catch (NumberFormatException ex) {
			TSLog.w("getScoreRangeNum parseInt but range not format!");
			ex.printStackTrace();
		}
		return retI;
	}
	
	/**
	 * Returns null for a missing or empty list, otherwise one entry chosen uniformly at random.
	 */
	private String getRomdomText(String[] textlist){
		if(textlist == null || textlist.length == 0){
			return null;
		}
		Random random = new Random();
		int index = random.nextInt(textlist.length);
		return textlist[index];
	}
	
	@Override
	public boolean hasAction() {
		return false;
	}

	@Override
	public void setData(Object data , boolean isUseTips) {
		// Non-integer data is ignored. The first matching range wins, so overlapping ranges
		// resolve to the earliest entry, and a score matching no range sets pretext to null.
		if(data instanceof Integer){
			int score = (Integer)data;
			if(score != DetectionView.defaultScore){
				for(int i = 0;scorerange != null && i < scorerange.length;i++){
					int[] range = getScoreRangeNum(scorerange[i]);
					if(score >= range[0] && score <= range[1]){
						String[] texts = scoretext.get(i);
						pretext = getRomdomText(texts);
						return;
					}
				}
				pretext = null;
			}else{
				pretext = getRomdomText(defaulttext);
			}
		}
	}
	
}
