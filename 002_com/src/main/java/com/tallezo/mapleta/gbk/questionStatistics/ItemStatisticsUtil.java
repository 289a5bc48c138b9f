package com.tallezo.mapleta.gbk.questionStatistics;

/**
 * The new gradebook's name for the item statistics of the classic gradebook; it adds nothing.
 */
public class ItemStatisticsUtil extends com.tallezo.mapleta.gradebook.logic.ItemStatisticsUtil {
}
