/*
 * Shows one game's details. It reads the game id, title, icon and other strings from the launching
 * Intent's extras, fetches the game's detail record with that id, and swaps one of three fragments
 * into the fl_content frame. The detail fragment is shown first. A successful response fills the
 * description and size text, hands the entity to the detail and first-recharge fragments, and only
 * then wires the gift-pack and first-recharge buttons, so those two buttons get their listeners
 * only from a successful response. The three fragment instances and fm are created once in
 * initData and reused by every switch.
 */
package com.prinodex.ch65wanapp.game.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.base.util.GsonUtil;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.game.entity.GameDetailEntity;
import com.prinodex.ch65wanapp.game.fragment.GameDetailFmoneyFragment;
import com.prinodex.ch65wanapp.game.fragment.GameDetailFragment;
import com.prinodex.ch65wanapp.game.fragment.GameDetailPackageFragment;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class GameDetailActivity extends PSActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.btn_game_detail)
    private Button btn_game_detail;
    @ViewInject(R.id.btn_package)
    private Button btn_package;
    @ViewInject(R.id.btn_first_recharge)
    private Button btn_first_recharge;
    private FragmentManager fm;
    /**
     * Created once in initData and reused. Each button replaces fl_content with one of these same
     * instances rather than building a new fragment.
     */
    GameDetailFragment mGameDetailFragment;
    GameDetailPackageFragment mGameDetailPackageFragment;
    GameDetailFmoneyFragment mGameDetailFmoneyFragment;
    @ViewInject(R.id.tv_instrut)
    private TextView tv_instrut;
    @ViewInject(R.id.tv_size)
    private TextView tv_size;
    @ViewInject(R.id.iv_game)
    private ImageView iv_game;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.fl_content)
    private FrameLayout fl_content;
    /**
     * Filled from the launching Intent's extras in initData. title also feeds the header text and
     * the first-recharge label, and mico_img feeds the header icon.
     */
    public String gameid,mico_img,title;
    public String focos;
    public String anurl;
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_game_detail);
    }

    @Override
    protected void initData() {
        // Each extra is read by key, and a key missing from the extras leaves its field null.
        gameid=getIntent().getExtras().getString("gameid");
        focos=getIntent().getExtras().getString("focos");
        anurl=getIntent().getExtras().getString("anurl");
        title=getIntent().getExtras().getString("title");
        mico_img=getIntent().getExtras().getString("mico_img");
        // Sends the detail request with only gameid as a parameter. The response handler reaches
        // the fragments through the fields assigned just below.
        getNetData();

        mGameDetailFragment=new GameDetailFragment();
        mGameDetailPackageFragment=new GameDetailPackageFragment();
        mGameDetailFmoneyFragment=new GameDetailFmoneyFragment();
        fm=getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();//开启事务
        // The detail fragment is the initial content of the frame.
        ft.replace(R.id.fl_content,mGameDetailFragment);//将Fragment加入帧布局
        // commitAllowingStateLoss lets the change go through even after the activity state has
        // been saved, at the cost that the change may not be restored later.
        ft.commitAllowingStateLoss();//提交事务
    }

    @Override
    protected void initTitle() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getNetData() {
        HashMap<String, String> map=new HashMap<>();
        map.put("gameid",gameid);
        HttpApi.generalGet("http://www.gamehub.example/mtouch/sdk/game_detail.php", map, new ResponseHandler() {
            @Override
            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                // Failure does nothing visible here, since onShowResultToast below is empty. The
                // package and recharge buttons are then left without click listeners.
                if (isSuccess){
                    // Declared final so the click listeners below test cardproperty and fmoney
                    // from this same response.
                    final GameDetailEntity entity= GsonUtil.getData(data,GameDetailEntity.class);
                    tv_instrut.setText(entity.app_instrut);
                    tv_size.setText(entity.filesize);
                    mGameDetailFragment.setEntity(entity);
                    // The label joins the title, two spaces, the credit and a yuan gift-voucher
                    // suffix. For example, title "Hero" with credit 50 becomes "Hero  50" followed
                    // by that suffix, and it is passed along with fmoney.
                    mGameDetailFmoneyFragment.setData(title+"  "+entity.credit+"元礼品券",entity.fmoney);
                    btn_package.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null or empty cardproperty means there is no gift pack. A short
                            // toast says so, and the frame keeps whatever fragment it already
                            // shows.
                            if (TextUtils.isEmpty(entity.cardproperty)){
                                ToastUtil.showShort(context,"该游戏暂时没有礼包");
                            }else {
                                FragmentTransaction ft=fm.beginTransaction();//开启事务
                                ft.replace(R.id.fl_content,mGameDetailPackageFragment);//将Fragment加入帧布局
                                ft.commitAllowingStateLoss();//提交事务
                            }
                        }
                    });
                    btn_first_recharge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same test applies to fmoney: null or empty shows the
                            // no-first-recharge-voucher toast instead of switching fragments.
                            if (TextUtils.isEmpty(entity.fmoney)){
                                ToastUtil.showShort(context,"该游戏暂时没有首充券");
                            }else {
                                FragmentTransaction ft=fm.beginTransaction();//开启事务
                                ft.replace(R.id.fl_content,mGameDetailFmoneyFragment);//将Fragment加入帧布局
                                ft.commitAllowingStateLoss();//提交事务
                            }
                        }
                    });
                }
            }

            @Override
            public void onShowResultToast(boolean isSuccess, String stateMsg) {

            }
        });
    }

    @Override
    protected void initWidget() {
        tv_name.setText(title);
        BitmapUtils.loadImage(mico_img, iv_game,null);
        // Switches back to the detail fragment built in initData. It needs only fm, not the
        // network response.
        btn_game_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft=fm.beginTransaction();//开启事务
                ft.replace(R.id.fl_content,mGameDetailFragment);//将Fragment加入帧布局
                ft.commitAllowingStateLoss();//提交事务
            }
        });
    }
}
