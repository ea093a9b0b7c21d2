package com.lanrifen.ecpaysdk.utils;

import com.bumptech.glide.request.RequestOptions;
import com.lanrifen.ecpaysdk.R;

/** Glide options for bank logos: the default logo while loading and on failure. */
public class GildeUtil {
    public static RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.m_base_logo_bank_default).error(R.drawable.m_base_logo_bank_default);
}
