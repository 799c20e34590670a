/*
 * Pages through a multiple-choice word test. Each page shows one word's learn string and up to
 * four buttons holding native-language answers. anyItem builds the choices from random_list,
 * keeping at most three other strings and adding the correct one, then shuffling. Button taps are
 * forwarded to WordTestActivity.checkAnswer with the button id, so the context must be that
 * activity. The view fields hold the views of the most recently instantiated page, since each call
 * overwrites them.
 */
package com.alvatia.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.WordTestActivity;
import com.alvatia.android.model.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordTestViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private List<Word> list,random_list;
    private TextView word_tv,timer_tv;
    private Button ans1_bt,ans2_bt,ans3_bt,ans4_bt;
    private LayoutInflater layoutInflater;
    private Context context;
    
    public WordTestViewPagerAdapter(Context context, List<Word> list,List<Word> random_list) {
        this.context = context;
        this.list = list;
        this.random_list=random_list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, the same object instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching; the page is added to the container explicitly below.
        View itemView = layoutInflater.inflate(R.layout.word_test_item_layout, container, false);

        word_tv=(TextView)itemView.findViewById(R.id.word_tv);
        timer_tv=(TextView)itemView.findViewById(R.id.timer_tv);
        ans1_bt=(Button)itemView.findViewById(R.id.ans1_bt);
        ans2_bt=(Button)itemView.findViewById(R.id.ans2_bt);
        ans3_bt=(Button)itemView.findViewById(R.id.ans3_bt);
        ans4_bt=(Button)itemView.findViewById(R.id.ans4_bt);
        ans1_bt.setOnClickListener(this);
        ans2_bt.setOnClickListener(this);
        ans3_bt.setOnClickListener(this);
        ans4_bt.setOnClickListener(this);
        word_tv.setText(list.get(position).getLearn_str());
        List<String> rlist=anyItem(position);
        for(int i=0;i<rlist.size();i++){
            System.out.println("RLIST OPTION ITEM: "+rlist.get(i));
        }
        // The first button always has a choice, because rlist holds at least the correct answer.
        // Buttons two to four are hidden when fewer choices exist. For example, three choices
        // leave the fourth button GONE.
        ans1_bt.setText(rlist.get(0));
        ans2_bt.setText(rlist.size() > 1 ? rlist.get(1) : "");
        ans3_bt.setText(rlist.size() > 2 ? rlist.get(2) : "");
        ans4_bt.setText(rlist.size() > 3 ? rlist.get(3) : "");
        ans2_bt.setVisibility(rlist.size() > 1 ? View.VISIBLE : View.GONE);
        ans3_bt.setVisibility(rlist.size() > 2 ? View.VISIBLE : View.GONE);
        ans4_bt.setVisibility(rlist.size() > 3 ? View.VISIBLE : View.GONE);
        
        // Tags the page root with its position before adding it to the pager.
        itemView.setTag(position);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page layout's root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
    /**
     * Collects every native string from random_list and removes the first one equal to the correct
     * answer. After a shuffle it keeps the first min(3, size) strings, adds the correct answer
     * back and shuffles again. For example, [a, b, c, d, e] with correct c becomes three of a, b,
     * d, e plus c, giving four choices. With random_list holding only c, the result is [c].
     */
    public ArrayList<String>  anyItem (int excepting) {
        List<String> readList = new ArrayList<>();
        for(int i=0;i<random_list.size();i++){
            readList.add(random_list.get(i).getNative_str());
        }
        readList.remove(list.get(excepting).getNative_str());
        Collections.shuffle(readList);
        System.out.println("RNDLIST: "+readList.size());
        for(int i=0;i<readList.size();i++){
            System.out.println("RNDLIST ITEM: "+readList.get(i));
        }
        readList.subList(Math.min(3, readList.size()), readList.size()).clear();
        readList.add(list.get(excepting).getNative_str());
        Collections.shuffle(readList);
        // The cast holds because readList was created as an ArrayList.
        return (ArrayList<String>) readList;
    }

    @Override
    public void onClick(View v) {
        // checkAnswer receives the tapped button's id, not its text; other ids are ignored.
        switch(v.getId()) {
            case R.id.ans1_bt:
                ((WordTestActivity)context).checkAnswer(R.id.ans1_bt);
            break;
            case R.id.ans2_bt:
                ((WordTestActivity)context).checkAnswer(R.id.ans2_bt);
                break;
            case R.id.ans3_bt:
                ((WordTestActivity)context).checkAnswer(R.id.ans3_bt);
                break;
            case R.id.ans4_bt:
                ((WordTestActivity)context).checkAnswer(R.id.ans4_bt);
                break;
            default:
                return;
        }
    }
}
