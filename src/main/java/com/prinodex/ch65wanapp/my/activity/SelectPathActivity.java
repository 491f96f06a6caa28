/*
 * Lets the user browse folders and save one as the download path kept by SharedPreferencesUtils.
 * getFileDir drives every move: it sets curPath, shows it in et_path and refills paths with the
 * subfolders that can be listed. A row tap goes into that folder, ll_back goes up to the parent,
 * and btn_confirm saves the text in et_path.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.util.SharedPreferencesUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.my.adapter.SelectPathAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPathActivity extends PSActivity {

    @ViewInject(R.id.lv_content)
    private ListView lv_content;
    @ViewInject(R.id.et_path)
    private EditText et_path;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.ll_back)
    private View ll_back;
    SelectPathAdapter adapter;
    /**
     * Row positions index into this list, so it must match what the adapter was last given.
     * getFileDir refills it in place.
     */
    private List<String> paths = null;// 存放目录路径
    private String rootPath = "/";
    /**
     * The folder now shown; ll_back climbs up from it.
     */
    private String curPath = "/";


    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_selete_path);
    }

    @Override
    protected void initData() {
     adapter = new SelectPathAdapter();
        if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getDownloadPath())) {
            // When nothing is stored, the app's external files folder "65wanAPP" becomes the
            // default, with a trailing slash.
            SharedPreferencesUtils.getInstance().setDownloadPath(context.getExternalFilesDir("65wanAPP").getPath()+"/");
        }
        rootPath = SharedPreferencesUtils.getInstance().getDownloadPath();
        curPath= rootPath;
        lv_content.setAdapter(adapter);
        paths = new ArrayList<String>();
        getFileDir(rootPath);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getFileDir(paths.get(position));
            }
        });



    }

    @Override
    protected void initTitle() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // "/" has no parent, so a toast is shown instead of a move.
            if(curPath.equals("/")){
                ToastUtil.showShort(context,"已到最上级目录");
            }else{
                // File drops a trailing slash, so "/storage/emulated/0/" goes up to
                // "/storage/emulated".
                getFileDir(new File(curPath).getParent());
            }
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever is in et_path. getFileDir fills it with the listed directory, but
                // manual edits are saved as they are. One trailing slash is kept, as the download
                // appends the file name to the path.
                SharedPreferencesUtils.getInstance().setDownloadPath(new File(et_path.getText().toString()).getPath() + "/");
                finish();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        finish();
            }
        });
    }

    private void getFileDir(String filePath) {
        // Empties the list first, so a folder that yields no entries shows nothing instead of the
        // previous rows.
        paths.clear();
        adapter.setData(paths);
        et_path.setText(curPath=filePath);
        File f = new File(filePath);
        File[] files = f.listFiles();// 列出所有文件
        // listFiles gives null when the path is not a folder or can't be read; the list then stays
        // empty.
        if (files != null && files.length>0) {
            for (int i = 0; i < files.length; i++) {
                // Subfolders that can't be listed are skipped, so every row shown can be opened.
                if (files[i].isDirectory() && files[i].listFiles() != null) {
                    paths.add(files[i].getPath());
                }
            }
            adapter.setData(paths);
        }
    }
}
