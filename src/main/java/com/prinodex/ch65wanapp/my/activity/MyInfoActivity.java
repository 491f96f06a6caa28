/*
 * Account management screen where the signed-in user changes avatar, nickname and password, binds
 * a phone number, WeChat or Weibo, and switches account. Most actions open a dialog through the
 * base class's DialogShow and check the input locally. They then send an act-keyed request to the
 * same edit_user.php endpoint through HttpApi, handling success in onResultCallBack and failure in
 * onShowResultToast. Bind status and the masked phone number are read from and written back to
 * fields of the shared CHAppContext, and setContentData redraws the WeChat and Weibo rows from
 * them. The avatar flow chains two activity results, a gallery pick and then a crop, before it
 * compresses and uploads the image on a pool thread.
 */
package com.prinodex.ch65wanapp.my.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodex.ch65wanapp.CHAppContext;
import com.prinodex.ch65wanapp.R;
import com.prinodex.ch65wanapp.base.activity.PSActivity;
import com.prinodex.ch65wanapp.base.event.BaseEvent;
import com.prinodex.ch65wanapp.base.http.HttpApi;
import com.prinodex.ch65wanapp.base.http.HttpRequest;
import com.prinodex.ch65wanapp.base.http.ResponseHandler;
import com.prinodex.ch65wanapp.base.util.BaseUIHelper;
import com.prinodex.ch65wanapp.base.util.BitmapUtils;
import com.prinodex.ch65wanapp.base.util.CookieUtils;
import com.prinodex.ch65wanapp.base.util.ToastUtil;
import com.prinodex.ch65wanapp.my.entity.OtherLogin;
import com.lidroid.xutils.util.WeakHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号管理
 */
