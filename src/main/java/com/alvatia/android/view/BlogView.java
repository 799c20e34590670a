/*
 * Shows one blog entry as a list row: a title, a subtitle followed by a smaller grey description,
 * and a round avatar. The child views are found only after inflation, so setContents needs a view
 * inflated from a layout that holds these ids.
 */
package com.alvatia.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.model.Blog;
import com.alvatia.android.util.CircleTransform;
import com.squareup.picasso.Picasso;

public class BlogView extends RelativeLayout {

    private ImageView avtar_iv;
    private TextView title_tv;
    private TextView subtitle_tv;

    public BlogView(Context context) {
        super(context);
    }

    public BlogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BlogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Lookups must wait until inflation has added the children, because findViewById finds
        // none before this point.
        initialize();

    }

    private void initialize() {

        avtar_iv = (ImageView) findViewById(R.id.avtar_iv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        subtitle_tv = (TextView) findViewById(R.id.subtitle_tv);

    }

    public void setContents(Blog blog) {

        title_tv.setText(blog.getTitle());

        String subtitle = blog.getSubtitle();
        String description = blog.getDescription();

        // getTextSize returns pixels, so the description is five pixels smaller than the subtitle.
        // For example, 42.0 px becomes 42, then 37.
        int descriptionTextSize = (int) subtitle_tv.getTextSize() - 5;

        subtitle_tv.setText(getSpannableSubtitleAndDescription(subtitle, description, descriptionTextSize));


        // Picasso crops the image to a circle and shows the placeholder while the image loads and
        // again if the load fails.
        Picasso.with(getContext()).load(blog.getImage()).error(R.drawable.img_placeholder).placeholder(R.drawable.img_placeholder).transform(new CircleTransform()).into(avtar_iv);
    }

    public SpannableStringBuilder getSpannableSubtitleAndDescription(String subtitle, String description, int textSize) {
        SpannableStringBuilder sbBuilder = new SpannableStringBuilder();
        SpannableString s1 = new SpannableString(subtitle + " ");
        sbBuilder.append(s1);
        SpannableString s2 = new SpannableString(description);
        // Span offsets are relative to s2, so the size and colour cover only the description. The
        // subtitle keeps the TextView's own style. A null description throws here.
        s2.setSpan(new AbsoluteSizeSpan(textSize), 0, description.length(), 0);
        s2.setSpan(new ForegroundColorSpan(Color.GRAY), 0, description.length(), 0);
        sbBuilder.append(s2);
        return sbBuilder;
    }
}
