/*
 * Base for persisted models that need downloaded files. Subclasses list their resource URLs, give
 * a numeric id and parse themselves, and isDownloaded checks each URL with ResourceHelpManager.
 */
package com.tencent.qqpicshow.model;

import com.activeandroid.Model;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;

import java.util.List;

public abstract class ResourceModel extends Model{
    public abstract List<String> getDownloadRsc();
    public abstract int getSId();
    public abstract void parse();
    
    /**
     * Stops at the first URL that is not yet downloaded; an empty list counts as fully downloaded.
     */
    public boolean isDownloaded(){
        List<String> rscList = getDownloadRsc();
        boolean downloaded = true;
        ResourceHelpManager manager = ResourceHelpManager.getInstance();
        for(String url: rscList){
            if(!manager.urlDownloaded(url)){
                downloaded = false;
                break;
            }
        }
        return downloaded;
    }
}
