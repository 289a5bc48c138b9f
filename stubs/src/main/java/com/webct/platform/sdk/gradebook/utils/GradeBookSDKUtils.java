package com.webct.platform.sdk.gradebook.utils;

import com.webct.platform.sdk.gradebook.SectionColumnVO;

/**
 * Stand-in for the WebCT Vista SDK (outside code that cannot be had): helpers for gradebook
 * columns.
 */
public class GradeBookSDKUtils {

    /**
     * Type of a numeric column; GradeBookSDK.getSectionColumns takes it to list those columns.
     */
    public static final int NUMERIC_COLUMN = 2;

    /**
     * @return a new, not yet created, numeric column
     */
    public static SectionColumnVO createNewNumericColumn() {
        SectionColumnVO column = new SectionColumnVO();
        column.setType(NUMERIC_COLUMN);
        return column;
    }
}
