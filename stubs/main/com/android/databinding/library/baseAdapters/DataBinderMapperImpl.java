// Stand-in for data binding's baseAdapters DataBinderMapperImpl (android.databinding:adapters,
// not served): maps no layouts.
package com.android.databinding.library.baseAdapters;

import android.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
