package com.mivorio.dev710560.app826776;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Only the decode format is changed here; every other builder setting is left untouched.
 */
public class GlideConfiguration implements a {

	@Override
	public final void a(f_2 builder) {
		// Decode images with full ARGB_8888 quality where possible.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}


}
