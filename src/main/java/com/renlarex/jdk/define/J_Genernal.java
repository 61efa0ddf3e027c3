/*
 * Keeps a replaceable list of library names, defaulting to jfilter, settable from an array or a
 * string-array resource.
 */
package com.renlarex.jdk.define;

import android.content.Context;

public class J_Genernal {
  public static final String JFILTER_LIB = "jfilter";

  public static String[] LIBRARY_LIST = {
      JFILTER_LIB
  };

  public static void SetLibraryList(String[] list) {
    LIBRARY_LIST = list;
  }

  /**
   * array_id must name a string-array resource, or the lookup throws Resources.NotFoundException.
   */
  public static void SetLibraryList(Context ctx, int array_id) {
    String[] list = ctx.getResources().getStringArray(array_id);
    SetLibraryList(list);
  }

  // 常用TYPE
  public class J_Type {
    public static final int FALSE     = 0;
    public static final int TRUE      = 1;
  }

    // 常用的全局常量
    public class Limit {
        public static final int MAX_FACE_NUM = 10;
    }
}
