/*
 * Binds game entries from GameCenterEntity into the rows of an H5 game list, showing the icon,
 * name, type label and description. On each bind, onBindViewHolder takes the item at the position,
 * resets the icon to a placeholder and then starts the remote image load. It also installs two
 * click handlers. The button either passes the item to the adapter's callback as a
 * BaseAdapterEvent with code 0 when focos is "12", or else sends the user to the account screen if
 * not logged in and to the web screen if logged in. A tap on the row opens the game detail screen
 * with the item's fields in a Bundle.
 */
package com.prinodex.ch65wanapp.game.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.adapter.RecyclerAdapter;
import com.prinodex.ch65wanapp.base.adapter.RecyclerViewHolder;
import com.prinodex.ch65wanapp.base.event.BaseAdapterEvent;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.main.entity.GameCenterEntity;

public class H5GameAdapter extends RecyclerAdapter {

    public View getHolderView(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the layout's params while
        // leaving it to the RecyclerView to add the row.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_h5_game, parent, false);
        return convertView;
    }

    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final GameCenterEntity.Game item = (GameCenterEntity.Game) getItem(position);
        View contentView = holder.getConvertView();
        ImageView iv_game = holder.getView(R.id.iv_game);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_type = holder.getView(R.id.tv_type);
        TextView tv_decribe = holder.getView(R.id.tv_decribe);
        Button btn_goto = holder.getView(R.id.btn_goto);

        // The placeholder goes in first, so a recycled row does not show the previous game's icon
        // while the new image loads.
        iv_game.setImageResource(R.drawable.ic_default);
        BitmapUtils.loadImage(item.mico_img, iv_game, null);
        tv_name.setText(item.title);
        // Only the listed type ids get a label; any other id, or none, clears the label a recycled
        // row showed before.
        switch (item.type_id == null ? "" : item.type_id) {
            case "1":
                tv_type.setText("角色扮演");
                break;
            case "2":
                tv_type.setText("休闲竞技");
                break;
            case "3":
                tv_type.setText("战争策略");
                break;
            case "4":
                tv_type.setText("模拟经营");
                break;
            case "48":
                tv_type.setText("必玩");
                break;
            case "49":
                tv_type.setText("网游");
                break;
            case "50":
                tv_type.setText("单机");
                break;
            case "51":
                tv_type.setText("休闲");
                break;
            case "52":
                tv_type.setText("挑战");
                break;
            case "53":
                tv_type.setText("棋牌");
                break;
            default:
                tv_type.setText("");
        }
        tv_decribe.setText(item.instrut);
        // Both listeners are replaced on every bind and capture the final item, so a recycled row
        // always acts on the game now bound to it.
        btn_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Putting the constant first means a null focos is not an error and simply takes
                // the else branch.
                if ("12".equals(item.focos)) {
                    if (item.anurl != null) {
                        // The adapter does nothing more itself on this path; the registered
                        // callback handles the event, and a null anurl means the tap is ignored.
                        getCallback().execute(new BaseAdapterEvent(0, item));
                    }
                } else {
                    // Login is checked when the button is tapped, not at bind time, so the state
                    // at the moment of the tap decides the branch.
                    if (!CHAppContext.getAppContext().isLogin) {
                        BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), null, BaseUIHelper.AccountActivity);
                    } else {
                        if (item.anurl != null) {
                            // The web screen receives two keys, "title" and "url", with url taken
                            // from anurl.
                            Bundle bundle = new Bundle();
                            bundle.putString("title", item.title);
                            bundle.putString("url", item.anurl);
                            BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.WebActivity);
                        }
                    }
                }
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap needs neither login nor an address; fields that are null go into the
                // Bundle as they are.
                Bundle bundle = new Bundle();
                bundle.putString("gameid", item.gameid);
                bundle.putString("title", item.title);
                bundle.putString("focos", item.focos);
                bundle.putString("anurl", item.anurl);
                bundle.putString("mico_img", item.mico_img);
                BaseUIHelper.LaucherAcitivity(holder.getConvertView().getContext(), bundle, BaseUIHelper.GameDetailActivity);
            }
        });
    }
}
