/*
 * Stand-in for the share panel that came with ShareSDK's one-step share: a popup listing the
 * platforms in the order the app's item listeners expect (0 Sina Weibo, 1 Tencent Weibo,
 * 2 WeChat friends, 3 WeChat Moments); a tap on a row goes to the app's listener.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SharePopupWindow extends PopupWindow {
    private static final String[] PLATFORMS = {"新浪微博", "腾讯微博", "微信好友", "微信朋友圈"};

    public SharePopupWindow(Context context, AdapterView.OnItemClickListener listener) {
        super(context);
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, PLATFORMS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(Color.BLACK);
                return row;
            }
        });
        list.setOnItemClickListener(listener);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
