/*
 * Lists score entries as ranked rows. Rank is position plus one, so the list must already be in
 * the wanted order, for example sorted with ScoreComparator. A null list shows no rows, and
 * binding ignores positions past the list's end.
 */
package com.example.gamescollection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

// 分数列表适配器
public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ScoreViewHolder> {

    /**
     * Assigned directly by the caller, who must notify the adapter after replacing it.
     */
    public List<ScoreRecorder.ScoreEntry> scores;

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_score, parent, false);
        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder vh, int position) {
        if (scores != null && position < scores.size()) {
            ScoreRecorder.ScoreEntry score = scores.get(position);

            // Rank comes only from position, so three equal scores are still ranked 1, 2 and 3.
            vh.rankView.setText(String.valueOf(position + 1));
            
            vh.scoreView.setText(String.valueOf(score.score));

            // A new formatter on each bind, using the default locale and time zone; the pattern
            // shows minutes and drops seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            vh.dateView.setText(sdf.format(score.date));
        }
    }

    @Override
    public int getItemCount() {
        return scores != null ? scores.size() : 0;
    }

    public static class ScoreViewHolder extends RecyclerView.ViewHolder {
        public TextView rankView;
        public TextView scoreView;
        public TextView dateView;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.tv_rank);
            scoreView = itemView.findViewById(R.id.tv_score);
            dateView = itemView.findViewById(R.id.tv_date);
        }
    }
}
