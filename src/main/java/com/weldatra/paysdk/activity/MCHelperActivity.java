/*
 * Shows the help screen: a header with a back button and a column of question links, each of which
 * scrolls the page to its answer. Views are looked up by resource name at run time. Because of
 * this, the layout must name each answer block with its question's ID name followed by "_answer".
 */
package com.weldatra.paysdk.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldatra.paysdk.utils.MCHInflaterUtils;

/**
 * 帮助界面
 */
public class MCHelperActivity extends MCBaseActivity {
    private Context context;
    private String TAG = "MCHelperActivity";

    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayout("activity_mch_helper"));
        initView();
    }

    private void initView() {

        TextView headerTitle = (TextView) findViewById(getId("tv_mch_header_title"));
        headerTitle.setText(MCHInflaterUtils.getIdByName(MCHelperActivity.this, "string", "XG_PersonalCenter_Helper"));

        //返回按钮
        ImageView headerBack= (ImageView) findViewById(getId("iv_mch_header_back"));
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        scrollView= (ScrollView) findViewById(getId("scrollView"));

        // Every child of this container is cast to TextView, so the layout must hold only text
        // views here or the cast fails.
        LinearLayout question = (LinearLayout) findViewById(getId("mch_helper_question"));
        for (int i = 0; i < question.getChildCount(); i++) {
            TextView tv = (TextView) question.getChildAt(i);
            // The underline marks each question as a link; anti-aliasing keeps the text smooth.
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.getPaint().setAntiAlias(true);
            // 点击问题时滚动到对应的答案
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's resource entry name gives the answer ID. For example, a
                    // question named q1 leads to q1_answer, and the page scrolls to that block's
                    // top offset within the scroll view.
                    String questionName = MCHelperActivity.this.getResources().getResourceEntryName(v.getId());
                    LinearLayout answer = (LinearLayout) findViewById(getId(questionName + "_answer"));
                    scrollView.scrollTo(0, answer.getTop());
                }
            });
        }
    }
}
