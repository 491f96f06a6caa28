/*
 * Keeps one MultiThreadDownload per URL in a map, so a Start for a URL already present only shows
 * a toast instead of launching a second download. Cancel stops that download and drops its entry,
 * while Remove only drops the entry, letting the URL be started again.
 */
package com.prinodex.ch65wanapp.base.multidownload;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.base.util.ToastUtil;

import java.util.HashMap;

public class MultiDownloadManager {
    private HashMap<String,MultiThreadDownload> downloadMap;

    public static MultiDownloadManager getInstance(){
        return  InstanceHolder.instance;
    }

    private  MultiDownloadManager(){
       downloadMap=new HashMap<String,MultiThreadDownload>();
    }

    private static class InstanceHolder {
        private static final  MultiDownloadManager instance =new MultiDownloadManager();
    }

    public void setDownloadCallback(String url,DownloadCallback callback){
        // Does nothing for a URL not in the map, so the callback has to be set after Start has
        // added the entry.
        if(downloadMap.containsKey(url)) downloadMap.get(url).setCallback(callback);
    }

    public void Cancel(String url){
        if(downloadMap.containsKey(url)) {
            downloadMap.get(url).Cancel();
            downloadMap.remove(url);
        }
    }
    public void Remove(String url){
        if(downloadMap.containsKey(url)){
            downloadMap.remove(url);
        }
    }

    public void Start(String url,String savePath,String fileName){
        if(downloadMap.containsKey(url)){
            ToastUtil.showShort(CHAppContext.getAppContext(),"正在下载中，请勿重复点击");
        }else{
            MultiThreadDownload multiThreadDownload=new MultiThreadDownload(url,savePath,fileName);
            downloadMap.put(url,multiThreadDownload);
            multiThreadDownload.start();
        }
    }
}
