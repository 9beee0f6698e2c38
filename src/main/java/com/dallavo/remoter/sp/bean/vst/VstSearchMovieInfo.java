package com.dallavo.remoter.sp.bean.vst;

/**
 * The "info" part of a VST movie search answer. Nothing reads it, so it holds no fields and
 * fastjson skips the keys it carries.
 */
public class VstSearchMovieInfo {
}
