/*
 * Shows a full-screen tip telling the user to find the app by name, then closes itself after 3000
 * ms or as soon as the background image is tapped.
 */
package com.studio.vault.ui.guide;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.storevn.applock.R;

import com.blankj.utilcode.util.ScreenUtils;

public class UsageAccessTipActivity extends AppCompatActivity {

    private final Handler handler = new Handler();

    private final Runnable finishRunnable = this::finish;

    private void onTipClicked(View v) {
        // Cancelling the pending finish first keeps it from running a second time.
        handler.removeCallbacks(finishRunnable);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_usage_data_access);
        ImageView ivBackground = findViewById(R.id.iv_background);

        TextView tv_Wave1 = findViewById(R.id.tv_find_applock);
        tv_Wave1.setText(String.format("%s %s", getString(R.string.lbl_find), getString(R.string.app_name_not_translate)));

        // The image is stretched to the full screen size, so the whole screen acts as the tap
        // target.
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivBackground.getLayoutParams();
        params.width = width;
        params.height = height;
        ivBackground.setLayoutParams(params);

        ivBackground.setOnClickListener(this::onTipClicked);
        handler.postDelayed(finishRunnable, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token clears every pending callback, so leaving early by Back leaves no delayed
        // finish behind.
        handler.removeCallbacksAndMessages(null);
    }
}
