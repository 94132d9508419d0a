package com.renvevel.aiproforremote.function;

import androidx.core.content.FileProvider;

/**
 * The FileProvider under ShareSdkUtils' authority. androidx FileProvider serves one authority per
 * provider, so this one stands beside the package's ".fileProvider".
 */
public class ShareFileProvider extends FileProvider {
}
