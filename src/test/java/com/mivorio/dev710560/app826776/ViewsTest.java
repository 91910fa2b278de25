/*
 * Checks three view and library pieces in Robolectric. AspectRatioImageView is measured against a
 * 200x100 image for each fit flag, first alone and then limited by a named ancestor.
 * DetachingRecyclerView must drop its adapter once it leaves the window. GlideConfiguration must
 * be found in the manifest and set the decode format.
 */
package com.mivorio.dev710560.app826776;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A view showing a 200x100 image, inflated with the given attributes, measured at most w x h. */
    private AspectRatioImageView measure(String fit, String widthRatio, String heightRatio, ViewGroup parent,
                                         int w, int h) {
        // parentView names the ancestor whose size, scaled by the two ratios, can limit the view.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fit, fit)
                .addAttribute(R.attr.widthRatio, widthRatio)
                .addAttribute(R.attr.heightRatio, heightRatio)
                .addAttribute(R.attr.parentView, "@android:id/text1")
                .build();
        AspectRatioImageView view = new AspectRatioImageView(context, attrs);
        view.setImageDrawable(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        if (parent != null) {
            parent.addView(view);
        }
        // AT_MOST specs let the view choose any size up to w x h.
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        return view;
    }

    @Test
    public void aspectRatioImageViewKeepsTheImageRatio() {
        // The image is 2:1, so a 300x300 limit gives 300 wide and 300 / 2 = 150 high.
        AspectRatioImageView both = measure("width|height", "1", "1", null, 300, 300);
        assertEquals(300, both.getMeasuredWidth());
        assertEquals(150, both.getMeasuredHeight());

        // Fit by width: 400 wide gives 400 / 2 = 200 high.
        AspectRatioImageView width = measure("width", "1", "1", null, 400, 1000);
        assertEquals(200, width.getMeasuredHeight());

        // Fit by height: 50 high gives 50 * 2 = 100 wide.
        AspectRatioImageView height = measure("height", "1", "1", null, 1000, 50);
        assertEquals(100, height.getMeasuredWidth());
    }

    @Test
    public void aspectRatioImageViewIsLimitedByItsAncestor() {
        FrameLayout ancestor = new FrameLayout(context);
        ancestor.setId(android.R.id.text1);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(1000, 400));
        FrameLayout inner = new FrameLayout(context);
        ancestor.addView(inner);

        // The 2000x2000 specs exceed the ancestor's 1000 * 0.5 by 400 * 0.25 limit, so the
        // ancestor decides.
        AspectRatioImageView view = measure("width|height", "0.5", "0.25", inner, 2000, 2000);

        // At most 500x100 of the ancestor: the 200x100 image keeps its size.
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());

        // In a window without that ancestor the walk ends at the window's root: the specs bound it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // The same ratios, but no view with that id is found, so the 300x300 specs decide as in
        // the first test.
        AspectRatioImageView alone = measure("width|height", "0.5", "0.25", root, 300, 300);
        assertEquals(300, alone.getMeasuredWidth());
        assertEquals(150, alone.getMeasuredHeight());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterWhenItLeavesTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        root.addView(list);
        // An empty adapter is enough; the test only needs one to be set.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });

        // Removing the list from the attached root takes it out of the window.
        root.removeView(list);

        assertNull(list.getAdapter());
    }

    @Test
    public void glideFindsGlideConfigurationInTheManifest() throws Exception {
        // ManifestParser builds the GlideModule entries declared as manifest meta-data, and
        // exactly one is expected.
        List<GlideModule> modules = new ManifestParser(context).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        GlideBuilder builder = new GlideBuilder(context);
        modules.get(0).applyOptions(context, builder);
        // decodeFormat is private in GlideBuilder, so it is read by reflection.
        Field format = GlideBuilder.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertSame(DecodeFormat.PREFER_ARGB_8888, format.get(builder));
    }
}
