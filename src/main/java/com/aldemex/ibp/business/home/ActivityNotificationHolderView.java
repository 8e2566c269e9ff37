/*
 * Fills one page of a banner-style carousel with an ActiveModel. initView looks up the title, date
 * range, detail button and image views once, and updateUI writes one model's values into them. A
 * tap on the detail button goes to the Listener given at construction, and the stored context is
 * used to load the rounded image.
 */
package com.aldemex.ibp.business.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.discover.model.ActiveModel;

public class ActivityNotificationHolderView extends Holder<ActiveModel> {
    private TextView activityName;
    private TextView dateText;
    /**
     * Public, unlike the other views, so code outside the holder can reach the detail button
     * directly.
     */
    public TextView goDetail;
    private ImageView activityImage;
    private Context context;
    private Listener listener;

    public ActivityNotificationHolderView(View itemView, Context context, Listener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void initView(View itemView) {
        activityName = itemView.findViewById(R.id.activity_name);
        dateText = itemView.findViewById(R.id.date_text);
        goDetail = itemView.findViewById(R.id.goDetail);
        activityImage = itemView.findViewById(R.id.activity_image);
    }

    @Override
    public void updateUI(ActiveModel activeModel) {
        activityName.setText(activeModel.getActTitle());
        // Keeps only the part before the first space of each time, so "d1 10:00" becomes "d1", and
        // joins start and end with " 至 ".
        dateText.setText(activeModel.getStartTime().split(" ")[0] + " 至 " + activeModel.getEndTime().split(" ")[0]);
        // Set again on every update so the lambda captures the model now shown rather than one
        // bound earlier.
        goDetail.setOnClickListener(view -> listener.click(activeModel, view));
        // The same image is given for both placeholder arguments, and the corner radius dimension
        // is cut to whole pixels by the cast.
        GlideUtils.loadRoundImg(context, activeModel.getActImgPath(), activityImage, R.mipmap.active_normal_big, R.mipmap.active_normal_big
                , (int) context.getResources().getDimension(R.dimen.active_image_radius), null);
    }

    interface Listener {
        void click(ActiveModel activeModel, View view);
    }
}
