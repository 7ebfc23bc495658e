/*
 * An about screen that sets its layout, fills one text view with a fixed introduction at a reduced
 * size, and closes itself when closeIntroductions is invoked. That method's single View parameter
 * matches the form Android uses for click handlers declared in layout XML.
 */
package com.example.bridge.fifth.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.microdisk.R;

/**
 * 介绍页面
 */
public class Introductions extends Activity {

    private Context mContext;
    private TextView tv_introduce;
    private LinearLayout ll_phone, ll_net;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_intoduction);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_net = (LinearLayout) findViewById(R.id.ll_net);
        tv_introduce.setText("       示例广场商业部分是上海真正意义上的花园式购物中心，采用立体造园手法，"
                + "整个商场呈现出的是一个层层叠叠的阶梯型花园，各种植物鲜花遍布于商场的每个角落，在3，4，5层开放的屋顶花园，"
                + "设计师着力营造“移步易景”的园林景观，潺潺流水在树木花卉间流淌，幽静的山间小道错落有致。365种各式花卉绿植随季节更替，"
                + "整个商场呈现出四季不同的自然景色。徜徉在这个“会呼吸”的Garden?Mall，在喧嚣的城市中享受这份难得的阳光与自然建筑面积8万多平米的商场，"
                + "地面和垂直总计绿化覆盖率达80%。整个商场仿若一个巨型生态链，徜徉其中，不经意间你脚下的地面中，触摸的墙体中暗藏机关，铺设专门的绿化养值管道系统，"
                + "尽可能将有限的位置呈现花园美景及进行养分供给。在这里，强调的是人与自然、建筑与自然、时尚与自然和谐共生的理念。");
        // The one-argument setTextSize takes scaled pixels, so 12 still follows the user's
        // font-size setting.
        tv_introduce.setTextSize(12);
        setListener();
    }

    private void setListener() {
    }

    /**
     * Ends this activity and returns to whatever screen started it.
     */
    public void closeIntroductions(View v) {
        finish();
    }

}
