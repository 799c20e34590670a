/*
 * Backs a RecyclerView of exercise words. Each row shows the learn string, its native meaning, a
 * mic button and a result mark. Tapping the mic calls startListening on the hosting
 * WordExcerciseActivity with the row's adapter position and its mic ImageView. updateAnim swaps
 * that mic to a frame animation, and refreshTick stores a row's result and redraws only that row.
 * A result_val of 1 shows a tick, 2 shows a cross, and any other value hides the mark.
 */
package com.alvatia.android.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatia.android.R;
import com.alvatia.android.WordExcerciseActivity;
import com.alvatia.android.model.Word;

import java.util.List;

public class WordExerciseRecyclerAdapter  extends RecyclerView.Adapter<WordExerciseRecyclerAdapter.InfoHolder>{
    private List<Word> list;
    private Context context;
    
    /**
     * An inner class, so onClick can reach the adapter's context; it caches the row's four views
     * and listens only on the mic.
     */
    public class InfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView learn_word_tv,native_word_tv;
        private ImageView mike_iv,tick_iv;

        public InfoHolder(View view) {
            super(view);
            this.learn_word_tv=(TextView)view.findViewById(R.id.learn_word_tv);
            this.native_word_tv=(TextView)view.findViewById(R.id.native_word_tv);
            this.tick_iv=(ImageView)view.findViewById(R.id.tick_iv);
            this.mike_iv=(ImageView)view.findViewById(R.id.mike_iv);
            this.mike_iv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.mike_iv:
                    ((WordExcerciseActivity) context).startListening(getAdapterPosition(), mike_iv);
                    break;
                default:
                    return;
                }
            }
    }
    public WordExerciseRecyclerAdapter(Context context, List<Word> list){
        this.context=context;
        this.list=list;
        // Logs each word's index, learn string and native string once at construction.
        for(int i=0;i<list.size();i++){
            System.out.println("Word:"+i);
            System.out.println(list.get(i).getLearn_str());
            System.out.println(list.get(i).getNative_str());
        }
    }

    @Override
    public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the RecyclerView's layout
        // params and leaves attaching to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_word_exercise_item, parent,false);
        return new InfoHolder(v);
    }

    public void onBindViewHolder(InfoHolder holder, int position) {
        holder.learn_word_tv.setText(list.get(position).getLearn_str());
        holder.native_word_tv.setText(list.get(position).getNative_str());
        System.out.println("NOTIFY SET CORRECT:"+list.get(position).getResult_val());
        // Every branch sets the visibility because holders are recycled; without the GONE branch,
        // a row could keep the previous row's tick or cross.
        if(list.get(position).getResult_val()==1){
            System.out.println("NOTIFY SET CORRECT IN:"+list.get(position).getResult_val());
            holder.tick_iv.setVisibility(View.VISIBLE);
            holder.tick_iv.setImageResource(R.drawable.tick_navy_blue);
        }else if(list.get(position).getResult_val()==2){
            System.out.println("NOTIFY SET CORRECT OUT:"+list.get(position).getResult_val());
            holder.tick_iv.setVisibility(View.VISIBLE);
            holder.tick_iv.setImageResource(R.drawable.cross);
        }else{
            System.out.println("NOTIFY SET CORRECT OUT:"+list.get(position).getResult_val());
            holder.tick_iv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Sets the animation list as the background, clears the foreground bitmap so the background
     * shows through, then starts it. The cast requires mike_anim_list to be a frame animation
     * drawable.
     */
    public void updateAnim(ImageView mike_iv) {
        mike_iv.setBackgroundResource(R.drawable.mike_anim_list);
        mike_iv.setImageBitmap(null);
        AnimationDrawable frameAnimation = (AnimationDrawable) mike_iv.getBackground();
        frameAnimation.start();
    }
    /**
     * Stores the result on the Word and rebinds only that row. For example, refreshTick(3, 1)
     * makes the fourth row show the tick.
     */
    public void refreshTick(int position,int result_val) {
        System.out.println("NOTIFY:"+position);
        list.get(position).setResult_val(result_val);
        notifyItemChanged(position);
    }
}
