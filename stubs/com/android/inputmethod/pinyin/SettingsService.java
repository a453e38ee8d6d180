/*
 * Stand-in for the Pinyin engine's settings base class (the Pinyin engine is not part of this
 * tree and would outgrow its callers). ZhuyinMappingConverter extends it and uses none of it.
 */
package com.android.inputmethod.pinyin;

public class SettingsService {
}
