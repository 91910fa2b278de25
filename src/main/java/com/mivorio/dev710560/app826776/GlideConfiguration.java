/*
 * A Glide module whose only change is the preferred bitmap decode format; it registers no extra
 * components.
 */
package com.mivorio.dev710560.app826776;

import android.content.Context;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		// Decode images with full ARGB_8888 quality where possible.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	/**
	 * Left empty, so Glide keeps its default loaders and decoders.
	 */
	@Override
	public final void registerComponents(Context context, Glide glide) {
	}

}
