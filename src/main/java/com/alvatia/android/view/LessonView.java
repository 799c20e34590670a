/*
 * Renders a lesson row with its number, title, a "Lesson: n" description, a remote image and a
 * status icon. The unlock state controls three things together: the image's saturation, the circle
 * behind the number, and whether a tick or a lock is shown. Both branches set all three, so a
 * recycled row keeps nothing from the lesson it showed before.
 */
package com.alvatia.android.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.model.Lesson;
import com.squareup.picasso.Picasso;

public class LessonView extends RelativeLayout {
    private ImageView lesson_status_iv;
    private ImageView lesson_img_iv;
    private TextView num_tv;
    private TextView title_tv;
    private TextView description_tv;


    public LessonView(Context context) {
        super(context);
    }

    public LessonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LessonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LessonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initialize();

    }

    private void initialize() {
        //init textviews
        num_tv = (TextView) findViewById(R.id.num_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        description_tv = (TextView) findViewById(R.id.description_tv);

        //init imageviews
        lesson_status_iv = (ImageView) findViewById(R.id.lesson_status_iv);
        lesson_img_iv = (ImageView) findViewById(R.id.lesson_img_iv);


    }

    public void setContents(Lesson lesson, int position) {
        // Appending an empty string turns the number into text. An int passed straight to setText
        // would be read as a string resource id.
        num_tv.setText(lesson.getLesson_no() + "");

        // Concatenation makes a null title show as the text null instead of throwing.
        title_tv.setText(lesson.getTitle() + "");
        description_tv.setText("Lesson: " + lesson.getLesson_no());

        // getImage() must not be null here, because toString() is called on it. An empty value
        // skips loading, cancels a load still pending for this row and shows the placeholder.
        if (!TextUtils.isEmpty(lesson.getImage().toString()))
            Picasso.with(getContext()).load(lesson.getImage()).placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder).into(lesson_img_iv);
        else {
            Picasso.with(getContext()).cancelRequest(lesson_img_iv);
            lesson_img_iv.setImageResource(R.drawable.img_placeholder);
        }


        if (lesson.isUnlocked()) {
            // A saturation of 1 keeps the image in full colour, while 0 turns it grey.
            saturateImage( 1);
            num_tv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.circle_blue_drawable));
            // The status icon is a local drawable. Loading it through Picasso replaces any earlier
            // load still pending for this image view.
            Picasso.with(getContext()).load(R.drawable.tick_navy_blue).placeholder(R.drawable.tick_navy_blue).error(R.drawable.tick_navy_blue).into(lesson_status_iv);

        } else {
            saturateImage(0);
            num_tv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.circle_grey_drawable));

            Picasso.with(getContext()).load(R.drawable.lock).placeholder(R.drawable.lock).error(R.drawable.lock).into(lesson_status_iv);
        }
    }

    /**
     * Builds a colour matrix for the given saturation and applies it as a filter to the lesson
     * image only. The int widens to the float that setSaturation takes, and only 0 and 1 are
     * passed.
     */
    private void saturateImage(int saturation) {

        ColorMatrix matrix = new ColorMatrix();

        matrix.setSaturation(saturation);




        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        lesson_img_iv.setColorFilter(filter);


    }
}
