/*
 * Process-wide singleton holding the current frame list and style-grouped views of it.
 * refreshFrames replaces the list, drops both cached groupings and, on a new app version, asks
 * ResourceManager to index each frame's urls. getFrameListByStyle builds the groupings lazily
 * through refreshFrameListByStyle, which buckets frames under the styles ResourceManager says to
 * show, while getPublicFrames and getRandomFrames return ids of frames that have a style and are
 * downloaded.
 */
package com.tencent.qqpicshow.model;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.tencent.qqpicshow.mgr.PkgManager;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.Checker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class FrameManager {

  /**
   * volatile so the double-checked lock in getInstance publishes a fully built instance.
   */
  private static volatile FrameManager _instance;

  public static FrameManager getInstance() {
    if (_instance == null) {
      synchronized (FrameManager.class) {
        if (_instance == null) {
          _instance = new FrameManager();
        }
      }
    }
    return _instance;
  }

  private ResourceList<Frame> frameList;
  /**
   * Non-empty style groups whose style has a name; null means the groupings must be rebuilt.
   */
  private List<Pair<ItemStyle, List<Frame>>> frameStylePairs;
  /**
   * The same groups filtered to frames with styles and a non-empty thumb, keeping only groups left
   * non-empty; this is what getFrameListByStyle returns.
   */
  private List<Pair<ItemStyle, List<Frame>>> frameStylePairsWithoutNullData = new ArrayList<Pair<ItemStyle, List<Frame>>>();

  public void refreshFrames(List<Frame> frames) {
    if (null == frames) {
      TSLog.e("func refreshFrames, frames is null");
      return;
    }
    
    TSLog.i("func refreshFrames, frames.size:" + frames.size());
    frameList = new ResourceList<Frame>(frames);
    // Resetting both caches makes the next getFrameListByStyle regroup the new frames.
    frameStylePairs = null;
    frameStylePairsWithoutNullData.clear();
    buildDownloadedIndex();
  }
  
  public void buildDownloadedIndex() {
    if (null == frameList) {
      return;
    }
    List<Frame> frames = frameList.getList();
    if (null == frames || frames.size() == 0) {
      return;
    }
    // Indexing happens only when PkgManager reports a new app version.
    if (!PkgManager.isAppNewVersion()) {
      return;
    }
    for (Frame f : frames) {
      if (f != null) {
        ResourceManager.getInstance().buildDownloadedIndex(f.getDownloadRsc());
      }
    }
  }

  public int size() {
    return (frameList == null) ? 0 : frameList.size();
  }
  
  public int sizePublic() {
    return getPublicFrames().size();
  }

  public Frame getFrame(int id) {
    return (frameList != null) ? frameList.get(id) : null;
  }
  
  public List<Integer> getPublicFrames(){
    ArrayList<Integer> ids = new ArrayList<Integer>();
    if (frameList != null) {
      for (int i = 0; i < frameList.size(); i++) {
        Frame frame = frameList.getList().get(i);
        // A frame counts only with at least one decoded style and when ResourceModel reports it
        // downloaded; ids keep frame-list order.
        if (!frame.isStyleNull() && frame.isDownloaded()) {
          ids.add(frame.id);
        }
      }
    }
    return ids;
  }
  
  public List<Integer> getRandomFrames() {
    List<Integer> ids = getPublicFrames();
    Random rnd = new Random();
    // Fisher–Yates shuffle: each position i, from last to first, swaps with a random index in
    // 0..i. For ids [7,8,9], i=2 picking 0 gives [9,8,7], then i=1 picks between the first two.
    for (int i = ids.size() - 1; i >= 0; i--) {
      int index = rnd.nextInt(i + 1);
      int a = ids.get(index);
      ids.set(index, ids.get(i));
      ids.set(i, a);
    }
    return ids;
  }

  public void refreshFrameListByStyle() {
    List<ItemStyle> showInStyle = ResourceManager.getInstance().getSuiteShowStyles();
    // On this early return frameStylePairs stays null, so the next getFrameListByStyle tries
    // again.
    if (Checker.isEmpty(showInStyle) || null == frameList) {
      return;
    }
    TSLog.v("showInStyle.size:" + showInStyle + ",frameList.size:" + frameList.size() 
        + ",frameStylePairsWithoutNullData.size:" + frameStylePairsWithoutNullData.size());

    int[] styleId = new int[showInStyle.size()];
    for (int i = 0; i < showInStyle.size(); i++) {
      styleId[i] = showInStyle.get(i).id;
    }

    // Buckets keyed by style id; a frame matching several shown styles is added to each of their
    // buckets.
    SparseArray<List<Frame>> data = new SparseArray<List<Frame>>();
    for (int i = 0; i < frameList.size(); i++) {
      Frame frame = frameList.getList().get(i);
      for (int j = 0; j < styleId.length; j++) {
        if (frame.isStyle(styleId[j])) {
          List<Frame> listFrame = data.get(styleId[j]);
          if (listFrame == null) {
            listFrame = new ArrayList<Frame>();
            data.put(styleId[j], listFrame);
          }
          listFrame.add(frame);
        }
      }
    }

    List<Pair<ItemStyle, List<Frame>>> result = new ArrayList<Pair<ItemStyle, List<Frame>>>();

    // Walks styles in the order ResourceManager gave them, so both outputs keep that order and
    // skip styles with no frames.
    for (int i = 0; i < showInStyle.size(); i++) {
      List<Frame> frameForStyle = data.get(showInStyle.get(i).id);
      if (frameForStyle != null) {
        // Descending modifytime: with times 300 and 100, compare(frame100, frame300) returns 200,
        // placing the 300 frame first.
        Collections.sort(frameForStyle, new Comparator() {
          public int compare(Object arg0, Object arg1) {
            Frame d0 = (Frame) arg0;
            Frame d1 = (Frame) arg1;
            return d1.modifytime - d0.modifytime;
          }
        });
        result.add(new Pair<ItemStyle, List<Frame>>(showInStyle.get(i), frameForStyle));

        // Only frames with decoded styles and a thumb enter the filtered group, and a group left
        // empty is not added.
        List<Frame> tempFrame = new ArrayList<Frame>();
        for (Frame frame : frameForStyle) {
          if (frame != null && !frame.isStyleNull() && !TextUtils.isEmpty(frame.thumb)) {
            tempFrame.add(frame);
          }
        }
        if (tempFrame.size() > 0) {
          frameStylePairsWithoutNullData.add(new Pair<ItemStyle, List<Frame>>(showInStyle.get(i),
              tempFrame));
        }
      }
    }
    
    // The i-- after a removal makes the element shifted into slot i get checked; for [A without a
    // name, B], A is removed and B, now at 0, is examined next. This affects frameStylePairs only.
    if (result != null && result.size() != 0) {
      for (int i = 0; i < result.size(); i++) {
        Pair<ItemStyle, List<Frame>> curPair = result.get(i);
        if (curPair != null && TextUtils.isEmpty(curPair.first.name)) {
          result.remove(i);
          i--;
        }
      }
    }
    
    frameStylePairs = result;
    TSLog.i("func refreshFrameListByStyle,"
        + "frameStylePairs.size:" + frameStylePairs.size()
        + ",frameStylePairsWithoutNullData.size:" + frameStylePairsWithoutNullData.size());
  }

  public List<Pair<ItemStyle, List<Frame>>> getFrameListByStyle() {
    // Builds lazily on first use or after refreshFrames; the list returned is the thumb-filtered
    // one, not frameStylePairs.
    if (frameStylePairs == null) {
      TSLog.w("null == frameStylePairs");
      refreshFrameListByStyle();
    }
    return frameStylePairsWithoutNullData;
  }
}
