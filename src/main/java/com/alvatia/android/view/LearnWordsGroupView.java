/*
 * Renders the header row of an expandable group: the group's localized name, its topic count with
 * a label, an up or down arrow, and a remote icon. The arrow is set from isExpanded on every bind,
 * not toggled, so the caller must pass the current state each time.
 */
package com.alvatia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.model.Group;
import com.alvatia.android.util.Util;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class LearnWordsGroupView extends RelativeLayout {
    private TextView group_name_tv;
    private TextView word_count_tv;
    private RoundedImageView icon_iv;
    private ImageView arrow_iv;


    public LearnWordsGroupView(Context context) {
        super(context);
    }

    public LearnWordsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LearnWordsGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LearnWordsGroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initialize();

    }

    private void initialize() {

        arrow_iv = (ImageView) findViewById(R.id.dropdown_iv);
        icon_iv = (RoundedImageView) findViewById(R.id.icon_iv);
        group_name_tv = (TextView) findViewById(R.id.group_name_tv);
        word_count_tv = (TextView) findViewById(R.id.word_count_tv);

    }

    public void setContents(Group gr, boolean isExpanded) {
        group_name_tv.setText(gr.getLocale_group());
        // The count is the size of getT_list, so that list must be non-null. For three topics the
        // text is 3, a space, and then the label from Util.getLabelString.
        if (gr.getT_list().size() == 1) {
            word_count_tv.setText(gr.getT_list().size() + " " + Util.getLabelString(getContext(), 23));
        } else {
            word_count_tv.setText(gr.getT_list().size() + " " + Util.getLabelString(getContext(), 23));
        }

        // change arrow shape
        if (isExpanded) {
            // Each branch sets an image, so a recycled row never keeps the arrow of the group it
            // showed before.
            arrow_iv.setImageResource(R.drawable.up_arrow_ic);
        } else {
            arrow_iv.setImageResource(R.drawable.down_arrow_ic);
        }

        //loading image

        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(30)
                .oval(false)
                .build();
        // The icon path from getImage is appended to a fixed base address. Picasso draws the icon
        // with a 2 dp white border and 30 dp rounded corners, not oval, and shows the placeholder
        // while it loads and on error.
        Picasso.with(getContext()).load("https://content.example/api/" + gr.getImage()).error(R.drawable.img_placeholder).transform(transformation).placeholder(R.drawable.img_placeholder).into(icon_iv);


    }
}
