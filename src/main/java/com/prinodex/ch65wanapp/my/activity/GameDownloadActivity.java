/*
 * Lists game downloads straight from GameDownloadService.gameDownloadList, a static list whose
 * object is handed to the adapter. Tapping an item's action passes that entity to
 * GameDownloadService.intentService and redraws the list. Progress, finish and cancel events that
 * reach onEventMainThread replace the entry with the matching url in that shared list, then set
 * the list on the adapter again.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.adapter.ListBaseAdapter;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.ui.DividerItemDecoration;
import com.prinodex.ch65wanapp.my.adapter.GameDownloadAdapter;
import com.prinodex.ch65wanapp.my.entity.GameDownloadEntity;
import com.prinodex.ch65wanapp.my.service.GameDownloadService;
import com.lidroid.xutils.util.WeakHandler;
import com.lidroid.xutils.view.annotation.ViewInject;

public class GameDownloadActivity extends PSActivity {
    @ViewInject(R.id.rv_content)
    private RecyclerView rv_content;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    GameDownloadAdapter mAdapter;
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_game_download);
    }

    @Override
    protected void initData() {
        mAdapter = new GameDownloadAdapter();
        rv_content.setLayoutManager(new LinearLayoutManager(context));
        rv_content.addItemDecoration(new DividerItemDecoration(
                context, LinearLayoutManager.VERTICAL));
        mAdapter.setAdapterCallback(new ListBaseAdapter.AdapterCallback() {
            @Override
            public void execute(BaseAdapterEvent event) {
                // The callback treats the event's data as the tapped GameDownloadEntity.
                GameDownloadEntity item = (GameDownloadEntity)event.getData();
             GameDownloadService.intentService(context,item);
                // Redraws all rows after the service call, before any download event arrives.
                mAdapter.notifyDataSetChanged();
            }
        });
        rv_content.setAdapter(mAdapter);
        // The adapter is given the service's list object, the same one onEventMainThread later
        // updates.
        mAdapter.setData(GameDownloadService.gameDownloadList);
    }
    @Override
    public void onEventMainThread(final BaseEvent event) {
        // Only the download events update the list. All other events are ignored.
        if(event.getAction() == BaseEvent.DOWNLOADING
                || event.getAction() == BaseEvent.DOWNLOAD_FINISH
                || event.getAction() == BaseEvent.DOWNLOAD_CANCEL
        ){
          // The list scan runs on the main thread, where the download service changes the list;
          // the WeakHandler then runs setData on the main thread too.
          Runnable runnable = new Runnable() {
              WeakHandler handler = new WeakHandler(new Handler.Callback() {
                  @Override
                  public boolean handleMessage(Message msg) {
                      // Only message 1 is acted on. Returning false lets the handler's own
                      // handleMessage run as well.
                      if(msg.what==1){
                          mAdapter.setData(GameDownloadService.gameDownloadList);
                      }
                      return false;
                  }
              });

              @Override
              public void run() {
                    // The event carries a GameDownloadEntity, and its url is the key used to find
                    // the row.
                    GameDownloadEntity entity = (GameDownloadEntity)event.getData();
                  // Every entry whose url matches is replaced, not only the first. For example,
                  // with three downloads and an event for the second one's url, index 1 gets the
                  // new entity. With no match the list is unchanged, but setData still runs.
                  for (int i = 0; i < GameDownloadService.gameDownloadList.size(); i++) {
                      if(GameDownloadService.gameDownloadList.get(i).url.equals(entity.url)){
                          GameDownloadService.gameDownloadList.set(i,entity);
                      }
                  }
                  handler.sendEmptyMessage(1);
              }
          };
            runnable.run();
        }
    }
    @Override
    protected void initWidget() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
