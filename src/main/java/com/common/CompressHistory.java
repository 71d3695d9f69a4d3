/*
 * Keeps a single static, mutable list of VideoItem records shared process-wide.
 */
package com.common;

import java.util.ArrayList;
import java.util.List;

public class CompressHistory {

    public static List<VideoItem> records = new ArrayList<>();
}
