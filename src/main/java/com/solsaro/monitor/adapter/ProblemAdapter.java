/*
 * Lists patrol problems as cards, each showing its remark, its creation time and a 5-column photo
 * grid filled by a nested PhotoInfoAdapter. The arrow on each card animates the card between a
 * collapsed height of 40dp and its full measured height. Each card's state lives in the card
 * view's tag: null or "collapse" means collapsed and "expand" means expanded. The static expand
 * and collapse methods write that tag and swap the arrow icon only when their animation ends.
 */
package com.solsaro.monitor.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.PatrolBean;
import com.solsaro.monitor.utils.TimeUtils;
import com.zhpan.idea.utils.DensityUtils;

import java.util.List;

public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.ViewHolder> {
    private List<PatrolBean.Problem> problemList;
    private Context mCxt;

    public ProblemAdapter(List<PatrolBean.Problem> problemList, Context mCxt) {
        this.problemList = problemList;
        this.mCxt = mCxt;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCxt).inflate(R.layout.problem_item, parent, false);
        ViewHolder hoder = new ViewHolder(view);
        return hoder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PatrolBean.Problem problem = problemList.get(position);
        // Each bind gives the grid a new GridLayoutManager with 5 columns.
        holder.recyclerLayoutView.setLayoutManager(new GridLayoutManager(mCxt, 5));
        // recycled holders already carry the decoration
        if (holder.recyclerLayoutView.getItemDecorationCount() == 0) {
            holder.recyclerLayoutView.addItemDecoration(new SpacesItemDecoration(DensityUtils.dp2px(mCxt, 6)));
        }
        // Each bind builds a new nested adapter for this problem's photos; a null photo list gives
        // an empty grid.
        PhotoInfoAdapter adapter = new PhotoInfoAdapter(mCxt, problem.getProblempicx(), holder.recyclerLayoutView);
        holder.recyclerLayoutView.setAdapter(adapter);
        // A recycled holder may be expanded for another problem, so each bind starts collapsed.
        holder.containerView.clearAnimation();
        // 40dp is the collapsed height; expand and collapse use the same value as their start and
        // end points.
        holder.containerView.getLayoutParams().height = DensityUtils.dp2px(mCxt, 40);
        holder.containerView.setTag(null);
        holder.arrowImage.setImageResource(R.mipmap.icon_down01);
        holder.arrowImage.setOnClickListener(view -> {
            // A null tag counts as collapsed. The tag changes only when an animation ends, so a
            // tap during an animation acts on the old state.
            String state = (String) holder.containerView.getTag();
            if (state != null && state.equals("expand")) {
                collapse(holder.containerView, holder.arrowImage, mCxt);
            } else {
                expand(holder.containerView, holder.arrowImage, mCxt);
            }
        });
        // The same remark text is written to both the ellipsized view and the description view.
        holder.ellipsizeTxtView.setText(problem.getRemark());
        holder.descView.setText(problem.getRemark());
        // getCreated is a count of seconds as a string, so it is scaled to milliseconds; for
        // example "1500" becomes 1500000 ms. Text that is not a number throws
        // NumberFormatException.
        holder.timeTxtView.setText(TimeUtils.getyyyyMMddHHmmss(Long.valueOf(problem.getCreated()) * 1000L));
    }

    @Override
    public int getItemCount() {
        if (problemList == null) {
            return 0;
        }
        return problemList.size();
    }

    /**
     * Adds right and top padding of space pixels around each cell, and only when the RecyclerView
     * uses a grid layout.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                outRect.right = space;
                outRect.top = space;
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeTxtView;
        private TextView ellipsizeTxtView;
        private AppCompatImageView arrowImage;
        private RecyclerView recyclerLayoutView;
        private View containerView;
        private TextView descView;

        public ViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
            ellipsizeTxtView = containerView.findViewById(R.id.ellipsizeTxtView);
            arrowImage = containerView.findViewById(R.id.arrowImage);
            timeTxtView = containerView.findViewById(R.id.timeTxtView);
            recyclerLayoutView = containerView.findViewById(R.id.recyclerLayoutView);
            descView = containerView.findViewById(R.id.descView);
        }
    }

    /**
     * Measures v at its parent's exact width with no height limit to find its full content height.
     * The animation then grows v's height in a straight line from 40dp to that height. On the last
     * frame the height becomes WRAP_CONTENT, so the card can later resize to fit its content.
     */
    public static void expand(View v, AppCompatImageView arrow, Context context) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec((((View) v.getParent()).getWidth()),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        final int targetHeight = v.getMeasuredHeight();
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, at density 2 with a target of 280px, 40dp is 80px, so at halfway
                // the height is (280 - 80) * 0.5 + 80 = 180px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) ((targetHeight - DensityUtils.dp2px(context, 40)) * interpolatedTime) + (DensityUtils.dp2px(context, 40));
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is the growth in dp, one millisecond per dp: in the example above, (280 -
        // 80) / 2 gives 100 ms.
        a.setDuration((int) ((targetHeight - DensityUtils.dp2px(context, 40)) / v.getContext().getResources().getDisplayMetrics().density));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the tag here makes the next arrow tap on this card collapse it.
                v.setTag("expand");
                arrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_up01));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(a);
    }

    /**
     * Starts from v's last measured height, which is its expanded size, and shrinks it in a
     * straight line to a fixed 40dp.
     */
    public static void collapse(View v, AppCompatImageView arrow, Context context) {
        final int initialHeight = v.getMeasuredHeight();
        int targetHeight = DensityUtils.dp2px(context, 40);
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = initialHeight - (int) ((initialHeight - targetHeight) * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // As in expand, this is one millisecond per dp of change: 200px at density 2 takes 100 ms.
        a.setDuration((int) ((initialHeight - targetHeight) / v.getContext().getResources().getDisplayMetrics().density));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Any tag other than "expand" makes the next tap expand the card again.
                v.setTag("collapse");
                arrow.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_down01));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(a);
    }
}