public class MyInfoActivity extends PSActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tab_upload_head)
    private LinearLayout tab_upload_head;
    @ViewInject(R.id.tab_modify_name)
    private LinearLayout tab_modify_name;
    @ViewInject(R.id.tab_change_account)
    private LinearLayout tab_change_account;
    @ViewInject(R.id.tab_bound_phone)
    private LinearLayout tab_bound_phone;
    @ViewInject(R.id.tab_modify_password)
    private LinearLayout tab_modify_password;
    @ViewInject(R.id.tab_my_email)
    private LinearLayout tab_my_email;
    @ViewInject(R.id.tv_weibo_account)
    private TextView tv_weibo_account;
    @ViewInject(R.id.tab_weibo)
    private LinearLayout tab_weibo;
    @ViewInject(R.id.tv_weixin_account)
    private TextView tv_weixin_account;
    @ViewInject(R.id.tab_weixin)
    private LinearLayout tab_weixin;
    @ViewInject(R.id.tv_weixin_status)
    private TextView tv_weixin_status;
    @ViewInject(R.id.tv_weibo_status)
    private TextView tv_weibo_status;

    /**
     * Supplies the layout whose ids the injected view fields above refer to.
     */
    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_my_info);
    }

    @Override
    protected void initData() {

    }

    /**
     * Wires a click handler on every row of the screen. setContentData is called partway through
     * to set up the WeChat and Weibo rows, whose handlers depend on the current bind state.
     */
    @Override
    protected void initWidget() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tab_upload_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Implicit image picker. Request code 1 is matched in onActivityResult, which
                // forwards the chosen picture to the crop screen.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Checked first so a device with no gallery app gets a toast instead of a failed
                // launch. A launch that still throws is only printed.
                if (BitmapUtils.isIntentAvailable(context, intent)) {
                    try {
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showShort(context, "没有可用的相册程序");
                }
            }
        });
        // 修改昵称
        tab_modify_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogShow inflates the layout with the given style and hands the view and
                // Dialog to OnDialogCreate, where the buttons are wired.
                DialogShow(R.layout.dialog_modify_nickname, R.style.VagueDialog, new DialogCallback() {
                    @Override
                    public void OnDialogCreate(View convertView, final Dialog dialog) {
                        final EditText et_nickname = dialog.findViewById(R.id.et_nickname);
                        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
                        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String nickname = et_nickname.getText().toString();
                                // Only zero-length text is rejected here; any other text,
                                // including spaces alone, is sent as typed.
                                if (TextUtils.isEmpty(et_nickname.getText().toString())) {
                                    ToastUtil.showShort(context, "请填写昵称");
                                } else {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("act", "edit_nickname");
                                    params.put("nickname", nickname);
                                    // GET with act=edit_nickname. Only a success closes the
                                    // dialog, so after a failure the user can edit and retry.
                                    HttpApi.generalGet("https://api.gamesite.example/mtouch/gamesdk/edit_user.php", params, new ResponseHandler() {
                                        @Override
                                        public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                                            if (isSuccess) {
                                                ToastUtil.showShort(context, "修改成功");
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onShowResultToast(boolean isSuccess, String stateMsg) {
                                            // Failures surface here with the server's state
                                            // message, while the success toast comes from
                                            // onResultCallBack.
                                            if (!isSuccess) {
                                                ToastUtil.showShort(context, stateMsg);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
        tab_bound_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menable equal to "Y" means a phone is already bound, so the stored number is
                // shown instead of the bind form.
                if ("Y".equals(CHAppContext.getAppContext().Menable)) {
                    DialogShow(R.layout.dialog_confirm, R.style.VagueDialog, new DialogCallback() {
                        @Override
                        public void OnDialogCreate(View convertView, Dialog dialog) {
                            TextView tv_data = dialog.findViewById(R.id.tv_data);
                            Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
                            Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
                            // After a bind on this screen, mobile holds the masked form written in
                            // the save callback below, e.g. 123****8901.
                            tv_data.setText("恭喜，您已绑定手机,号码为：" + CHAppContext.getAppContext().mobile);
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both buttons only close the dialog; DialogDismiss is the
                                    // base-class counterpart of DialogShow.
                                    DialogDismiss();
                                }
                            });
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogDismiss();
                                }
                            });

                        }
                    });
                } else {
                    DialogShow(R.layout.dialog_bound_phone, R.style.VagueDialog, new DialogCallback() {
                        @Override
                        public void OnDialogCreate(View convertView, final Dialog dialog) {
                            final EditText et_phone = dialog.findViewById(R.id.et_phone);
                            final EditText et_code = dialog.findViewById(R.id.et_code);
                            final Button btn_get_code = dialog.findViewById(R.id.btn_get_code);
                            Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
                            Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Effective order of checks: phone present, phone exactly 11
                                    // characters, code present. The first failure toasts and
                                    // stops. The length test counts characters, not digits.
                                    final String phone = et_phone.getText().toString();
                                    String code = et_code.getText().toString();
                                    if (TextUtils.isEmpty(phone)) {
                                        ToastUtil.showShort(context, "请填写手机号");
                                    } else if (TextUtils.isEmpty(phone)) {
                                        ToastUtil.showShort(context, "请填写验证码");
                                    } else if (phone.length() != 11) {
                                        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                                    } else if (TextUtils.isEmpty(code)) {
                                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                                    } else {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("act", "save_smssubscribe");
                                        params.put("mobile", phone);
                                        params.put("yzm", code);
                                        // act=save_smssubscribe sends the number together with the
                                        // code the user typed as yzm.
                                        HttpApi.generalGet("https://api.gamesite.example/mtouch/gamesdk/edit_user.php", params, new ResponseHandler() {
                                            @Override
                                            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                                                if (isSuccess) {
                                                    ToastUtil.showShort(context, "修改成功");
                                                    // Marks the phone as bound so the next tap on this
                                                    // row shows the confirm dialog. The stored copy is
                                                    // masked by the regex, which keeps the first three
                                                    // and last four digits: 12345678901 becomes
                                                    // 123****8901.
                                                    CHAppContext.getAppContext().Menable = "Y";
                                                    CHAppContext.getAppContext().mobile = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                                                    dialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                                                if (!isSuccess) {
                                                    ToastUtil.showShort(context, stateMsg);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            btn_get_code.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same empty and 11-character checks as confirm, then
                                    // act=smssubscribe asks the server to send a code to that
                                    // number.
                                    final String phone = et_phone.getText().toString();
                                    if (TextUtils.isEmpty(phone)) {
                                        Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                                    } else if (phone.length() != 11) {
                                        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                                    } else {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("act", "smssubscribe");
                                        params.put("mobile", phone);
                                        HttpApi.generalGet("https://api.gamesite.example/mtouch/gamesdk/edit_user.php", params, new ResponseHandler() {
                                            @Override
                                            public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                                                if (isSuccess) {
                                                    // Greyed and disabled before the countdown starts,
                                                    // so it cannot be tapped again until startTask
                                                    // re-enables it at zero.
                                                    btn_get_code.setBackgroundResource(R.drawable.btn_fillet_gray);
                                                    btn_get_code.setEnabled(false);
                                                    btn_get_code.setTextColor(Color.GRAY);
                                                    Toast.makeText(context, "获取验证码成功", Toast.LENGTH_SHORT).show();
                                                    // 验证码倒计时
                                                    startTask(btn_get_code);
                                                }
                                            }

                                            @Override
                                            public void onShowResultToast(boolean isSuccess, String stateMsg) {
                                                if (!isSuccess) {
                                                    ToastUtil.showShort(context, stateMsg);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        });
        // Draws the bind rows once at startup; onEventMainThread runs it again on MODITY_INFO.
        setContentData();
        /**
         * 切换账号
         */
        tab_change_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout order: clear the stored user info, post LOGOUT so subscribers can react,
                // open the account screen, then close this one.
                CookieUtils.deleleuserinfo(context);
                EventBus.getDefault().post(new BaseEvent(BaseEvent.LOGOUT, null));
                BaseUIHelper.LaucherAcitivity(context, null, BaseUIHelper.AccountActivity);
                finish();
            }
        });
        // 修改密码
        tab_modify_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogShow(R.layout.dialog_modify_password, R.style.VagueDialog, new DialogCallback() {
                    @Override
                    public void OnDialogCreate(View convertView, final Dialog dialog) {
                        final EditText et_old_password = dialog.findViewById(R.id.et_old_password);
                        final EditText et_new_password = dialog.findViewById(R.id.et_new_password);
                        Button btn_confirm = dialog.findViewById(R.id.btn_confirm);
                        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
                        btn_confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String newPwd = et_new_password.getText().toString();
                                String oldPwd = et_old_password.getText().toString();
                                // Checks run in order: old password present, new password present,
                                // new length from 6 to 20 inclusive. A 5-character password is
                                // rejected and a 20-character one accepted.
                                if (TextUtils.isEmpty(oldPwd)) {
                                    Toast.makeText(context, "旧密码不能为空", Toast.LENGTH_SHORT).show();
                                } else if (TextUtils.isEmpty(newPwd)) {
                                    Toast.makeText(context, "新密码不能为空", Toast.LENGTH_SHORT).show();
                                } else if (newPwd.length() < 6 || newPwd.length() > 20) {
                                    Toast.makeText(context, "新密码长度为6~20", Toast.LENGTH_SHORT).show();
                                } else {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("act", "save_password");
                                    params.put("oldpassword", oldPwd);
                                    params.put("password", newPwd);
                                    // Sent with generalPost, unlike the other edit_user.php calls
                                    // here, which use generalGet.
                                    HttpApi.generalPost("https://api.gamesite.example/mtouch/gamesdk/edit_user.php", params, new ResponseHandler() {
                                        @Override
                                        public void onShowResultToast(boolean isSuccess, String stateMsg) {
                                            if (!isSuccess) {
                                                ToastUtil.showShort(context, stateMsg);
                                            }
                                        }

                                        @Override
                                        public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                                            if (isSuccess) {
                                                ToastUtil.showShort(context, "修改成功");
                                                // On success both this screen and the dialog are
                                                // closed.
                                                finish();
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                }

                            }
                        });

                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Handles WeChat and Weibo the same way. A has_wx or has_wb value of "1" shows the bound name
     * with green status text and removes the row's click listener. Any other value, null included,
     * leaves a listener that starts binding.
     */
    private void setContentData() {
        // 绑定微信
        if ("1".equals(CHAppContext.getAppContext().has_wx)) {
            tv_weixin_account.setText(CHAppContext.getAppContext().wxname);
            tv_weixin_status.setTextColor(getResources().getColor(R.color.green));
            tv_weixin_status.setText("已绑定");
            // Cleared explicitly because this method runs again on MODITY_INFO, when a listener
            // set while the row was unbound would still be attached.
            tab_weixin.setOnClickListener(null);
        } else {
            tab_weixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Binding takes two UMeng calls. doOauthVerify yields the tokens, then
                    // getPlatformInfo adds avatar and nickname before HttpApi.Bind_Weixin sends
                    // the combined entity.
                    UMShareAPI mShareAPI = UMShareAPI.get(context);
                    if (!mShareAPI.isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
                        ToastUtil.showShort(context, "您未安装微信客户端");
                    } else {
                        // The loading dialog covers only the OAuth step and is dismissed when that
                        // step completes, errors or is cancelled.
                        DialogShow(R.layout.dialog_loading);
                        mShareAPI.doOauthVerify((Activity) context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                DialogDismiss();
                                OtherLogin entity = new OtherLogin();
                                entity.type = "weixin";
                                // WeChat OAuth result keys read here: access_token, unionid and
                                // openid.
                                entity.access_token = map.get("access_token");
                                entity.unionid = map.get("unionid");
                                entity.openId = map.get("openid");
                                mShareAPI.getPlatformInfo((Activity) context, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                        entity.imgUrl = map.get("profile_image_url");
                                        entity.nickname = map.get("screen_name");
                                        HttpApi.Bind_Weixin(context, entity);
                                    }

                                    // Errors and cancels in the profile step do nothing, so no
                                    // bind request is sent and no message is shown.
                                    @Override
                                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media, int i) {

                                    }
                                });
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                DialogDismiss();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                                DialogDismiss();
                            }
                        });
                    }

                }
            });
        }
        // 绑定微博
        if ("1".equals(CHAppContext.getAppContext().has_wb)) {
            tv_weibo_account.setText(CHAppContext.getAppContext().wbname);
            tv_weibo_status.setTextColor(getResources().getColor(R.color.green));
            tv_weibo_status.setText("已绑定");
            tab_weibo.setOnClickListener(null);
        } else {
            tab_weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMShareAPI mShareAPI = UMShareAPI.get(context);
                    if (!mShareAPI.isInstall((Activity) context, SHARE_MEDIA.SINA)) {
                        ToastUtil.showShort(context, "您未安装微博客户端");
                    } else {
                        DialogShow(R.layout.dialog_loading);
                        // Same two-step flow as WeChat, but with the SINA platform, the uid and
                        // access_token keys, and HttpApi.Bind_Weibo.
                        mShareAPI.doOauthVerify((Activity) context, SHARE_MEDIA.SINA, new UMAuthListener() {
                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                DialogDismiss();
                                OtherLogin entity = new OtherLogin();
                                entity.type = "weibo";
                                entity.uid = map.get("uid");
                                entity.access_token = map.get("access_token");
                                mShareAPI.getPlatformInfo((Activity) context, SHARE_MEDIA.SINA, new UMAuthListener() {
                                    @Override
                                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                        entity.imgUrl = map.get("profile_image_url");
                                        entity.nickname = map.get("screen_name");
                                        HttpApi.Bind_Weibo(context, entity);
                                    }

                                    // As with WeChat, a failed profile step ends the bind
                                    // silently.
                                    @Override
                                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media, int i) {

                                    }
                                });
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                DialogDismiss();
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                                DialogDismiss();
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Only RESULT_OK is handled. Request code 1 is the gallery pick and 2 is the crop result.
     * super runs in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // A null Uri means the picker returned nothing usable, and the crop screen is not
                // opened.
                final Uri photoUri = BitmapUtils.getPhotoResultUriForPicture(context, data);
                if (photoUri != null) {
                    Intent intent = new Intent(context, BaseUIHelper.CropActivity);
                    // The picture goes to the crop screen under crop_uri; its output comes back
                    // under crop_return_uri, read in run below.
                    intent.putExtra("crop_uri", photoUri);
                    startActivityForResult(intent, 2);
                }
            } else if (requestCode == 2 && data != null) {
                // Decoding and compression run on the shared HttpRequest pool so the UI thread
                // stays free; the encoded result returns through the handler.
                HttpRequest.getPool().execute(new Runnable() {
                    // This field initialiser runs while onActivityResult builds the Runnable, so
                    // the handler uses that thread's looper. handleMessage, which starts the
                    // upload, therefore runs there and not on the pool thread.
                    WeakHandler handler = new WeakHandler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            String image = (String) msg.obj;
                            HashMap<String, String> params = new HashMap<>();
                            // The upload sends the user's ucuid with the JPEG as base64 text.
                            params.put("ucuid", CHAppContext.getAppContext().ucuid);
                            params.put("base64", image);
                            HttpApi.generalPost("http://api.gamesite.example/mtouch/gamesdk/upimg.php", params, new ResponseHandler() {
                                @Override
                                public void onResultCallBack(boolean isSuccess, String data, JSONObject response) {
                                    if (isSuccess) {
                                        ToastUtil.showShort(context, "上传成功");
                                    }
                                    // Image caches are cleared after every response, success or
                                    // not, so later avatar loads fetch again instead of showing a
                                    // cached picture.
                                    ImageLoader.getInstance().clearMemoryCache();
                                    ImageLoader.getInstance().clearDiskCache();
                                }

                                @Override
                                public void onShowResultToast(boolean isSuccess, String stateMsg) {
                                    if (!isSuccess) {
                                        ToastUtil.showShort(context, stateMsg);
                                    }
                                }
                            });
                            // Returning false follows Handler.Callback rules and lets the
                            // handler's own handleMessage run after this callback.
                            return false;
                        }
                    });

                    @Override
                    public void run() {
                        Uri cropUri = data.getParcelableExtra("crop_return_uri");
                        ByteArrayOutputStream outputStream = null;
                        try {
                            Bitmap photo = BitmapUtils.getImageFile(cropUri, context, 320);
                            outputStream = new ByteArrayOutputStream();
                            // A null bitmap skips the upload without any message.
                            if (photo != null) {
                                // JPEG quality starts at 70 and drops by 10 while the integer KB
                                // size exceeds 100, so 103424 bytes or more triggers another pass
                                // and 103423 does not. For example, 180 KB at 70 and 120 KB at 60,
                                // then 95 KB at 50, which is sent.
                                int i = 70;
                                photo.compress(Bitmap.CompressFormat.JPEG, i, outputStream);
                                while (outputStream.toByteArray().length / 1024 > 100) {  //循环判断压缩后图片是否大于100kb,大于继续压缩
                                    outputStream.reset(); //清空outputStream
                                    i -= 10;
                                    photo.compress(Bitmap.CompressFormat.JPEG, i, outputStream);//按质量i压缩，把压缩后的数据存放到outputStream中
                                }
                                // Base64.DEFAULT wraps the output with line breaks, and those are
                                // sent as part of the string.
                                String iconString = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                                Message msg = new Message();
                                msg.obj = iconString;
                                handler.sendMessage(msg);
                                // Recycled after encoding. The message carries only the string, so
                                // the bitmap is no longer needed.
                                photo.recycle();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        } finally {
                            // Closed in finally whether or not compression succeeded. A
                            // ByteArrayOutputStream holds memory only, so flush and close do no
                            // I/O.
                            if (outputStream != null) {
                                try {
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts down from 60 to 0 on a new thread, sending one message per second whose what field is
     * the seconds left. The button shows "Ns" each time, and the zero message restores the blue,
     * enabled button with its retry label.
     */
    private void startTask(final Button btn_get_code) {
        Thread thread = new Thread() {
            // Built in the Thread's constructor, on the thread that calls startTask, so button
            // updates go to that thread's looper instead of the counting thread.
            WeakHandler handler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    btn_get_code.setText(msg.what + "s");
                    // Runs after the "0s" text is set and replaces it with the retry label.
                    if (msg.what == 0) {
                        btn_get_code.setBackgroundResource(R.drawable.btn_fillet_blue);
                        btn_get_code.setEnabled(true);
                        btn_get_code.setTextColor(Color.WHITE);
                        btn_get_code.setText("重新获取");
                    }
                    return false;
                }
            });
            @Override
            public void run() {
                // Each send comes before its sleep, so 60 appears at once and 0 after about 60
                // seconds. An interrupt only cuts one sleep short, and the loop goes on.
                for (int i = 60; i >= 0; i--) {
                    try {
                        handler.sendEmptyMessage(i);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();

    }

    public interface NewVersionCallback {
        void notNewVersion();
    }

    /**
     * Posts MODITY_INFO on the way out so subscribers can refresh user info after edits made here.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(new BaseEvent(BaseEvent.MODITY_INFO, null));
        super.onDestroy();
    }

    /**
     * Ignores every other action. MODITY_INFO redraws the WeChat and Weibo rows from the current
     * CHAppContext values.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event.getAction() == BaseEvent.MODITY_INFO) {
            setContentData();
        }
    }
}
