/*
 * Gathers the resources to download for one decoration package by expanding each of its suites
 * into that suite's resource downloadables.
 */
package com.tencent.qqpicshow.model;

import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.downloadable.BatchDownloadable;
import com.tencent.qqpicshow.model.downloadable.ResourceDownloadable;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;

import java.util.LinkedList;
import java.util.List;

public class DecoPackageDownloadable extends BatchDownloadable {

    private int packageId;

    public DecoPackageDownloadable(int packageId){
        this.packageId = packageId;
    }

    @Override
    public List<ResourceDownloadable> getDownloadableListImpl() {
        List<ResourceDownloadable> rscDownloadAbles = new LinkedList<ResourceDownloadable>();
        List<DecoSuite> items = SuiteManager.getInstance().getDecoSuitesByDecoPackage(packageId);
        ResourceDownloader downloader = ResourceDownloader.getInstance();
        for(int i=0;i<items.size();++i){
            int suiteId = items.get(i).id;
            SuiteDownloadable downloadAble = downloader.getOrCreateSuiteDownloadAble(suiteId);
            List<ResourceDownloadable> rscLs = downloadAble.getDownloadableList();
            rscDownloadAbles.addAll(rscLs);
        }
        return rscDownloadAbles;
    }
}
